package com.norledex.mdm.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto 
{
	public static final String TAG = "AMTELMDM_Crypto";
	
	public static byte[] encrypt(String seed, String clear) throws Exception 
	{
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, clear.getBytes());

		return Base64.encode(result, Base64.DEFAULT);
	}

	/**
	 * Decrypts the bytes of the string with a key derived from seed and
	 * Base64-decodes the result
	 */
	public static String decrypt(String seed, String encrypted) throws Exception 
	{
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = decrypt(rawKey, encrypted.getBytes());
		enc = Base64.decode(enc, Base64.DEFAULT);
		
		return new String(enc);
	}

	/**
	 * Generates a type of key from a seed
	 */
	private static byte[] getRawKey(byte[] seed) throws Exception 
	{
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom rdm = SecureRandom.getInstance("SHA1PRNG");
		rdm.setSeed(seed);
		kgen.init(128, rdm);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		
		return raw;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception 
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		
		return encrypted;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception 
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		
		return decrypted;
	}

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Converts a string into a hex string
	 * 
	 * @param sText
	 *            Text to convert
	 * @return String containing hex
	 */
	public static String toHex(String sText) 
	{
		return toHex(sText.getBytes());
	}

	/**
	 * Converts a hex string into a text string
	 * 
	 * @param sHex
	 *            Hex to convert
	 * @return String containing text
	 */
	public static String fromHex(String sHex) 
	{
		return new String(toByte(sHex));
	}

	/**
	 * Converts a hex string into a byte array
	 * 
	 * @param sHex
	 *            Text to convert
	 * @return byte array containing result
	 */
	public static byte[] toByte(String sHex) 
	{
		int len = sHex.length() / 2;
		byte[] aRet = new byte[len];

		for (int i = 0; i < len; ++i) {
			aRet[i] = Integer.valueOf(sHex.substring(2 * i, 2 * i + 2), 16)
					.byteValue();
		}

		return aRet;
	}

	/**
	 * Converts a byte array into a hex string
	 * 
	 * @param bytes
	 *            Byte array to convert
	 * @return String containing result
	 */
	public static String toHex(byte[] bytes) 
	{
		if (bytes == null)
			return "";

		final StringBuffer result = new StringBuffer(2 * bytes.length);

		for (int i = 0; i < bytes.length; ++i) {
			appendHex(result, bytes[i]);
		}

		return result.toString();
	}

	/**
	 * Converts a byte into a 2 character hex string within a string buffer
	 */
	private static void appendHex(StringBuffer sb, byte b) 
	{
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
