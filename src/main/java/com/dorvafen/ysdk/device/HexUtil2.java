/*
 * Converts byte arrays to uppercase hex text and back; fromHexString reads each digit pair through
 * char2Byte.
 */
package com.dorvafen.ysdk.device;

public class HexUtil2 {
    public HexUtil2() {
    }

    public static String toHexString(byte[] bytes) {
        String hexString = "";
        if (bytes == null) {
            return "";
        } else {
            for(int i = 0; i < bytes.length; ++i) {
                // %02X prints each byte unsigned, so {0x0A, -1} becomes "0AFF".
                hexString = hexString + String.format("%02X", bytes[i]);
            }

            return hexString;
        }
    }

    public static byte[] fromHexString(String hexString) {
        if (hexString == null) {
            return null;
        } else {
            if (hexString.length() % 2 != 0) {
                // An odd length is padded at the front, so "ABC" is read as "0ABC", giving {0x0A,
                // 0xBC}.
                hexString = "0" + hexString;
            }

            byte[] bytes = new byte[hexString.length() / 2];
            char[] chars = hexString.toCharArray();

            for(int i = 0; i < bytes.length; ++i) {
                int index = i * 2;
                bytes[i] = (byte)(HexUtil2.char2Byte(chars[index]) << 4 | HexUtil2.char2Byte(chars[index + 1]));
            }

            return bytes;
        }
    }

    private static byte char2Byte(char c) {
        // Uppercase is tried first, then lowercase, so 'b' gives 11; a character in neither string
        // gives -1.
        byte value = (byte)("0123456789ABCDEF".indexOf(c));
        if (value == -1) {
            value = (byte)("0123456789abcdef".indexOf(c));
        }

        return value;
    }
}
