/*
 * Encodes or decodes length bytes of data from offset into out, each returning an int.
 */
package com.zalladex.base.encode;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
	public abstract int encode(byte[] data, int offset,
			int length, OutputStream out) throws IOException;

	public abstract int decode(byte[] data, int offset,
			int length, OutputStream out) throws IOException;
}
