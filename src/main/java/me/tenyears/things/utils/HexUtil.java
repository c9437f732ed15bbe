/*
 * Converts bytes to uppercase hex, two characters per byte; byte -1 gives "FF" because the masks
 * keep both nibbles in 0 to 15.
 */
package me.tenyears.things.utils;

public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
			chars[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(chars);
	}
}
