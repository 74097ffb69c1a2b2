/*
 * Thin static wrappers. byteToInt masks a byte to 0..255, so byte -1 becomes 255, which keeps
 * fillStatusResponse's block-size bytes from sign-extending.
 */
package com.jieli.jl_bt_ota.util;

/**
 * Byte helpers of the OTA packets; hex and int conversion hand on to the project's ByteUtil
 * (upper-case hex, "" for null; big-endian ints).
 */
public class ByteUtil {

    public static String bytesToHex(byte[] data) {
        return com.dorvafen.ysdk.device.ByteUtil.bytesToUpperHex(data);
    }

    public static int bytesToInt(byte[] data) {
        return com.dorvafen.ysdk.device.ByteUtil.bytesToInt(data);
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }
}
