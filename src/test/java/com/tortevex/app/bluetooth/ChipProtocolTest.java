/*
 * Robolectric tests for BluetoothClient and EncryptionTools. connect builds a client, installs a
 * Radio subclass of Brsp as its link and starts the client's thread. The client's writes land
 * hex-encoded in Radio.written, which awaitWritten polls, and receive queues bytes in
 * Radio.notifications and fires the client's data callback so the client reads them with
 * readBytes. One test covers CRE text commands and answers, one the binary frames of GTS chips,
 * and one the key exchange and AES-GCM packets of EncryptionTools, checked against an independent
 * GCM helper.
 */
package com.tortevex.app.bluetooth;

import com.blueradios.Brsp;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.tools.EncryptionTools;
import com.tortevex.app.tools.HexTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The chip protocol rules of BluetoothClient: CRE text answers, binary frames out and in, and
 * the link encryption of EncryptionTools. The client talks to a radio that records what is written and hands over
 * the notifications given to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChipProtocolTest {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * The frame for warmup time 300 (0x012C) as the binary test writes it: 0D, id 10, low 2C, high
     * 01, check 10^2C^01 = 3D, then 0D. The encryption test uses it as plaintext.
     */
    private static final byte[] FRAME = {0x0D, 0x10, 0x2C, 0x01, 0x3D, 0x0D};

    private BluetoothClient client;
    private Radio radio;

    @After
    public void tearDown() {
        if (client != null) {
            client.disconnect();
        }
    }

    /** A connected link: writes are recorded and reported as sent, notifications come from {@link #receive}. */
    private static final class Radio extends Brsp {
        /**
         * Guarded by its own lock because writes come from the client's thread while the test
         * reads from its own.
         */
        final List<String> written = new ArrayList<>();
        final ArrayDeque<byte[]> notifications = new ArrayDeque<>();
        final BluetoothClient client;
        /**
         * Volatile because disconnect and the state getters may run on different threads.
         */
        volatile boolean open = true;

        Radio(BluetoothClient client) {
            super(client._brspCallback);
            this.client = client;
        }

        /**
         * Reports connection state 2 and BRSP state 1 while open, and 0 for both after disconnect.
         */
        @Override
        public int getConnectionState() {
            return open ? 2 : 0;
        }

        @Override
        public int getBrspState() {
            return open ? 1 : 0;
        }

        @Override
        public void disconnect() {
            open = false;
        }

        @Override
        public void writeBytes(byte[] bytes) {
            synchronized (written) {
                written.add(HexTools.bytesToHex(bytes));
            }
            // The sending-state callback runs synchronously inside writeBytes, on whichever thread
            // wrote.
            client._brspCallback.onSendingStateChanged(this);
        }

        @Override
        public byte[] readBytes() {
            // poll returns null once the queue is empty.
            return notifications.poll();
        }
    }

    private void connect(TorteVexType type) {
        client = new BluetoothClient(RuntimeEnvironment.getApplication());
        client.setTorteVexType(type);
        // With encryption marked as established, the writes stay plain, so the frames below are
        // compared as written.
        client.setEncryptionEstablished(true);
        radio = new Radio(client);
        // The radio is put into the client's _brsp field before the thread starts, so the thread
        // starts with this link in place.
        client._brsp = radio;
        client.startBluetoothThread();
    }

    private void receive(byte[] notification) {
        radio.notifications.add(notification);
        // The bytes are queued before the callback so the client finds them when it reads in
        // response.
        client._brspCallback.onDataReceived(radio);
    }

    private void receive(String text) {
        receive(text.getBytes(ASCII));
    }

    private List<String> awaitWritten(int count) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about two seconds in all. It returns a copy as soon
        // as count writes are seen; otherwise it returns whatever was written, so a short list
        // fails the caller's equality check with its content shown.
        for (int i = 0; i < 100; i++) {
            synchronized (radio.written) {
                if (radio.written.size() >= count) {
                    return new ArrayList<>(radio.written);
                }
            }
            Thread.sleep(20);
        }
        synchronized (radio.written) {
            return new ArrayList<>(radio.written);
        }
    }

    @Test
    public void creTextRequestsAndAnswers() throws Exception {
        connect(TorteVexType.RCT_CRE);

        client.PerformanceValue.setValue(80);
        client.writeValue(client.PerformanceValue);
        client.readValue(client.PinCode);
        // "btslp 80\r" writes the value and "btp\r" reads the pin; each command ends in a carriage
        // return.
        assertEquals(Arrays.asList(HexTools.bytesToHex("btslp 80\r".getBytes(ASCII)),
                HexTools.bytesToHex("btp\r".getBytes(ASCII))), awaitWritten(2));

        // an answer split over notifications counts once "Ready." has arrived
        receive("btp 123");
        // Only "btp 123" has arrived, so the pin is still unset.
        assertNull(client.PinCode.getValue());
        receive("456\r\nReady.");
        // The two parts join to "btp 123456", giving 123456.
        assertEquals(Integer.valueOf(123456), client.PinCode.getValue());

        // two answers in one notification; the version without dots, wst with its second value
        receive("ver\r\nSW-Version: 1.8.1\r\nReady.wst 1 300\r\nReady.");
        // "1.8.1" with its dots removed gives 181.
        assertEquals(Integer.valueOf(181), client.SoftwareVersion.getValue());
        assertEquals(Integer.valueOf(1), client.WarmupCountDown.getValue());
        // wst carries two numbers: the first goes to getValue, and the second, 300, goes to
        // getValue1.
        assertEquals(Integer.valueOf(300), client.WarmupCountDown.getValue1());

        // stat is hex, a leading "+" is dropped
        receive("stat 1c\r\nReady.btslp +60\r\nReady.");
        // Hex 1c is 28, and "+60" is taken as 60.
        assertEquals(Integer.valueOf(28), client.EngineStatus.getValue());
        assertEquals(Integer.valueOf(60), client.PerformanceValue.getValue());

        // an error answer is not taken
        receive("bttlh 5\r\nError: Undefined Command!\r\nReady.");
        // The error line means the bttlh answer is dropped, so SwitchOffPoint stays null.
        assertNull(client.SwitchOffPoint.getValue());
    }

    @Test
    public void binaryFramesOutAndIn() throws Exception {
        connect(TorteVexType.RCT_GTS);

        client.WarmupTimeValue.setValue(300);
        client.writeValue(client.WarmupTimeValue);
        client.PerformanceValue.setValue(848);
        client.writeValue(client.PerformanceValue);
        client.SwitchOffPoint.setValue(2500);
        client.writeValue(client.SwitchOffPoint);
        client.readValue(client.SwitchOnPoint);
        client.readValue(client.PerformanceValue);
        // 0D id lo hi id^lo^hi 0D; switch points are not sent to binary chips
        assertEquals(Arrays.asList("0D102C013D0D", "0D125003410D", "0D140000140D"), awaitWritten(3));
        Thread.sleep(300);
        // After a further 300 ms there are still only three writes, so neither switch point went
        // out.
        assertEquals(3, radio.written.size());
        // The switch-on read is answered locally with 0.
        assertEquals(Integer.valueOf(0), client.SwitchOnPoint.getValue());

        // values are unsigned 16 bit, low byte first
        receive(HexTools.hexStringToByteArray("0D1428023E0D", false));
        // 28 02, read low byte first, is 0x0228 = 552; the check byte 14^28^02 = 3E matches.
        assertEquals(Integer.valueOf(0x0228), client.PerformanceValue.getValue());
        receive(HexTools.hexStringToByteArray("0D16FFFF160D", false));
        // FF FF gives 65535, not -1, because values are unsigned.
        assertEquals(Integer.valueOf(0xFFFF), client.WarmupCountDown.getValue());
        // engine status reads 0 while the engine check is off
        receive(HexTools.hexStringToByteArray("0D110400150D", false));
        // The frame for id 11 carries 0x0004, yet the engine status reads 0.
        assertEquals(Integer.valueOf(0), client.EngineStatus.getValue());
        // not a frame: ignored
        receive(HexTools.hexStringToByteArray("0D1450034700", false));
        receive(HexTools.hexStringToByteArray("0D14500347", false));
        assertEquals(Integer.valueOf(0x0228), client.PerformanceValue.getValue());
    }

    @Test
    public void encryptionKeyAndPackets() throws Exception {
        // a reply that is not a key leaves no key: nothing is encrypted or decrypted
        EncryptionTools refused = new EncryptionTools();
        refused.generateInitialMessage();
        // The reply has the right 4B 01 prefix, but the three bytes after it are not an encoded
        // key.
        refused.decodeKey(new byte[] {0x4B, 0x01, 1, 2, 3});
        assertNull(refused.getEncryptionKey());
        // With no key, encrypt returns null.
        assertNull(refused.encrypt(FRAME, refused.getEncryptionKey()));

        EncryptionTools tools = new EncryptionTools();
        byte[] hello = tools.generateInitialMessage();
        assertEquals(0x4B, hello[0]);
        assertEquals(0x01, hello[1]);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        // getEncoded of an EC public key gives its X.509 encoding; the reply is 4B 01 followed by
        // those bytes, the same prefix as hello.
        byte[] chipKey = generator.generateKeyPair().getPublic().getEncoded();
        byte[] reply = new byte[2 + chipKey.length];
        reply[0] = 0x4B;
        reply[1] = 0x01;
        System.arraycopy(chipKey, 0, reply, 2, chipKey.length);
        tools.decodeKey(reply);
        SecretKey key = tools.getEncryptionKey();
        // The derived key is 16 bytes long, an AES-128 key.
        assertEquals(16, key.getEncoded().length);

        // to the chip: IV (fresh each time), ciphertext and tag, direction 01
        byte[] packet = tools.encrypt(FRAME, key);
        // 34 = a 12-byte IV + 6 bytes of ciphertext for the 6-byte frame + a 16-byte tag.
        assertEquals(34, packet.length);
        // Two encryptions of the same frame differ because each one draws a new IV.
        assertNotEquals(HexTools.bytesToHex(packet), HexTools.bytesToHex(tools.encrypt(FRAME, key)));
        // The direction byte 1 is the additional authenticated data, so this decryption only
        // succeeds if the packet was sealed for the chip direction.
        assertArrayEquals(FRAME, gcm(Cipher.DECRYPT_MODE, key, Arrays.copyOf(packet, 12), (byte) 1,
                Arrays.copyOfRange(packet, 12, packet.length)));

        // from the chip: direction 02 gives the frame back; tampered, reflected or under another key nothing
        byte[] iv = new byte[12];
        byte[] sealed = gcm(Cipher.ENCRYPT_MODE, key, iv, (byte) 2, FRAME);
        byte[] fromChip = new byte[12 + sealed.length];
        System.arraycopy(sealed, 0, fromChip, 12, sealed.length);
        assertArrayEquals(FRAME, tools.decrypt(fromChip, key));
        byte[] tampered = fromChip.clone();
        // Byte 14 lies inside the ciphertext, which starts after the 12-byte IV, so the tag check
        // fails.
        tampered[14] ^= 1;
        assertEquals(0, tools.decrypt(tampered, key).length);
        // The client's own outgoing packet is sealed with direction 01, so decrypting it as
        // incoming fails.
        assertEquals(0, tools.decrypt(packet, key).length);
        // On each failure decrypt returns an empty array, not null.
        assertEquals(0, tools.decrypt(fromChip, refused.getEncryptionKey()).length);
    }

    private static byte[] gcm(int mode, SecretKey key, byte[] iv, byte direction, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag, the 16 bytes counted in the packet length.
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(new byte[] {direction});
        return cipher.doFinal(data);
    }
}
