/*
 * Stateless byte and string helpers: lowercase hex encoding, big-endian conversion of up to four
 * bytes to an int, bounded comparison of array regions, zero padding, byte-wise XOR, and
 * formatting of a decimal amount into a 12-character string with the point removed. formatAmount
 * builds on padRight for the fraction and padLeft for the final width.
 */
package com.dorvafen.ysdk.device;

import com.dorvafen.ysdk.Logger;

public class ByteUtil2 {

    private final static String[] HEX_DIGITS = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 字节数组(data)转换为字符串(16进制)
     */
    public static String toHexString(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }

        StringBuffer b = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            b.append(byteToHex(data[i]));
        }

        return b.toString();
    }

    private static String byteToHex(byte b) {
        int i = b;

        // Adding 256 maps a negative byte into 0..255 so both table indexes stay in range; -1
        // becomes 255, which gives "ff".
        if (i < 0) {
            i += 256;
        }

        int n1 = i / 16;
        int n2 = i % 16;

        return HEX_DIGITS[n1] + HEX_DIGITS[n2];
    }

    /**
     * Reads up to four bytes big-endian, first byte most significant. Longer input returns -1,
     * which is also what four 0xFF bytes produce.
     */
    public static int bytesToInt(byte[] bytes) {

        // 防止bytes数组长度大于4
        if (bytes.length > 4)
            return -1;

        int i;
        if (bytes.length == 3) {
            // The masks drop the sign extension of each shifted byte; {0x01, 0x80} in the two-byte
            // branch gives 0x0100 + 0x80 = 384.
            i = ((bytes[0] << 16) & 0x00FF0000) + ((bytes[1] << 8) & 0x0000FF00) + (bytes[2] & 0x000000FF);
        } else if (bytes.length == 2) {
            i = ((bytes[0] << 8) & 0x0000FF00) + (bytes[1] & 0x000000FF);
        } else if (bytes.length == 1) {
            i = (bytes[0] & 0x000000FF);
        } else if (bytes.length == 0) {
            i = 0;
        } else {
            // With four bytes a first byte of 0x80 or more makes the result negative.
            i = ((bytes[0] << 24) & 0xFF000000) + ((bytes[1] << 16) & 0x00FF0000) + ((bytes[2] << 8) & 0x0000FF00) + (bytes[3] & 0x000000FF);
        }

        Logger.debugLong("ConvertUtil", "byte2int=" + i);

        return i;
    }

    public static boolean regionMatches(byte[] bytes1, int start1, byte[] bytes2, int start2, int length) {
        if (bytes1 == null || bytes2 == null) {
            return false;
        }

        // A window running past either array end returns false instead of throwing. A length of 0
        // returns true whenever both starts are within the arrays.
        if (start1 + length > bytes1.length || start2 + length > bytes2.length) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (bytes1[start1 + i] != bytes2[start2 + i]) {
                return false;
            }
        }

        return true;
    }

    public static String formatAmount(String amt) {
        String newAmt;

        // A point at index 0, as in ".5", fails this test, so the string is padded unchanged. An
        // amount with no point is taken as already having its two decimals removed: "12" becomes
        // "000000000012".
        if (amt.indexOf(".") > 0) {
            String[] str = amt.split("\\.", 2);
            if (str.length < 2) {
                // 无分
                newAmt = str[0] + padRight('0', 2, "");
            } else {

                // "1.5" becomes "150". "1.234" becomes "123", because extra fraction digits are
                // cut, not rounded.
                if (str[1].length() <= 2) {
                    newAmt = str[0] + padRight('0', 2, str[1]);
                } else {
                    newAmt = str[0] + str[1].substring(0, 2);
                }
            }
        } else {
            newAmt = amt;
        }
        // padLeft leaves strings longer than 12 untouched, so cutting to 12 keeps the leftmost
        // digits and drops the rest.
        return padLeft('0', 12, newAmt).substring(0,12);
    }

    /**
     * Prepends chr until str reaches size, e.g. ('0', 5, "42") gives "00042". A str already at or
     * over size comes back with no padding.
     */
    public static String padLeft(char chr, long size, String str) {
        if (str.length() > size) {
            return str;
        }

        String strRet = "";
        int i;

        for (i = 0; i < size - str.length(); i++) {
            strRet += chr;
        }

        strRet += str;
        return strRet;
    }

    /**
     * Mirrors padLeft but appends, e.g. ('0', 2, "5") gives "50".
     */
    public static String padRight(char chr, long size, String str) {
        if (str.length() > size) {
            return str;
        }

        String strRet = str;
        int i;

        for (i = 0; i < size - str.length(); i++) {
            strRet += chr;
        }

        return strRet;
    }

    /**
     * Both inputs are indexed up to size - 1, so each must hold at least size bytes.
     */
    public static byte[] xor(byte[] pInput1, byte[] pInput2, int size)
    {
        int i;
        byte[] pOutput = new byte[size];
        for (i = 0; i < size; i++) {
            pOutput[i] = (byte)(pInput2[i] ^ pInput1[i]) ;
        }
        return pOutput;
    }
}
