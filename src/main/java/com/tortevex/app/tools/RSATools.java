/*
 * Encrypts with the public key from the raw X.509 certificate resource and decrypts with the
 * private key from the raw PKCS12 resource. encrypt and decrypt handle a single RSA block, while
 * the Large variants split the input into chunks through blockCipher, join the cipher outputs with
 * append, and Base64-wrap the encrypted side so it can travel as text. Each call reloads its key
 * from resources, so no key is kept between calls.
 */
package com.tortevex.app.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.tortevex.chiptuning.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Enumeration;

import javax.crypto.Cipher;

public class RSATools {

	private final static String P12_PASSWORD = "P12_PASSWORD_PLACEHOLDER";

	@SuppressLint("TrulyRandom")
	public static byte[] encrypt(Context context, byte[] data) throws Exception {
		PublicKey pubKey = getPublicKey(context);
		// A single doFinal is used, so data longer than one RSA block makes the call throw.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, pubKey);
		return c.doFinal(data);
	}
	
    public static String encryptLarge(Context context, String infoToEncrypt) throws Exception {
        // Plain "RSA" takes the provider's default mode and padding. blockCipher calls doFinal
        // once per chunk, and doFinal resets the cipher for the next chunk.
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.ENCRYPT_MODE, getPublicKey(context));

        byte[] dataToEncrypt = infoToEncrypt.getBytes();
        byte[] encryptedData = blockCipher(dataToEncrypt, Cipher.ENCRYPT_MODE, rsa);
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

	public static byte[] decrypt(Context context, byte[] data) throws Exception {
		PrivateKey privKey = getPrivateKey(context);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, privKey);
		return c.doFinal(data);
	}

    public static String decryptLarge(Context context, String infoToDecrypt) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.DECRYPT_MODE, getPrivateKey(context));
        // The input is Base64-decoded before chunking because encryptLarge emits Base64 text.
        byte[] dataToDecrypt = Base64.decode(infoToDecrypt, Base64.DEFAULT);
        byte[] decryptedData = blockCipher(dataToDecrypt, Cipher.DECRYPT_MODE, rsa);
        // Uses the platform default charset, the same one getBytes uses in encryptLarge.
        return new String(decryptedData);
    }

	private static PrivateKey getPrivateKey(Context context) throws Exception,
			UnrecoverableKeyException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// The same password unlocks both the store and each key entry.
		char[] password = getP12Pass().toCharArray();
		ks.load(context.getResources().openRawResource(R.raw.rsa_private), password);
		// Each alias overwrites key, so the entry under the last alias is returned; an empty store
		// returns null.
		Enumeration<?> e = ks.aliases();
		String alias;
		PrivateKey key = null;
		while (e.hasMoreElements()) {
			alias = (String) e.nextElement();
			key = (PrivateKey) ks.getKey(alias, password);
		}
		return key;
	}

	private static PublicKey getPublicKey(Context context) throws Exception,
			InvalidKeySpecException {
		InputStream inputStream = context.getResources().openRawResource(R.raw.rsa_cert);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert;
                // The stream is closed in finally, so the resource is released even when
                // certificate parsing throws.
                try {
                    cert = (X509Certificate) cf.generateCertificate(inputStream);
		} finally {
                    inputStream.close();
		}

		return cert.getPublicKey();
	}

	/**
	 * Encrypts or decrypts the data block by block.
	 * @param data to encrypt or decrypt
	 * @param opmode cipher mode {encrypt, decrypt}
	 * @param rsa {@link Cipher} instance to use
	 * @return encrypted or decrypted byte array
	 * @throws Exception
	 */
	private static byte[] blockCipher(byte[] data, int opmode, Cipher rsa) throws Exception {
		// Vars used to block cipher the data:
		int blockBytes = opmode == Cipher.ENCRYPT_MODE ? 100 : 128; // 100 for encrypting, 128 for decrypting
		// With 250 bytes to encrypt, the flush at i=100 ciphers bytes 0..99 and allocates a
		// 100-byte buffer, since 200 is not above 250. The flush at i=200 ciphers bytes 100..199
		// and allocates 250-200=50 bytes. The flush after the loop ciphers the last 50.
		byte[] blockOutput = new byte[0];
		byte[] blockInput = new byte[blockBytes];

		for (int i = 0; i < data.length; i++) {
			if (i > 0 && i % blockBytes == 0) {
				// Full block cipher it
				blockOutput = append(blockOutput, rsa.doFinal(blockInput));
				// The last buffer is shrunk to the bytes that remain, so no trailing zeros get
				// into the final block.
				blockInput = new byte[blockBytes + i > data.length ? data.length - i : blockBytes];
			}
			// i % blockBytes puts each byte at its offset inside the current chunk.
			blockInput[i % blockBytes] = data[i];
		}
		// The in-loop flush only fires when the next chunk starts, so the final chunk is ciphered
		// here; empty input skips the loop and ciphers a zero-filled buffer of blockBytes length.
		blockOutput = append(blockOutput, rsa.doFinal(blockInput));
		return blockOutput;
	}

	/**
	 * Returns a new array holding prefix followed by suffix; it runs once per chunk, so the output
	 * is copied again each time it grows.
	 */
	private static byte[] append(byte[] prefix, byte[] suffix) {
		byte[] toReturn = new byte[prefix.length + suffix.length];
		for (int i = 0; i < prefix.length; i++) {
			toReturn[i] = prefix[i];
		}
		for (int i = 0; i < suffix.length; i++) {
			toReturn[i + prefix.length] = suffix[i];
		}
		return toReturn;
	}

	/**
	 * Strips the '-' and '=' filler characters from the obfuscated password.
	 */
	private static String getP12Pass() {
		String p12pass = "P12_PASSWORD_PLACEHOLDER";
		
		String psswrd = p12pass;
		// Turning '-' into '=' first lets the next line remove both characters in one pass.
		psswrd = psswrd.replaceAll("-", "=");
		psswrd = psswrd.replaceAll("=", "");
		p12pass = psswrd;
		
		return p12pass;
	}
}
