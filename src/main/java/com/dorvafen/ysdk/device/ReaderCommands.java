/*
 * Builds little-endian payloads for HardwareCommand.sendCommand and decodes replies whose first
 * four bytes are a little-endian status. Single-value commands require exactly a four-byte reply
 * and return its status, otherwise -1. The data commands prefix the payload with its length and
 * accept a reply of at least eight bytes laid out as status, data length, then data.
 */
package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;

public class ReaderCommands {

    public static int felicaPowerOff() {
        byte[] data = new byte[8];
        byte[] cmdData = new byte[512];

        // The return is the offset just past the written int, so starting from 0 it also serves as
        // the payload length of 4.
        int len = BytesUtil.intToBytesLittleEndian(0, data, 0);
        // A device status of -1 cannot be told apart from a reply of the wrong length.
        if (HardwareCommand.sendCommand(cmdData, "0116", data, len) == 4)
            return BytesUtil.bytesToIntLittleEndian(cmdData, 0);

        return -1;
    }

    public static byte[] sendAndReceiveData(byte[] in, int nlen) {
        byte[] out = new byte[512];
        byte[] indata = new byte[512];

        // Payload is the 4-byte length followed by nlen bytes of in, so nlen must be at most 508
        // to fit the 512-byte buffer.
        int len = BytesUtil.intToBytesLittleEndian(nlen, indata, 0);
        BytesUtil.copyBytesAt(indata, len, in, 0, nlen);

        // A reply of 00000000 03000000 AABBCC yields the 3-byte array AABBCC. A non-zero status or
        // zero data length returns null.
        if (HardwareCommand.sendCommand(out, "0118", indata, len + nlen) >= 8) {
            int ret = BytesUtil.bytesToIntLittleEndian(out, 0);
            int buffLen = BytesUtil.bytesToIntLittleEndian(out, 4);

            if (ret == 0 && buffLen > 0) {
                byte[] respData = new byte[buffLen];
                BytesUtil.copyBytesAt(respData, 0, out, 8, buffLen);
                return respData;
            }
        }
        return null;
    }

    public static byte[] sendAndReceiveWithIv(byte[] in, int nlen, int iv) {
        byte[] out = new byte[512];
        byte[] indata = new byte[512];

        int len = BytesUtil.intToBytesLittleEndian(nlen, indata, 0);
        BytesUtil.copyBytesAt(indata, len, in, 0, nlen);

        // The iv goes after the data as another little-endian int. Its returned offset, 4 + nlen +
        // 4, becomes the send length, so nlen may be at most 504.
        if (HardwareCommand.sendCommand(out, "0118", indata, BytesUtil.intToBytesLittleEndian(iv, indata, len + nlen)) >= 8) {
            int ret = BytesUtil.bytesToIntLittleEndian(out, 0);
            int buffLen = BytesUtil.bytesToIntLittleEndian(out, 4);

            if (ret == 0 && buffLen > 0) {
                byte[] respData = new byte[buffLen];
                BytesUtil.copyBytesAt(respData, 0, out, 8, buffLen);
                return respData;
            }
        }

        return null;
    }

    public static int sendFiveParams(int param1, int param2, int param3, int param4, int param5) {

        byte[] out = new byte[48];
        byte[] indata = new byte[20];

        // The five ints fill the 20-byte buffer exactly, and newOffset ends at 20.
        int newOffset = BytesUtil.intToBytesLittleEndian(param1, indata, 0);
        newOffset = BytesUtil.intToBytesLittleEndian(param2, indata, newOffset);
        newOffset = BytesUtil.intToBytesLittleEndian(param3, indata, newOffset);
        newOffset = BytesUtil.intToBytesLittleEndian(param4, indata, newOffset);
        newOffset = BytesUtil.intToBytesLittleEndian(param5, indata, newOffset);

        if (HardwareCommand.sendCommand(out, "0074", indata, newOffset) == 4) {
            return BytesUtil.bytesToIntLittleEndian(out, 0);
        }

        return -1;
    }

    /**
     * Same command as felicaPowerOff, with argument 1.
     */
    public static int felicaPowerOn() {
        byte[] data = new byte[8];
        byte[] cmdData = new byte[512];

        int len = BytesUtil.intToBytesLittleEndian(1, data, 0);
        if (HardwareCommand.sendCommand(cmdData, "0116", data, len) == 4)
            return BytesUtil.bytesToIntLittleEndian(cmdData, 0);
        return -1;
    }

    public static int setRfStrength(int strength) {
        byte[] data = new byte[8];
        byte[] cmdData = new byte[512];

        // Strength is sent as one little-endian int and the reply status is returned.
        int len = BytesUtil.intToBytesLittleEndian(strength, data, 0);
        if (HardwareCommand.sendCommand(cmdData, "007A", data, len) == 4)
            return BytesUtil.bytesToIntLittleEndian(cmdData, 0);
        return -1;
    }
}
