/*
 * Encrypts and decrypts strings with Triple DES in 8-bit output feedback mode without padding,
 * using key and IV material from AppConstants. cipher Base64-encodes the encrypted ASCII bytes,
 * and decipher reverses both steps. Each call builds its own key and Cipher.
 */
package com.qualcomm.qlearn.helper;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecurityUtils {
	private  static String ASCII =  "ASCII";
	private  static String CRYPTO_ALGORITHM_TRIPLE_DES =  "DESede";

	/**
	 * OFB8 works as a stream mode, so output length equals input length: 5 characters give 5
	 * bytes, then 8 Base64 characters.
	 */
	private static  String TRANSFORMATION_TRIPLE_DES = CRYPTO_ALGORITHM_TRIPLE_DES + "/OFB8/NoPadding";

	public static String cipher(String apiToon) throws Exception
	{
		Key keySpec = SecurityUtils.getTripleDesKey();
		Cipher desCipher = getCipher(keySpec, TRANSFORMATION_TRIPLE_DES, Cipher.ENCRYPT_MODE);

		// Base64.DEFAULT wraps long output and ends it with a newline, which the decode in
		// decipher accepts.
		byte[] encodedCiphertextBytes = Base64.encode(desCipher.doFinal(apiToon.getBytes(ASCII)), Base64.DEFAULT); 

		return new String(encodedCiphertextBytes, ASCII);
	}

	public static String decipher(String encrypted) throws Exception
	{
		byte[] cipherText = Base64.decode(encrypted.getBytes(ASCII), Base64.DEFAULT);

		Key keySpec = SecurityUtils.getTripleDesKey();
		Cipher desCipher = getCipher(keySpec, TRANSFORMATION_TRIPLE_DES, Cipher.DECRYPT_MODE);

		byte[] textDecrypted = desCipher.doFinal(cipherText);

		return new String(textDecrypted, ASCII);
	}

	private static Cipher getCipher(Key key, String transformation, int opmode) throws Exception
	{
		Cipher desCipher;

		desCipher = Cipher.getInstance(transformation);

		String strIV = AppConstants.AP_IV_KEY;
		// The IV must be 8 bytes, the Triple DES block size, or init throws.
		IvParameterSpec ivSpec = new IvParameterSpec(strIV.getBytes(ASCII));
		desCipher.init(opmode, key, ivSpec);
		return desCipher;
	}

	private static Key getTripleDesKey() throws Exception
	{
		// DESedeKeySpec uses the first 24 bytes and throws if fewer are given.
		DESedeKeySpec keyspec = new DESedeKeySpec(AppConstants.AP_KEY.getBytes(ASCII));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(CRYPTO_ALGORITHM_TRIPLE_DES);
		SecretKey key = keyfactory.generateSecret(keyspec);

		return key;
	}
}
