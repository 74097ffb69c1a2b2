/*
 * Two static native calls; pbOut must be allocated by the caller beforehand.
 */
package com.dorvafen.emv;

public class NativeClassJbig {

    private static String LOG_TAG = "lib.jbig";

    public static native int encode(byte[] pbIn, int w, int h, int d, byte[] pbOut);

    public static native int decode(byte[] pbIn, int inLen, byte[] pbOut);
}
