/*
 * Converts between bytes and lower-case hex one byte or digit pair at a time, writing straight to
 * the given stream. Each method returns the number of bytes it wrote.
 */
package com.zalladex.base.encode;

import java.io.IOException;
import java.io.OutputStream;

public class HexEncoder implements Encoder {
	private static final byte[] digits = "0123456789abcdef".getBytes();

	@Override
	public int encode(byte[] data, int offset, int length, OutputStream out) throws IOException {
		for (int i = offset; i < offset + length; i++) {
			// Masking after the shift drops the sign extension: byte 0xAB (-85) gives nibbles 0xa
			// and 0xb and is written as "ab".
			out.write(digits[(data[i] >> 4) & 0xf]);
			out.write(digits[data[i] & 0xf]);
		}
		return length * 2;
	}

	@Override
	public int decode(byte[] data, int offset, int length, OutputStream out) throws IOException {
		if (length % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		for (int i = offset; i < offset + length; i += 2) {
			out.write(digit(data[i]) << 4 | digit(data[i + 1]));
		}
		return length / 2;
	}

	private static int digit(byte b) {
		// Character.digit accepts both upper and lower case, so "AB" and "ab" decode alike.
		int d = Character.digit((char) b, 16);
		if (d < 0) {
			throw new IllegalArgumentException("bad hex digit");
		}
		return d;
	}
}
