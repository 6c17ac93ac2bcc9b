/*
 * Holds one device command: a command string, up to four optional integer arguments, a command
 * type, a number base, an encryption flag and an optional linked value of the same class called
 * the jumper. The string constants hold the command codes and separators used with these values.
 * Instances come from the Builder, the copy constructor or the positional constructors, and each
 * one gets a fresh random UUID that appears only in toString. Equality and hashing follow the
 * jumper link, so a chain of linked values is compared and hashed as a whole.
 */
package com.tortevex.app.model;

import java.util.UUID;

public class TorteVexValue {
    public static final Integer DefaultValue = 32767;

    public static final String Space = " ";
    public static final String Return = "\n";
    public static final String SwitchOnPoint = "bttll";
    public static final String SwitchOffPoint = "bttlh";
    public static final String JumperSwitchOnPoint = "hwtll";
    public static final String JumperSwitchOffPoint = "hwtlh";
    public static final String PerformanceValue = "btslp";
    public static final String JumperPerformanceValue = "hwslp";
    public static final String WarmupCountDown = "wst";
    public static final String WarmupCountDownBreak = "wsk";
    public static final String TuningEnabled = "ten";
    public static final String EngineStatus = "stat";
    public static final String PinCode = "btp";
    public static final String WarmupCountDownActivation = "btwup";
    public static final String WarmupTime = "wti";
    public static final String SoftwareVersion = "ver";
    public static final String SoftwareVersionSplitter = "SW-Version: ";
    public static final String save = "sav";
    public static final String def = "def";
    public static final String RemoveBluetoothPairedDevices = "btcp";
    public static final String ConfigSent = "ConfigSent";
    /**
     * Random per instance and never copied, so it tells apart otherwise equal instances in log
     * output.
     */
    private final UUID _uuid;
    private final String _command;
    /**
     * A null argument means not set, and equals counts two nulls as matching.
     */
    private Integer _value = null;
    private Integer _value1 = null;
    private Integer _value2 = null;
    private Integer _value3 = null;
    /**
     * The copy constructor shares this reference instead of duplicating it.
     */
    private TorteVexValue _jumperTorteVexValue;
    private CommandType _type;
    /**
     * Set to 10 by the constructor taking value, command and jumper, and to the given value by the
     * one that also takes a radix. It is left at 0 by the value-list constructors, and by the
     * Builder unless withRadix is called.
     */
    private int _radix;
    private boolean encryption = false;

    /**
     * Copies every Builder field as it stands, so unset fields arrive as null, 0 or false. A value
     * built without withType therefore has a null type, whereas the public positional constructors
     * set UNDEF.
     */
    private TorteVexValue(Builder builder) {
        _uuid = UUID.randomUUID();
        _command = builder._command;
        _value = builder._value;
        _value1 = builder._value1;
        _value2 = builder._value2;
        _value3 = builder._value3;
        _jumperTorteVexValue = builder._jumperTorteVexValue;
        _type = builder._type;
        _radix = builder._radix;
        setEncryption(builder.encryption);
    }

    /**
     * Copies every field except the UUID, which is regenerated, so the copy equals the original.
     * The arguments are immutable Integers, but the jumper is the same object, so changing it
     * through one instance also changes what the other sees.
     */
    public TorteVexValue(TorteVexValue original) {
        _uuid = UUID.randomUUID();

        this._value = original._value;
        this._value1 = original._value1;
        this._value2 = original._value2;
        this._value3 = original._value3;
        this._command = original._command;
        this._jumperTorteVexValue = original._jumperTorteVexValue;
        this._type = original._type;
        this._radix = original._radix;
        this.encryption = original.encryption;
    }

    /**
     * Positional form with three extra arguments: the type is UNDEF, there is no jumper, the radix
     * is 0 and encryption is off.
     */
    public TorteVexValue(Integer value, Integer value1Default, Integer value2Default, Integer value3Default, String command) {
        this._value = value;
        this._command = command;
        this._type = CommandType.UNDEF;
        this._jumperTorteVexValue = null;

        this._value1 = value1Default;
        this._value2 = value2Default;
        this._value3 = value3Default;
        _uuid = UUID.randomUUID();
    }

    /**
     * Same as the five-argument form, except that _value3 stays null.
     */
    public TorteVexValue(Integer value, Integer value1Default, Integer value2Default, String command) {
        this._value = value;
        this._command = command;
        this._type = CommandType.UNDEF;
        this._jumperTorteVexValue = null;

        this._value1 = value1Default;
        this._value2 = value2Default;
        _uuid = UUID.randomUUID();
    }

    /**
     * Single-value form with a jumper, in which _value1, _value2 and _value3 all stay null and
     * encryption is off.
     */
    public TorteVexValue(Integer value, String command, TorteVexValue jumperTorteVexValue, int radix) {
        this._value = value;
        this._value1 = null;
        this._value2 = null;
        this._command = command;
        this._type = CommandType.UNDEF;
        this._jumperTorteVexValue = jumperTorteVexValue;
        this._radix = radix;
        _uuid = UUID.randomUUID();
    }

    public TorteVexValue(Integer value, String command, TorteVexValue jumperTorteVexValue) {
        // Fixes the base at 10; for example, new TorteVexValue(5, cmd, null) has radix 10.
        this(value, command, jumperTorteVexValue, 10);
    }

    @Override
    public String toString() {
        // Prints the jumper through its own toString, so a chain of linked values prints nested
        // inside the outer braces.
        return "RCV{ " + _type + " `" + _command + "` (" + _value + ", " + _value1 + ", " + _value2 + ", " + _value3 + ")" + ", _jumperTorteVexValue=" + _jumperTorteVexValue + ", _radix=" + _radix + ", encryption=" + encryption + ", UUID=" + _uuid + " }";
    }

    // The UUID is not part of equality; every other field is compared.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TorteVexValue)) return false;

        TorteVexValue that = (TorteVexValue) o;

        // Primitive fields are compared before the object fields.
        if (_radix != that._radix) return false;
        if (encryption != that.encryption) return false;
        if (!_command.equals(that._command)) return false;
        if (_value != null ? !_value.equals(that._value) : that._value != null) return false;
        if (_value1 != null ? !_value1.equals(that._value1) : that._value1 != null) return false;
        if (_value2 != null ? !_value2.equals(that._value2) : that._value2 != null) return false;
        if (_value3 != null ? !_value3.equals(that._value3) : that._value3 != null) return false;
        // Recurses into the jumper's equals, so linked chains are compared link by link.
        if (_jumperTorteVexValue != null ? !_jumperTorteVexValue.equals(that._jumperTorteVexValue) : that._jumperTorteVexValue != null)
            return false;
        return _type == that._type;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the multiply-by-31 pattern, so two
        // values that differ only in UUID hash alike. The setters change fields that feed this
        // hash, so an instance changed after being put in a HashSet or used as a HashMap key
        // hashes differently afterwards.
        int result = _command.hashCode();
        result = 31 * result + (_value != null ? _value.hashCode() : 0);
        result = 31 * result + (_value1 != null ? _value1.hashCode() : 0);
        result = 31 * result + (_value2 != null ? _value2.hashCode() : 0);
        result = 31 * result + (_value3 != null ? _value3.hashCode() : 0);
        result = 31 * result + (_jumperTorteVexValue != null ? _jumperTorteVexValue.hashCode() : 0);
        result = 31 * result + (_type != null ? _type.hashCode() : 0);
        result = 31 * result + _radix;
        result = 31 * result + (encryption ? 1 : 0);
        return result;
    }

    public int getRadix() {
        return _radix;
    }

    public Integer getValue() {
        return _value;
    }

    public void setValue(Integer value) {
        this._value = value;
    }

    public Integer getValue1() {
        return _value1;
    }

    public void setValue1(Integer value) {
        this._value1 = value;
    }

    public Integer getValue2() {
        return _value2;
    }

    public void setValue2(Integer value) {
        this._value2 = value;
    }

    public Integer getValue3() {
        return _value3;
    }

    public void setValue3(Integer value) {
        this._value3 = value;
    }

    public final String getCommand() {
        return _command;
    }

    public CommandType getType() {
        return _type;
    }

    public void setType(CommandType type) {
        this._type = type;
    }

    public TorteVexValue getJumperTorteVexValue() {
        return _jumperTorteVexValue;
    }

    public void setJumperTorteVexValue(TorteVexValue jumperTorteVexValue) {
        this._jumperTorteVexValue = jumperTorteVexValue;
    }

    /**
     * The Builder path also sets the flag through this method.
     */
    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public boolean isEncrypted() {
        return encryption;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public enum CommandType {
        SET, GET, UNDEF, GET_FROM_JUMPER, FACTORY_SETTINGS
    }

    /**
     * Gathers fields for the private constructor. Each with-method overwrites one field and
     * returns the same Builder, so calls chain and the last call for a field wins.
     */
    public static final class Builder {
        private String _command;
        private Integer _value;
        private Integer _value1;
        private Integer _value2;
        private Integer _value3;
        private TorteVexValue _jumperTorteVexValue;
        private CommandType _type;
        private int _radix;
        private boolean encryption;

        private Builder() {
        }

        public Builder withCommand(String val) {
            _command = val;
            return this;
        }

        public Builder withValue(Integer val) {
            _value = val;
            return this;
        }

        public Builder withValue1(Integer val) {
            _value1 = val;
            return this;
        }

        public Builder withValue2(Integer val) {
            _value2 = val;
            return this;
        }

        public Builder withValue3(Integer val) {
            _value3 = val;
            return this;
        }

        public Builder withJumperTorteVexValue(TorteVexValue val) {
            _jumperTorteVexValue = val;
            return this;
        }

        public Builder withType(CommandType val) {
            _type = val;
            return this;
        }

        public Builder withRadix(int val) {
            _radix = val;
            return this;
        }

        public Builder withEncryption(boolean val) {
            encryption = val;
            return this;
        }

        public TorteVexValue build() {
            // Each call makes a new instance with its own UUID from the Builder's current state,
            // so one Builder can produce several equal values.
            return new TorteVexValue(this);
        }
    }


}
