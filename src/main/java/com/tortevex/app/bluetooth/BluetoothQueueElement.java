/*
 * Immutable record of one command: its command type, command name, up to four optional integer
 * values and whether it travels encrypted. Instances come only from the nested Builder, which
 * collects fields through chained setters and hands itself to the private constructor in build().
 * Equality, hashing and the text form all cover the same seven fields, so two elements built with
 * identical settings behave alike as map keys or set members.
 */
package com.tortevex.app.bluetooth;

import com.tortevex.app.model.TorteVexValue.CommandType;

class BluetoothQueueElement {
    private final CommandType type;
    private final String command;
    /**
     * The four values are boxed so that null can mean not set; equals, hashCode and toString all
     * accept null here.
     */
    private final Integer value;
    private final Integer value1;
    private final Integer value2;
    private final Integer value3;
    private final boolean encrypted;

    /**
     * Copies each builder field once, so changing or reusing the builder after build() leaves this
     * element untouched.
     */
    private BluetoothQueueElement(Builder builder) {
        type = builder.type;
        command = builder.command;
        value = builder.value;
        value1 = builder.value1;
        value2 = builder.value2;
        value3 = builder.value3;
        encrypted = builder.encrypted;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and the command is wrapped in single quotes.
        return "ENQUEUED_RCV{" +
                type +
                ", \'" + command + '\'' +
                ", value=" + value +
                ", value1=" + value1 +
                ", value2=" + value2 +
                ", value3=" + value3 +
                ", encrypted=" + encrypted +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BluetoothQueueElement)) return false;

        BluetoothQueueElement that = (BluetoothQueueElement) o;

        // The boolean and the enum are compared directly; each nullable field below counts as
        // equal only when both sides are null or equals() holds.
        if (encrypted != that.encrypted) return false;
        if (type != that.type) return false;
        if (command != null ? !command.equals(that.command) : that.command != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        if (value1 != null ? !value1.equals(that.value1) : that.value1 != null) return false;
        if (value2 != null ? !value2.equals(that.value2) : that.value2 != null) return false;
        return value3 != null ? value3.equals(that.value3) : that.value3 == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal elements hash alike; null fields add 0 and the
        // flag adds 1 or 0, so an element with every field null and encrypted false hashes to 0.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (command != null ? command.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (value1 != null ? value1.hashCode() : 0);
        result = 31 * result + (value2 != null ? value2.hashCode() : 0);
        result = 31 * result + (value3 != null ? value3.hashCode() : 0);
        result = 31 * result + (encrypted ? 1 : 0);
        return result;
    }

    public CommandType getType() {
        return type;
    }

    public String getCommand() {
        return command;
    }

    public Integer getValue() {
        return value;
    }

    public Integer getValue1() {
        return value1;
    }

    public Integer getValue2() {
        return value2;
    }

    public Integer getValue3() {
        return value3;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fields start as null and false, and each setter returns this for chaining; build() may be
     * called repeatedly, and each call produces a new element from the current settings.
     */
    public static final class Builder {
        private CommandType type;
        private String command;
        private Integer value;
        private Integer value1;
        private Integer value2;
        private Integer value3;
        private boolean encrypted;

        private Builder() {
        }

        public Builder withType(CommandType val) {
            type = val;
            return this;
        }

        public Builder withCommand(String val) {
            command = val;
            return this;
        }

        public Builder withValue(Integer val) {
            value = val;
            return this;
        }

        public Builder withValue1(Integer val) {
            value1 = val;
            return this;
        }

        public Builder withValue2(Integer val) {
            value2 = val;
            return this;
        }

        public Builder withValue3(Integer val) {
            value3 = val;
            return this;
        }

        public Builder withEncrypted(boolean val) {
            encrypted = val;
            return this;
        }

        public BluetoothQueueElement build() {
            return new BluetoothQueueElement(this);
        }
    }
}
