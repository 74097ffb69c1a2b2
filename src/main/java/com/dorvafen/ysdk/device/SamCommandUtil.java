package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;

/**
 * M1卡操作工具类
 */
public class SamCommandUtil {

    /**
     * M1卡指令命令
     */
    private static final String COMMAND_OPEN = "0100"; // 打开M1卡
    private static final String COMMAND_CLOSE = "0102"; // 关闭M1卡
    private static final String COMMAND_LOAD_KEY = "0106"; // 装载密钥
    private static final String COMMAND_AUTHENTICATE = "0108"; // 认证
    private static final String COMMAND_READ_DATA = "010A"; // 读取数据
    private static final String COMMAND_WRITE_DATA = "010C"; // 写入数据
    private static final String COMMAND_TRANSFER = "0112"; // 传送(Transfer)块
    private static final String COMMAND_FETCH_UID = "111A"; // 获取卡片UID

    /**
     * 打开M1卡
     */
    public static int open() {
        // The status is accepted only when the reply is exactly 4 bytes, read as a little-endian
        // int. Any other reply length gives -1.
        byte[] rspData = new byte[512];
        int len = HardwareCommand.sendCommand(rspData, COMMAND_OPEN, new byte[0], 0);
        if (len == 4) {
            return BytesUtil.bytesToIntLittleEndian(rspData, 0);
        } else {
            return -1;
        }
    }

    /**
     * 关闭M1卡
     */
    public static int close() {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[512];
        // The request buffer is allocated but sent with length 0, so no payload reaches the
        // device.
        int len = HardwareCommand.sendCommand(rspData, COMMAND_CLOSE, reqData, 0);
        if (len == 4) {
            return BytesUtil.bytesToIntLittleEndian(rspData, 0);
        } else {
            return -1;
        }
    }

    /**
     * 传送(Transfer)块
     */
    public static int transfer(int block) {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[512];
        // The payload is the block number as 4 little-endian bytes. The returned offset (4) is the
        // send length; for example, block 2 is sent as 02 00 00 00.
        int len = HardwareCommand.sendCommand(rspData, COMMAND_TRANSFER, reqData,
                BytesUtil.intToBytesLittleEndian(block, reqData, 0));
        if (len == 4) {
            return BytesUtil.bytesToIntLittleEndian(rspData, 0);
        } else {
            // Unlike open, a reply that is not 4 bytes returns the raw send result rather
            // than -1.
            return len;
        }
    }

    /**
     * 装载密钥
     */
    public static boolean loadKey(byte[] key) {
        byte[] rspData = new byte[512];
        // The whole array is sent, so a null key throws on key.length. It passes only on a
        // 4-byte reply whose first byte is 0.
        int len = HardwareCommand.sendCommand(rspData, COMMAND_LOAD_KEY, key, key.length);
        return len == 4 && rspData[0] == 0;
    }

    /**
     * keyType: 密钥类型(0x60/0x61)
     * sector: 扇区号
     */
    public static boolean authenticate(int keyType, int sector) {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[512];
        int len = 0;
        int offset = 0;
        // The payload is keyType then sector, each 4 bytes little-endian, 8 bytes in all. For
        // example, keyType=1 and sector=3 give 01 00 00 00 03 00 00 00.
        offset = BytesUtil.intToBytesLittleEndian(keyType, reqData, offset);
        offset = BytesUtil.intToBytesLittleEndian(sector, reqData, offset);
        len = HardwareCommand.sendCommand(rspData, COMMAND_AUTHENTICATE, reqData, offset);
        if (len == 4 && rspData[0] == 0)
            return true;
        else
            return false;
    }

    /**
     * 写入数据
     */
    public static int writeSamData(int flag, byte[] data, int length) {
        int bytesUsed = 0;
        int len = 0;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[512];
        // The layout is a 4-byte flag followed by length bytes of data, so 4 + length bytes are
        // sent. length must stay within 508 to fit the 512-byte request buffer.
        bytesUsed = BytesUtil.intToBytesLittleEndian(flag, reqData, bytesUsed);
        BytesUtil.copyBytesAt(reqData, bytesUsed, data, 0, length);
        len = HardwareCommand.sendCommand(rspData, COMMAND_WRITE_DATA, reqData, bytesUsed + length);
        if (len == 4) {
            return BytesUtil.bytesToIntLittleEndian(rspData, 0);
        } else {
            return len;
        }
    }

    /**
     * 读取数据
     */
    public static int readSamData(int flag, byte[] data) {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[512];
        int len = 0;
        len = HardwareCommand.sendCommand(rspData, COMMAND_READ_DATA, reqData,
                BytesUtil.intToBytesLittleEndian(flag, reqData, 0));
        // The first 4 reply bytes hold a byte count, and the payload starts at offset 4. On
        // success that count is returned, not the raw reply length, and data must hold at least
        // that many bytes.
        if (len >= 4) {
            len = BytesUtil.bytesToIntLittleEndian(rspData, 0);
            BytesUtil.copyBytesAt(data, 0, rspData, 4, len);
        }
        return len;
    }

    /**
     * 获取卡片UID
     */
    public static boolean fetchUid(byte[] uid) {
        int len = 0;
        byte[] rspData = new byte[16];
        byte[] reqData = new byte[128];
        reqData[0] = 0x01;
        // The request payload is the single byte 0x01. Any positive reply length is copied as is
        // into uid, and a null uid returns false.
        len = HardwareCommand.sendCommand(rspData, COMMAND_FETCH_UID, reqData, 1);
        if (len > 0 && uid != null) {
            BytesUtil.copyPrefix(uid, rspData, len);
            return true;
        }
        return false;
    }

    ////////////////////////////扩展项/////////////////////////////////

    /**
     * 增值
     * 
     * @param block 块号
     * @param value 增加的值
     */
    public static int increment(int block, int value) {
        int len;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[512];
        int offset = 0;
        offset = BytesUtil.intToBytesLittleEndian(block, reqData, offset);
        offset = BytesUtil.intToBytesLittleEndian(value, reqData, offset);
        // This uses the same layout as authenticate: block then value, 8 bytes, sent with command
        // code "010E".
        len = HardwareCommand.sendCommand(rspData, "010E", reqData, offset);
        if (len == 4) {
            return BytesUtil.bytesToIntLittleEndian(rspData, 0);
        } else {
            return len;
        }
    }

    /**
     * 减值
     * 
     * @param block 块号
     * @param value 减少的值
     */
    public static int decrement(int block, int value) {
        int len;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[512];
        int offset = 0;
        offset = BytesUtil.intToBytesLittleEndian(block, reqData, offset);
        offset = BytesUtil.intToBytesLittleEndian(value, reqData, offset);
        // The layout is identical to increment; only the command code differs ("0110").
        len = HardwareCommand.sendCommand(rspData, "0110", reqData, offset);
        if (len == 4) {
            return BytesUtil.bytesToIntLittleEndian(rspData, 0);
        } else {
            return len;
        }
    }

}
