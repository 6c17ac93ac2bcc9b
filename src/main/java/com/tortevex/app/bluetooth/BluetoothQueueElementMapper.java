/*
 * Converts device replies and queued commands between TorteVexValue and BluetoothQueueElement. A
 * plaintext reply yields only a command name, and a binary frame yields a command name and a
 * 16-bit value. Both reply paths set type UNDEF. A TorteVexValue is copied field by field into a
 * queue element.
 */
package com.tortevex.app.bluetooth;

import com.tortevex.app.bluetooth.mapper.CommandMapper;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.model.TorteVexValue;

final class BluetoothQueueElementMapper {
    private BluetoothQueueElementMapper() {
    }

    public static TorteVexValue map(String rawCommand) {
        return TorteVexValue.newBuilder()
                .withType(TorteVexValue.CommandType.UNDEF)
                .withCommand(CommandMapper.getCommandName(rawCommand))
                .withEncryption(false)
                .build();
    }

    /**
     * A frame that is not exactly six bytes, or lacks the marker at either end, still yields a
     * value, just with no command and no number set.
     */
    static TorteVexValue map(TorteVexType type, byte[] data) {
        TorteVexValue.Builder valBuilder = TorteVexValue.newBuilder()
                .withType(TorteVexValue.CommandType.UNDEF)
                .withEncryption(true);

        if (data.length == BluetoothBinaryCommunication.ENCRYPTED_COMMAND_LENGTH
                && data[0] == BluetoothBinaryCommunication.ENCRYPTED_COMMAND_START_END
                && data[data.length - 1] == BluetoothBinaryCommunication.ENCRYPTED_COMMAND_START_END) {

            valBuilder.withCommand(CommandMapper.getCommandName(type, data[1]))
                    .withValue((data[2] & 0xFF) | ((data[3] << 8) & 0xFF00));
        }

        return valBuilder.build();
    }

    static BluetoothQueueElement map(TorteVexValue command) {
        return BluetoothQueueElement.newBuilder()
                .withCommand(command.getCommand())
                .withType(command.getType())
                .withValue(command.getValue())
                .withValue1(command.getValue1())
                .withValue2(command.getValue2())
                .withValue3(command.getValue3())
                .withEncrypted(command.isEncrypted())
                .build();
    }
}
