/*
 * Maps each character of a string to one capital letter or '#'. A hanzi is encoded as GB2312, and
 * the letter comes from the range its two-byte code falls in. String2Alpha loops over the
 * characters, and char2Alpha picks the letter by reading ALPHA and CODE_START at the same index.
 */
package hbyc.china.medical.util;

import java.io.UnsupportedEncodingException;

/**
 * Capital initials: a level-1 GB2312 hanzi gives the initial of its pinyin, a Latin letter gives
 * its capital, anything else gives "#". Level-1 hanzi (0xB0A1 to 0xD7F9) are ordered by pinyin, so
 * each initial owns one code range, starting at the code in CODE_START.
 */
public class GB2Alpha {
	/**
	 * Holds one letter per entry of CODE_START, in the same order; the two arrays must stay the
	 * same length, with CODE_START in ascending order.
	 */
	private static final char[] ALPHA = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
	private static final int[] CODE_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
			0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1 };
	private static final int CODE_END = 0xD7F9;
	private static final String OTHER = "#";

	/** The initial of each character of str, e.g. "张" gives "Z", "a" gives "A", "1" gives "#". */
	public String String2Alpha(String str) {
		StringBuilder sb = new StringBuilder();
		// A null str throws NullPointerException; an empty one gives an empty string.
		for (int i = 0; i < str.length(); i++) {
			sb.append(char2Alpha(str.charAt(i)));
		}
		return sb.toString();
	}

	private String char2Alpha(char ch) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return String.valueOf(Character.toUpperCase(ch));
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(ch).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return OTHER;
		}
		// A character that GB2312 cannot hold encodes to a single replacement byte, and a
		// double-byte code needs both bytes at 0xA1 or above; anything else gives '#'.
		if (bytes.length != 2 || (bytes[0] & 0xff) < 0xA1 || (bytes[1] & 0xff) < 0xA1) {
			return OTHER;
		}
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		if (code < CODE_START[0] || code > CODE_END) {
			return OTHER;
		}
		// The scan runs from the last start downward, and the first start not above code wins; a
		// code equal to CODE_START[1] gives ALPHA[1], which is 'B'.
		for (int i = CODE_START.length - 1; i >= 0; i--) {
			if (code >= CODE_START[i]) {
				return String.valueOf(ALPHA[i]);
			}
		}
		return OTHER;
	}
}
