/*
 * Thin conversions between hex text, byte arrays and 4-byte ints. Most calls go straight to the
 * library's ByteUtil and HexUtil, and the little-endian ones go to the readers and writers in
 * HardwareCommands.
 */
package app.codec;

import com.dorvafen.ysdk.device.ByteUtil;
import com.dorvafen.ysdk.device.HexUtil;

import java.util.Arrays;

/**
 * Hex and byte array conversions shared by the device code.
 */
public class ByteUtils {

    /** Uppercase hex; null gives "". */
    public static String toHexString(byte[] data) {
        return ByteUtil.bytesToUpperHex(data);
    }

    public static String bytesToHex(byte[] data) {
        return toHexString(data);
    }

    /** An odd-length string is padded with a trailing '0'; null gives null. */
    public static byte[] hexStringToBytes(String hex) {
        return HexUtil.hexToBytes(hex);
    }

    /** An odd-length string is padded on the right with pad (e.g. "F" for a PAN). */
    public static byte[] hexStringToBytesPadded(String hex, String pad) {
        // Only odd lengths are padded: "12345" with "F" becomes "12345F", three bytes. A null
        // string is passed on unchanged.
        if (hex != null && hex.length() % 2 == 1) {
            hex = hex + pad;
        }
        return hexStringToBytes(hex);
    }

    public static byte[] concatBytes(byte[]... parts) {
        return HexUtil.concatVarargs(parts);
    }

    /** Offset and length (not an end index); a negative length gives an empty array. */
    public static byte[] copyOfRange(byte[] data, int offset, int length) {
        if (length <= 0) {
            return new byte[0];
        }
        // Arrays.copyOfRange fills past the end of data with zeros: 4 bytes, offset 2 and length 4
        // give two data bytes and two zeros.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static byte[] subBytes(byte[] data, int offset, int length) {
        return ByteUtil.subBytes(data, offset, length);
    }

    public static byte[] intToBigEndianBytes(int value) {
        return HexUtil.intToBytes4(value);
    }

    public static byte[] intToLittleEndianBytes(int value) {
        // The shared little-endian writer fills this array from index 0.
        byte[] bytes = new byte[4];
        HardwareCommands.writeIntLe(value, bytes, 0);
        return bytes;
    }

    public static int littleEndianBytesToInt(byte[] bytes) {
        return HardwareCommands.readIntLe(bytes, 0);
    }

    /** Cuts s into pieces of size characters; the last one may be shorter. */
    public static String[] splitString(String s, int size) {
        // Ceiling division: "abcdefg" with size 3 gives "abc", "def", "g". An empty string gives
        // no parts, and size 0 throws ArithmeticException.
        String[] parts = new String[(s.length() + size - 1) / size];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = s.substring(i * size, Math.min(s.length(), (i + 1) * size));
        }
        return parts;
    }
}
