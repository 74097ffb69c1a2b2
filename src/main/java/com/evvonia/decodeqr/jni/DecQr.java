/*
 * Loads the DecQr native library at class initialization and declares its one native call.
 */
package com.evvonia.decodeqr.jni;

public class DecQr {
    static {
        System.loadLibrary("DecQr");
    }

    public static native int DK_DecDefaultParam_QRLine(byte[] image, int width, int height, byte[] output, int format);
}
