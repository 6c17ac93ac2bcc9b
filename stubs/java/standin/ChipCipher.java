/*
 * Stand-in for the chip's side of the link encryption (part of the chip stand-in, see Chip), used
 * because there is no device here. It mirrors the app's com.tortevex.app.tools.EncryptionTools,
 * written separately from it so that the two halves check each other:
 *   app -> chip: 4B 01 | the app's ephemeral P-256 public key (X.509 encoded)
 *   chip -> app: 4B 01 | the chip's ephemeral P-256 public key (X.509 encoded), one notification
 *   key: first 16 bytes of SHA-256("TVX-LINK" | ECDH secret | app message | chip message), AES-128
 *   packet: 12-byte random IV | AES/GCM ciphertext with 16-byte tag; associated data one byte,
 *   01 for app -> chip, 02 for chip -> app.
 */
package standin;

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

final class ChipCipher {
    private static final byte[] HEADER = {0x4B, 0x01};
    private static final byte[] LABEL = "TVX-LINK".getBytes(Charset.forName("US-ASCII"));
    private static final byte FROM_APP = 0x01;
    private static final byte TO_APP = 0x02;
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecretKey key;

    boolean hasKey() {
        return key != null;
    }

    /** The key reply to the app's initial message, or null if the bytes are not one (no answer then). */
    byte[] answerKeyExchange(byte[] message) {
        if (message.length <= HEADER.length || message[0] != HEADER[0] || message[1] != HEADER[1]) {
            return null;
        }
        try {
            PublicKey appKey = KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Arrays.copyOfRange(message, HEADER.length, message.length)));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            KeyPair own = generator.generateKeyPair();

            byte[] publicKey = own.getPublic().getEncoded();
            byte[] reply = new byte[HEADER.length + publicKey.length];
            System.arraycopy(HEADER, 0, reply, 0, HEADER.length);
            System.arraycopy(publicKey, 0, reply, HEADER.length, publicKey.length);

            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(own.getPrivate());
            agreement.doPhase(appKey, true);

            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(LABEL);
            sha.update(agreement.generateSecret());
            sha.update(message);
            sha.update(reply);
            key = new SecretKeySpec(Arrays.copyOf(sha.digest(), 16), "AES");
            return reply;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The plain bytes of an app packet, or null if it is not authentic under the link key. */
    byte[] decrypt(byte[] packet) {
        if (key == null || packet.length <= IV_LENGTH + TAG_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH * 8, packet, 0, IV_LENGTH));
            cipher.updateAAD(new byte[] {FROM_APP});
            return cipher.doFinal(packet, IV_LENGTH, packet.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** A packet for the app. */
    byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH * 8, iv));
            cipher.updateAAD(new byte[] {TO_APP});
            byte[] sealed = cipher.doFinal(plain);
            byte[] packet = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, packet, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, packet, IV_LENGTH, sealed.length);
            return packet;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES/GCM not available", e);
        }
    }
}
