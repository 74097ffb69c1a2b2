/*
 * Encodes bytes to a standard Base64 string with '=' padding and no line breaks.
 */
package com.dorvafen.ysdk.util;

import java.util.Base64;

public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
