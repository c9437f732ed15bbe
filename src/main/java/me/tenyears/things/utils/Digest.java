/*
 * Computes MD5 digests as 32 lowercase hex characters; the String form encodes the text as UTF-8
 * first.
 */
package me.tenyears.things.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

	public static String computeMD5(byte[] data) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : md5) {
				// Byte 0xAB gives 10 and 11 from the two nibble masks, which forDigit writes as
				// "ab"; the mask stops sign extension from making the high nibble negative.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String computeMD5(String text) {
		try {
			return computeMD5(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
