/*
 * Converts between hex strings and byte arrays, and joins, copies and slices byte arrays. The hex
 * parsers differ in how they treat odd lengths and bad digits. The hex writers differ in what they
 * return for null or empty input, so callers pick the variant whose rule they need. TlvObject and
 * AuxLcdTool build their byte layouts with these helpers.
 */
package com.dorvafen.ysdk.device;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * String/bytes/hex convert functions.
 *
 */
public class HexUtil {
	public static String safeSubstring(String input, int from, int len){
		String out = "";
		try {
			if (len >= 0) {
				// len is passed as the end index, not a count: safeSubstring("ABCDEF", 1, 3) gives
				// "BC". A negative len reads to the end, and any exception yields "".
				out = input.substring(from, len);
			} else {
				out = input.substring(from);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * 将16进制字符转换为字节数组
	 */
	public static byte[] hexToBytes(String src) {
		if (src == null)
			return null;

		byte[] ret = null;
		int len = src.length();

		if (len % 2 == 1) {
			// An odd string gets '0' appended, so the last digit becomes a high nibble: "ABC"
			// gives {0xAB, 0xC0}.
			src += '0';
		}

		ret = new byte[(len + 1) / 2];

		for (int i = 0; i < len; i += 2) {
			try {
				// A pair that fails to decode is logged and leaves 0 in that slot.
				ret[i / 2] = (byte) Integer.decode(
						"0x" + src.substring(i, i + 2)).intValue();
			} catch (Exception e) {
				Log.v("error", "asc2hex error");
			}
		}
		return ret;
	}

	public static String bytesToTrimmedHex(byte[] ba) {
		StringBuffer str = new StringBuffer(ba.length * 2);
		for (int i = 0; i < ba.length; i++) {
			str.append(Integer.toHexString((ba[i] & 0xf0) >>> 4).toUpperCase());
			str.append(Integer.toHexString(ba[i] & 0x0f).toUpperCase());
		}

		// Only one leading zero digit is dropped: {0x0A, 0xBC} gives "ABC".
		if (str.toString().substring(0, 1).equalsIgnoreCase("0")) {
			return str.toString().substring(1);
		} else {
			return str.toString();
		}
	}

	/**
	 * 将字节转换为十六进制
	 */
	public static String byteToHex(byte b) {
		String hex = Integer.toHexString(b & 0xff).toUpperCase();
		if (hex.length() == 1)
			hex = "0" + hex;
		return hex;
	}

	/**
	 * bytes to hex
	 */
	public static String bytesToHex(byte[] bytes) {
		if(bytes==null){
			return null;
		}
		final int length = bytes.length;
		// Null and empty arrays both give null, unlike ByteUtil.bytesToUpperHex, which gives "".
		if (length < 1) {
			return null;
		}
		StringBuilder builder = new StringBuilder(length);
		for (byte b : bytes) {
			final String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() < 2) {
				builder.append(0);
			}
			builder.append(hex.toUpperCase());
		}
		return builder.toString();
	}
	/**
	 * bytes to hex
	 */
	public static String bytesToHexRange(byte[] by, int from, int len) {
		// from is treated as a count of hex digits: the first (from+1)/2 bytes are rendered and
		// then cut to from digits.
		int arrayLength = (from + 1) / 2;
		String hexString = "";
		for (int i = 0; i < arrayLength; i++) {
			String output = Integer.toHexString(by[i] & 0xFF).toUpperCase();
			if (output.length() == 1) {
				hexString = hexString + "0" + output;
			} else {
				hexString += output;
			}
		}
		// cut the redundancy
		int substrFrom = 0;
		int substrTo = from;
		// With an odd from and len 1, the window shifts one digit right. Bytes {0x12, 0x34} with
		// from 3 give "234" here and "123" otherwise.
		if ((from & 1) == 1 && len == 1) {
			substrFrom = 1;
			substrTo = from + substrFrom;
		}
		hexString = safeSubstring(hexString, substrFrom, substrTo);
		return hexString;
	}

	public static byte[] hexToBytesIgnoringSpaces(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		String cleanValue = value.replaceAll("\\s", "");
		int len = cleanValue.length();
		if (len % 2 != 0) {
			// Odd input is padded at the front here, the opposite of hexToBytes: "A BC" becomes
			// "0ABC" and then {0x0A, 0xBC}.
			cleanValue = "0" + cleanValue;
			len++;
		}
		byte[] b = new byte[len / 2];
		byte[] c = cleanValue.getBytes();
		for (int i = 0; i < c.length / 2; i++) {
			b[i] = packHexPair(c[i * 2], c[i * 2 + 1]);
		}
		return b;
	}

	public static byte[] hexToBytesUpper(String src) {
		if (src == null || "".equals(src)) {
			return null;
		}
		src = src.toUpperCase();
		// Integer division drops a trailing odd digit: "1a2" gives {0x1A}.
		int len = src.length() / 2;
		byte[] b = new byte[len];
		char[] chars = src.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = 2 * i;
			b[i] = (byte) (hexCharToNibble(chars[pos]) << 4
					| hexCharToNibble(chars[pos + 1]));
		}
		return b;
	}

	/**
	 * int to 4 bytes (big-endian)
	 */
	public static byte[] intToBytes4(int b) {
		byte[] arr = new byte[4];
		int len = arr.length;
		for (int i = 0; i < len; i++) {
			// Big-endian order: 110080 (0x0001AE00) becomes {00, 01, AE, 00}.
			int offset = (len - 1 - i) * 8;
			arr[i] = (byte) ((b >> offset) & 0xff);
		}
		return arr;

	}

	public static byte[] concatAll(byte[][] byteArray){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			for (byte[] bytes : byteArray) {
				if (bytes != null) {
					baos.write(bytes);
				} else {
					// A null element aborts the whole join with an exception instead of being
					// skipped.
					throw new IllegalArgumentException("");
				}
			}
			byte[] byteResult = baos.toByteArray();
			return byteResult;
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				// Closing a ByteArrayOutputStream has no effect; the returned array is already
				// complete.
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] concatVarargs(byte[]... parts) {
		if (parts == null) {
			return null;
		}
		byte[] result = null;
		int i = 0;
		for (; i < parts.length; i++) {
			// concatTwo skips null and empty parts. If every part is skipped the result is null,
			// and if only one part is non-empty the result is that same array.
			result = concatTwo(result, parts[i]);
		}
		return result;
	}

	public static byte[] concatTwo(byte[] byte1, byte[] byte2) {

		// The other argument is returned as is, not copied.
		if (byte1 == null || byte1.length == 0) {
			return byte2;
		} else if (byte2 == null || byte2.length == 0) {
			return byte1;
		}
		byte[] result = new byte[byte1.length + byte2.length];
		System.arraycopy(byte1, 0, result, 0, byte1.length);
		System.arraycopy(byte2, 0, result, byte1.length, byte2.length);
		return result;

	}

	/**
	 * copy range
	 * @param length 为-1时复制到末尾
	 */
	public static byte[] copyRange(byte[] source, int start, int length) {

		if (source == null) {
			return null;
		}
		// Length -1 passes these checks and copies from start to the end. For example, source
		// length 5, start 2 and length -1 give 3 bytes.
		if (length > source.length || start + length > source.length
				|| start >= source.length) {
			return null;
		}

		byte[] backup = null;
		if (length == -1) {
			backup = new byte[source.length - start];
			System.arraycopy(source, start, backup, 0, source.length - start);
		} else {
			backup = new byte[length];
			System.arraycopy(source, start, backup, 0, length);
		}
		return backup;
	}


	public static byte[] copyBytes(byte[] source, int start, int length){
		// No checks are made; a bad range throws from System.arraycopy.
		byte[] dest = new byte[length];
		System.arraycopy(source,start,dest,0,length);
		return dest;
	}

	private static byte hexCharToNibble(char hexChar) {
		String hex = "0123456789ABCDEF";
		// Expects uppercase digits, which hexToBytesUpper ensures before calling.
		return (byte) hex.indexOf(hexChar);
	}

	public static String toHexString(byte[] b) {
		return toHexStringLength(b, b.length);
	}

	public static String toHexStringLength(byte[] b, int length) {
		String result = "";
		String hex = null;
		int intHex = 0;
		for (int i = 0; i < length; i++) {
			if (b[i] >= 0) {
				intHex = b[i];
			} else {
				// Adding 256 maps negative bytes to 128..255, the same result as masking with
				// 0xFF.
				intHex = 256 + b[i];
			}
			hex = Integer.toHexString(intHex).toUpperCase();
			if (intHex < 16) {
				hex = "0" + hex;
			}
			result += hex;
		}
		return result;
	}

	public static byte packHexPair(byte hiByte, byte loByte) {

		// Each argument is one ASCII hex digit, decoded on its own.
		byte hi = (byte) (Byte.decode("0x" + new String(new byte[] {hiByte}))
				.byteValue() << 4);

		byte lo = (Byte.decode("0x" + new String(new byte[] {loByte}))
				.byteValue());

		// The high nibble's low bits are zero and lo is below 16, so XOR acts as OR: '3' and 'F'
		// give 0x3F.
		return (byte) (hi ^ lo);
	}

}
