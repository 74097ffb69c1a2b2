/*
 * Static byte helpers for hex rendering, big-endian int decoding and range copying.
 */
package com.dorvafen.ysdk.device;

public class ByteUtil {

    /**
     * bytes to upper hex letters
     */
    public static String bytesToUpperHex(byte[] array) {
        if (array == null)
            return "";
        StringBuilder builder = new StringBuilder();
        for (byte b : array) {
            // Masking with 0xFF gives 0..255, so negative bytes don't print as ffffffxx. Single
            // digits get a leading zero, e.g. {0x0A, 0xFF} gives "0AFF".
            String hexString = Integer.toHexString(b & 0xFF);
            if (hexString.length() == 1) {
                builder.append('0');
            }
            builder.append(hexString);
        }
        return builder.toString().toUpperCase();
    }

    /**
     * bytes to int (big-endian, at most 4 bytes)
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes.length > 4) {
            // Four bytes FF FF FF FF also give -1. Example: {0x01, 0x02} gives 0x0102 = 258, and
            // an empty array gives 0.
            return -1;
        }
        int addr = 0;
        int length = bytes.length - 1;
        for (int i = 0; i < bytes.length; i++) {
            addr |= ((bytes[i] & 0xFF) << ((length - i) << 3));
        }
        return addr;
    }

    public static byte[] subBytes(byte[] bytes,int start,int len){
        if (bytes == null) {
            return null;
        }
        if(len==0){
            return null;
        }
        // Null is also returned for len 0 and for a start outside the array.
        if(start<0||bytes.length<=start){
            return null;
        }
        if(len<0||bytes.length<start+len){
            // A negative or overlong len is clamped to the end: with length 5, start 3 and len 10,
            // two bytes are copied.
            len = bytes.length-start;
        }
        byte[] tmp = new byte[len];
        System.arraycopy(bytes,start,tmp,0,len);
        return tmp;
    }
}
