package com.google.gdata.util.common.base;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * The inverse of PercentEscaper(safeChars, false).escape(s): every %XX sequence is a byte of the
 * string's UTF-8 form; all other characters stand for themselves ('+' stays '+').
 */
public class Unescaper {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Unescaper() {}

	/**
	 * @param s a percent-escaped string; null gives null
	 * @return the decoded string
	 * @throws IllegalArgumentException if a '%' is not followed by two hex digits, or the escaped
	 *         bytes are not valid UTF-8
	 */
	public static String Unescape(String s) {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}

		StringBuilder out = new StringBuilder(s.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		int len = s.length();

		while (i < len) {
			char c = s.charAt(i);
			if (c != '%') {
				out.append(c);
				i++;
				continue;
			}

			// A run of %XX escapes is collected as bytes, then decoded together, since one
			// character can take up to four bytes.
			bytes.reset();
			while (i < len && s.charAt(i) == '%') {
				if (i + 2 >= len) {
					throw new IllegalArgumentException("Incomplete escape sequence at index " + i + ": " + s);
				}
				int hi = Character.digit(s.charAt(i + 1), 16);
				int lo = Character.digit(s.charAt(i + 2), 16);
				if (hi < 0 || lo < 0) {
					throw new IllegalArgumentException("Invalid escape sequence at index " + i + ": " + s);
				}
				bytes.write((hi << 4) | lo);
				i += 3;
			}
			out.append(decodeUtf8(bytes.toByteArray(), s));
		}
		return out.toString();
	}

	private static String decodeUtf8(byte[] data, String source) {
		try {
			return UTF8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data))
					.toString();
		} catch (CharacterCodingException e) {
			throw new IllegalArgumentException("Escaped bytes are not valid UTF-8: " + source, e);
		}
	}
}
