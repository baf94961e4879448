/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as text.
 */
package hdp.http;

import java.security.MessageDigest;

public class MD5Util {

	// 小写十六进制
	public static String getMD5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and %02x gives two digits for every byte, so the result is
				// always 32 characters; the byte 0x0a becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions are rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
