package com.tortevex.app.tools;

import android.annotation.SuppressLint;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains necessary methods for manipulation with AES security methods
 */
public class AESTools {

    /**
     * Encrypts the {@code data} with AES/CBC using the key and IV contained in {@code fullKey}, e.g. one from
     * {@link #getFullKey()}
     *
     * @param data    to be encrypted
     * @param fullKey 384b key holding the AES key followed by the IV
     * @return String, hex representation of the encypted data
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(byte[] data, byte[] fullKey) {
        byte[] key = getKey(fullKey);
        byte[] iv = getIV(fullKey);
        Cipher cipher;
        try {
            // NoPadding needs the data length to be a multiple of 16 bytes, e.g. 32 or 48; other
            // lengths make doFinal throw, and null is returned.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            return HexTools.bytesToHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            // Any cipher failure reaches callers as null, not as an exception.
            return null;
        }
    }

    /**
     * Decrypts the {@code data} with AES/CBC using the key and IV contained in {@code fullKey}
     *
     * @param data    to be decrypted
     * @param fullKey 384b key holding the AES key followed by the IV
     * @return String, UTF8 representation of the decypted data
     */
    public static String decrypt(byte[] data, byte[] fullKey) {
        byte[] key = getKey(fullKey);
        byte[] iv = getIV(fullKey);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(data);
            // NoPadding strips nothing, so any zero bytes that filled the last block before
            // encryption remain in the returned string.
            return HexTools.hexStringToUtf8String(HexTools.bytesToHex(decrypted));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Generates a new 384b key holding the 256b AES key followed by the 128b IV
     *
     * @return encoded key, or null if AES is not available
     */
    public static byte[] getFullKey() {
        byte[] fullKey = null;
        try {
            fullKey = generate48bKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fullKey;
    }

    /**
     * Returns the 256b key from the {@code fulleKey} variable
     *
     * @param fullKey 384b key
     * @return 256b Key
     */
    private static byte[] getKey(byte[] fullKey) {
        // Bytes 0 to 31 of fullKey become the AES key; fullKey needs at least 48 bytes, because
        // the IV is read from bytes 32 to 47.
        byte[] aesKey = new byte[32];
        for (int i = 0; i < 32; i++) {
            aesKey[i] = fullKey[i];
        }

        return aesKey;
    }

    /**
     * Returns the 128b IV from the {@code fullKey} variable
     *
     * @param fullKey 384b key
     * @return 128b IV
     */
    private static byte[] getIV(byte[] fullKey) {
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The IV follows right after the key, e.g. fullKey[32] becomes iv[0] and fullKey[47]
            // becomes iv[15].
            iv[i] = fullKey[i + 32];
        }

        return iv;
    }

    /**
     * Generates a new 384b AES key
     *
     * @return Genrated key class
     * @throws NoSuchAlgorithmException if the AES algorithm is not available
     */
    @SuppressLint("TrulyRandom")
    private static SecretKey generate48bKey() throws NoSuchAlgorithmException {
        byte[] keyBytes = new byte[48];
        new SecureRandom().nextBytes(keyBytes);

        return new SecretKeySpec(keyBytes, "AES");
    }
}
