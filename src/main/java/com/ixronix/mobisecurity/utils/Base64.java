package com.ixronix.mobisecurity.utils;

import java.io.IOException;

/**
 * @Class Base64
 * @Description Base64 Encoding and decoding code.
 */

public class Base64 {

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] map1 = new char[64];
	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			map1[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			map1[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] map2 = new byte[128];
	static {
		// -1 marks every character outside the Base64 alphabet; decodeInPlace skips any character
		// whose entry is negative.
		for (int i = 0; i < map2.length; i++)
			map2[i] = -1;
		for (int i = 0; i < 64; i++)
			map2[map1[i]] = (byte) i;
	}

	/** Base64 of in on one line, with '=' padding. */
	public static String encode(byte[] in) {
		StringBuilder out = new StringBuilder();
		try {
			mimeEncode(out, in, Integer.MAX_VALUE, "");
		} catch (IOException e) {
			throw new IllegalStateException(e); // a StringBuilder never throws it
		}
		return out.toString();
	}

	/** The bytes of Base64 text; whitespace and other characters are skipped. */
	public static byte[] decode(String in) {
		StringBuffer buf = new StringBuffer(in);
		byte[] out = new byte[decodeInPlace(buf)];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) buf.charAt(i);
		return out;
	}

	/**
	 * Writes Base64 of in to out, with sep after every linelength characters. linelength must be
	 * non-zero, or pos % linelength throws ArithmeticException.
	 */
	public static void mimeEncode(Appendable out, byte[] in, int linelength,
			String sep) throws IOException {
		int pos = 0;
		int bits = 0;
		int val = 0;
		for (byte b : in) {
			val <<= 8;
			val |= b & 0xff;
			bits += 8;
			// Emit four characters for every complete 24-bit group
			if (bits == 24) {
				for (int i = 0; i < 4; i++) {
					out.append(map1[(val >>> 18) & 0x3f]);
					val <<= 6;
					pos++;
					if (pos % linelength == 0)
						out.append(sep);
				}
				bits = 0;
				val = 0;
			}
		}
		{
			// Leftover bytes 0, 1 and 2 give pad 0, 2 and 1.
			int pad = (3 - (bits / 8)) % 3; // number of padding '=' to
											// output
			// Align the remaining bits to the top of the 24-bit group
			val <<= 24 - bits;
			// One leftover byte is 8 bits, so two characters (8, then 2). Two bytes are 16 bits,
			// so three characters (16, 10, 4).
			while (bits > 0) {
				out.append(map1[(val >>> 18) & 0x3f]);
				val <<= 6;
				bits -= 6;
				pos++;
				if (pos % linelength == 0)
					out.append(sep);
			}
			while (pad-- > 0)
				out.append('=');
		}
	}

	/**
	 * Decodes Base64 data in-place and returns the length of the decoded part.
	 */
	public static int decodeInPlace(StringBuffer inout) {
		int n = inout.length();
		int pos = 0;
		int val = 0;
		int pad = 0;
		int bits = 0;
		for (int idx = 0; idx < n; idx++) {
			char ch = inout.charAt(idx);
			switch (ch) {
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				continue; // ignore whitespace
			case '=':
				pad++;
				ch = 'A'; // padding counts as a zero-valued digit
			}
			// map2 has only 128 entries, so larger chars are skipped before indexing.
			if (ch > 127)
				continue;
			int b = map2[ch];
			if (b < 0)
				continue;
			val <<= 6;
			val |= b;
			bits += 6;
			// Write out the bytes of every complete 24-bit group, minus padding
			if (bits == 24) {
				// For "QQ==" two pads give 24 - 16 = 8 bits, so one byte is written.
				bits -= pad * 8;
				pad = 0;
				while (bits > 0) {
					char x = (char) ((val >>> 16) & 0xFF);
					// pos never overtakes idx, since four input characters yield at most three
					// bytes.
					inout.setCharAt(pos++, x);
					val <<= 8;
					bits -= 8;
				}
				val = 0;
			}
		}
		inout.setLength(pos);
		return pos;
	}

	private Base64() {
	}
}
