package com.tortevex.app.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Key exchange and encryption of the link to binary Ultimate chips (CRS, RS, GTS, GTS Black). One instance serves one
 * connection.
 * <p>
 * Key exchange (ephemeral ECDH on P-256):
 * <ol>
 * <li>app to chip, {@link #generateInitialMessage()}: {@code 4B 01} followed by the app's fresh public key, X.509
 * (SubjectPublicKeyInfo) encoded;</li>
 * <li>chip to app, in one notification, {@link #decodeKey(byte[])}: {@code 4B 01} followed by the chip's fresh public
 * key, encoded the same way;</li>
 * <li>both sides: AES-128 key = the first 16 bytes of SHA-256("TVX-LINK" | ECDH secret | initial message | reply).</li>
 * </ol>
 * Packets: a random 12-byte IV followed by the AES/GCM ciphertext and its 16-byte tag, with one byte of associated data
 * naming the direction (01 app to chip, 02 chip to app). One 6-byte frame {@code 0D id lo hi chk 0D} becomes a 34-byte
 * packet, and decrypting such a packet gives the frame back.
 */
public class EncryptionTools {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte MESSAGE_TYPE_KEY = 0x4B;
    private static final byte MESSAGE_VERSION = 0x01;
    private static final int HEADER_LENGTH = 2;
    private static final String CURVE = "secp256r1";
    private static final byte[] KEY_LABEL = "TVX-LINK".getBytes(UTF_8);
    private static final int KEY_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final byte DIRECTION_TO_CHIP = 0x01;
    private static final byte DIRECTION_FROM_CHIP = 0x02;
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyPair keyPair;
    private byte[] initialMessage;
    private SecretKey encryptionKey;

    /**
     * Creates this connection's key pair and returns the message that opens the key exchange
     *
     * @return {@code 4B 01} and the public key, or null if EC keys are not available
     */
    @Nullable
    public byte[] generateInitialMessage() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec(CURVE), RANDOM);
            keyPair = generator.generateKeyPair();
            initialMessage = withHeader(keyPair.getPublic().getEncoded());

            return initialMessage;
        } catch (GeneralSecurityException e) {
            Timber.e(e, "Key exchange message could not be created");

            return null;
        }
    }

    /**
     * Derives the link key from the chip's reply to the initial message. A reply that is not a valid key leaves no key,
     * so later encryption gives null and decryption an empty array.
     *
     * @param chipReply the first notification after the initial message
     */
    public void decodeKey(@Nullable byte[] chipReply) {
        encryptionKey = null;

        if (keyPair == null || chipReply == null || chipReply.length <= HEADER_LENGTH
                || chipReply[0] != MESSAGE_TYPE_KEY || chipReply[1] != MESSAGE_VERSION) {
            Timber.w("Key reply rejected: %s", bytesToHexString(chipReply));
            return;
        }

        try {
            PublicKey chipKey = KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Arrays.copyOfRange(chipReply, HEADER_LENGTH, chipReply.length)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(chipKey, true);

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(KEY_LABEL);
            digest.update(agreement.generateSecret());
            digest.update(initialMessage);
            digest.update(chipReply);

            encryptionKey = new SecretKeySpec(Arrays.copyOf(digest.digest(), KEY_LENGTH), "AES");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.w(e, "Key reply could not be used: %s", bytesToHexString(chipReply));
        } finally {
            // The key pair serves this exchange only
            keyPair = null;
        }
    }

    /**
     * @return the link key, or null before a valid key reply
     */
    @Nullable
    public SecretKey getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * Encrypts data for the chip
     *
     * @param data to be encrypted
     * @param key  the link key
     * @return IV, ciphertext and tag, or null without a key
     */
    @Nullable
    public byte[] encrypt(@Nullable byte[] data, @Nullable SecretKey key) {
        if (data == null || key == null) {
            return null;
        }

        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(new byte[] {DIRECTION_TO_CHIP});
            byte[] sealed = cipher.doFinal(data);

            byte[] packet = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, packet, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, packet, IV_LENGTH, sealed.length);

            return packet;
        } catch (GeneralSecurityException e) {
            Timber.e(e, "Encryption failed");

            return null;
        }
    }

    /**
     * Decrypts one packet of the chip, e.g. a 34-byte notification into its 6-byte frame
     *
     * @param data the packet
     * @param key  the link key
     * @return the plain bytes, or an empty array if the packet is not authentic under {@code key}
     */
    @NonNull
    public byte[] decrypt(@Nullable byte[] data, @Nullable SecretKey key) {
        if (data == null || key == null || data.length <= IV_LENGTH + TAG_BITS / 8) {
            return new byte[0];
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            cipher.updateAAD(new byte[] {DIRECTION_FROM_CHIP});

            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            Timber.w(e, "Decryption failed: %s", bytesToHexString(data));

            return new byte[0];
        }
    }

    /**
     * Same as {@link HexTools#bytesToHex(byte[])}, but null gives an empty text
     *
     * @param bytes to be written, may be null
     * @return upper-case hex text without separators
     */
    @NonNull
    public static String bytesToHexString(@Nullable byte[] bytes) {
        return bytes != null ? HexTools.bytesToHex(bytes) : "";
    }

    private static byte[] withHeader(byte[] publicKey) {
        byte[] message = new byte[HEADER_LENGTH + publicKey.length];
        message[0] = MESSAGE_TYPE_KEY;
        message[1] = MESSAGE_VERSION;
        System.arraycopy(publicKey, 0, message, HEADER_LENGTH, publicKey.length);

        return message;
    }
}
