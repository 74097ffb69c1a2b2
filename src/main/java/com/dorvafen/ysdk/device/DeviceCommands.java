/*
 * Sends numbered commands to one hardware module through HardwareCommand.sendCommand and turns
 * each reply into an int. Every request is a little-endian buffer whose first int is the command
 * number, sometimes followed by ints and raw bytes. Only the bytes actually written are sent,
 * because the returned offset is passed as the length. The reply is read as two little-endian
 * ints: an echo of the command number, then a status code. A reply length other than exactly 8
 * gives -1, except for command 3, which accepts 8 or more and copies the payload after the header.
 */
package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;
import app.codec.ByteUtils;

public class DeviceCommands {

    /**
     * The same module identifier goes with every command in this class.
     */
    private static final String MODULE = "1208";

    /**
     * 指令 2
     * @return 0:成功
     *         -1:应答长度错误
     *         其他:设备返回码
     */
    public static int queryCode2() {
        // name receives the reply, and sendCommand's return value is treated as the number of
        // reply bytes.
        byte[] name = new byte[512];
        byte[] send = new byte[8];
        int offset = 0;
        // The returned offset counts the bytes filled, so only the 4-byte command word is sent
        // even though the buffer is 8 bytes.
        offset = BytesUtil.intToBytesLittleEndian(2, send, offset);

        int ret = HardwareCommand.sendCommand(name,MODULE, send, offset);
        // Example: a reply whose words are 2 and 0 gives 0, and one whose words are 2 and 5 gives
        // 5. An echo other than 2 is not reported on its own; the status word is returned as it
        // stands.
        if( ret == 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(name, 0);
            int ret2 = BytesUtil.bytesToIntLittleEndian(name, 4);
            if(ret1 == 2 &&   ret2 == 0) {
                return 0;
            }else{
                return BytesUtil.bytesToIntLittleEndian(name,4);
            }

        }
        return -1;
    }

    /**
     * 指令 8
     * @return 设备返回码
     *         -1:应答长度错误
     *         -2:应答指令号不符
     */
    public static int queryCode8() {
        byte[] name = new byte[512];
        byte[] send = new byte[64];
        int offset = 0;
        offset = BytesUtil.intToBytesLittleEndian(8, send, offset);

        int ret=HardwareCommand.sendCommand(name,MODULE, send, offset);
        if( ret == 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(name, 0);
            // Unlike commands 1, 2, 5 and 7, a wrong echo here gives -2. Otherwise the status word
            // is returned as is, including 0.
            if(ret1 == 8) {
                return BytesUtil.bytesToIntLittleEndian(name,4);
            }else{
                return -2;
            }
        }
        return -1;
    }

    /**
     * 指令 6
     * @return 设备返回码
     *         -1:应答长度错误
     *         -2:应答指令号不符
     */
    public static int queryCode6() {
        byte[] name = new byte[512];
        byte[] send = new byte[64];
        int offset = 0;

        offset = BytesUtil.intToBytesLittleEndian(6, send, offset);

        int ret=HardwareCommand.sendCommand(name,MODULE, send, offset);
        if( ret == 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(name, 0);
            // Same reply handling as command 8: a wrong echo gives -2, otherwise the status word
            // is returned.
            if(ret1 == 6) {
                return BytesUtil.bytesToIntLittleEndian(name,4);
            }else{
                return -2;
            }
        }
        return -1;
    }

    /**
     * 指令 1
     * @return 0:成功
     *         -1:应答长度错误
     *         其他:设备返回码
     */
    public static int queryCode1() {
        // This command uses a 256-byte reply buffer, but an 8-byte reply is still the only
        // accepted length.
        byte[] name = new byte[256];
        byte[] send = new byte[8];
        int offset = 0;
        offset = BytesUtil.intToBytesLittleEndian(1, send, offset);

        int ret=HardwareCommand.sendCommand(name, MODULE, send, offset);
        if( ret == 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(name, 0);
            int ret2 = BytesUtil.bytesToIntLittleEndian(name, 4);
            if(ret1 == 1 &&   ret2 == 0) {
                return 0;
            }else{
                return BytesUtil.bytesToIntLittleEndian(name,4);
            }
        }
        return -1;
    }

    /**
     * 指令 3，应答中第 8 字节之后的数据复制到 dataIn
     * @return 设备返回码，-1:应答长度错误
     */
    public static int writeFrame(int position, int length, byte[] dataIn) {
        byte[] name = new byte[512];

        byte[] send = new byte[64];
        int offset = 0;
        // The request is 12 bytes: command 3, then position, then length.
        offset = BytesUtil.intToBytesLittleEndian(3, send, offset);
        offset = BytesUtil.intToBytesLittleEndian(position, send, offset);
        offset = BytesUtil.intToBytesLittleEndian(length, send, offset);

        int ret= HardwareCommand.sendCommand(name,MODULE, send, offset);
        // Any reply of at least 8 bytes is accepted, because this command returns data after the
        // 8-byte header.
        if( ret >= 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(name, 0);
            int ret2 = BytesUtil.bytesToIntLittleEndian(name, 4);
            // The payload is copied only when the echo is 3 and the status is non-negative. The
            // third argument, ret-8, is the payload size, so a 40-byte reply gives 32 bytes.
            if(ret1 == 3 && ret2 >=0) {
                BytesUtil.copyAll(dataIn,ByteUtils.copyOfRange(name, 8, ret-8));
            }
            // The status is returned whether or not any data was copied, so callers must check it
            // before they read dataIn.
            return BytesUtil.bytesToIntLittleEndian(name,4);
        }
        return -1;
    }

    /**
     * 指令 7
     * @return 0:成功
     *         -1:应答长度错误
     *         其他:设备返回码
     */
    public static int queryCode7(int mode) {
        byte[] response = new byte[512];
        byte[] send = new byte[64];
        int offset = 0;

        offset = BytesUtil.intToBytesLittleEndian(7, send, offset);
        // The request is 8 bytes: command 7 followed by mode.
        offset = BytesUtil.intToBytesLittleEndian(mode, send, offset);

        int ret=HardwareCommand.sendCommand(response,MODULE, send, offset);
        if( ret == 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(response, 0);
            int ret2 = BytesUtil.bytesToIntLittleEndian(response, 4);
            if(ret1 == 7 &&   ret2 == 0) {
                return 0;
            }else{
                return BytesUtil.bytesToIntLittleEndian(response,4);
            }
        }
        return -1;
    }

    /**
     * 指令 5
     * @return 0:成功
     *         -1:应答长度错误
     *         其他:设备返回码
     */
    public static int queryCode5(int mode) {
        byte[] response = new byte[512];
        byte[] send = new byte[64];
        int offset = 0;
        offset = BytesUtil.intToBytesLittleEndian(5, send, offset);
        // The request is 8 bytes: command 5 followed by mode, with the same reply rules as command
        // 7.
        offset = BytesUtil.intToBytesLittleEndian(mode, send, offset);

        int ret=HardwareCommand.sendCommand(response,MODULE, send, offset);
        if( ret == 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(response, 0);
            int ret2 = BytesUtil.bytesToIntLittleEndian(response, 4);
            if(ret1 == 5 &&   ret2 == 0) {
                return 0;
            }else{
                return BytesUtil.bytesToIntLittleEndian(response,4);
            }
        }
        return -1;
    }

    /**
     * 指令 4，附带 keyLen 字节的 keyData
     * @return 0:成功
     *         -1:应答长度错误
     *         其他:设备返回码
     */
    public static int writeCode4(int mode, int keyLen, byte[] keyData) {
        byte[] response = new byte[512];
        byte[] send = new byte[64];
        int offset = 0;

        offset = BytesUtil.intToBytesLittleEndian(4, send, offset);
        offset = BytesUtil.intToBytesLittleEndian(mode, send, offset);
        offset = BytesUtil.intToBytesLittleEndian(keyLen, send, offset);

        // keyLen bytes of keyData follow the 12-byte header, so the 64-byte buffer has room for at
        // most 52 key bytes, and keyData must hold at least keyLen bytes.
        BytesUtil.copyBytesAt(send, offset, keyData, 0, keyLen);

        // The send length adds the key bytes to the header, so keyLen 16 sends 28 bytes.
        int ret=HardwareCommand.sendCommand(response,MODULE, send, offset + keyLen);
        if( ret == 8 ) {
            int ret1 = BytesUtil.bytesToIntLittleEndian(response, 0);
            int ret2 = BytesUtil.bytesToIntLittleEndian(response, 4);
            if(ret1 == 4 &&   ret2 == 0) {
                return 0;
            }else{
                return BytesUtil.bytesToIntLittleEndian(response,4);
            }
        }
        return -1;
    }
}
