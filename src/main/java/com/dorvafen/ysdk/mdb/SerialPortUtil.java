/*
 * Keeps one process-wide UART handle in static state, so open, read, write and close all act on
 * the same port; read and write return -1 while no handle is held.
 */
package com.dorvafen.ysdk.mdb;

import dorvafen.hardware.MFManager;

/**
 * Low-level serial port utility holding a single UART handle
 */
public class SerialPortUtil {

    public static MFManager port = new MFManager();
    private static int portHandle = -1;

    public static boolean open(String device) {
        portHandle = port.openUart(device, 115200, 8, 1, 0);
        // The handle is stored before the check, and close resets it to -1.
        return portHandle > 0;
    }

    public static int read(byte[] buffer, int len) {
        if (portHandle < 0) return -1;
        return port.recvByteUart(portHandle, buffer, len);
    }

    public static int write(byte[] buffer, int len) {
        if (portHandle < 0) return -1;
        return port.sendByteUart(portHandle, buffer, len);
    }

    public static void close() {
        if (portHandle >= 0) port.closeUart(portHandle);
        portHandle = -1;
    }
}
