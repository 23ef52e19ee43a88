package com.zalladex.base.encode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Hex encoding of bytes (two lower-case digits a byte) through HexEncoder.
 */
public class Hex {
	private static final Encoder encoder = new HexEncoder();

	public static byte[] encode(byte[] data) {
		// Two output bytes per input byte, e.g. 3 bytes → 6 hex digits.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		try {
			encoder.encode(data, 0, data.length, out);
		} catch (IOException e) {
			// A ByteArrayOutputStream does not fail on write, so the checked exception is only
			// wrapped here.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Throws IllegalArgumentException on an odd length or a non-hex digit.
	 */
	public static byte[] decode(byte[] data) {
		// Half as many bytes out, e.g. "a5ff" → 2 bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2);
		try {
			encoder.decode(data, 0, data.length, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
