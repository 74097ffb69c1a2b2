/*
 * Sends card operations as numbered sub-commands of command code "1202" through
 * HardwareCommand.sendCommand, one method per mode number. Each request starts with the mode as a
 * 4-byte little-endian int, followed by that mode's arguments. Each reply is checked for an exact
 * length. Its first 4 bytes must echo the mode, bytes 4-7 hold a status, and any data starts at
 * byte 8. Methods return -1 for an unexpected reply length and otherwise the status, where 0 means
 * success. Output arrays are filled only when the echo matches and the status is 0.
 */
package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;

/**
 * 处理CPU以及M1卡相关指令B系列
 */
public class MfulCardUtilB {

    /**
     * 开始认证(第一步)
     */
    public static int startAuthentication(byte[] data) {
        int offset;
        int len;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        // The request is only mode 8, and the returned offset 4 is the send length.
        offset = BytesUtil.intToBytesLittleEndian(8, reqData, 0);
        len = HardwareCommand.sendCommand(rspData, "1202", reqData, offset);
        // A 16-byte reply is the 8 header bytes plus 8 data bytes.
        if (len == 16) {
            len = BytesUtil.bytesToIntLittleEndian(rspData, 0);
            if (len == 8) {
                len = BytesUtil.bytesToIntLittleEndian(rspData, 4);
                if (len == 0) {
                    // Bytes 8-15 of the reply go into the caller's data array.
                    byte[] dataTemp = ByteUtil.subBytes(rspData, 8, 8);
                    BytesUtil.copyAll(data, dataTemp);
                } else {
                    return len;
                }
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData, 4);
            }
        } else {
            // Any other reply length returns -1 without reading the header.
            return -1;
        }
        // 0 is reached only after the 8 data bytes were copied.
        return 0;
    }

    /**
     * 完成块密钥验证
     */
    public static int completeAuthentication(byte[] authData, byte[] rsaData) {
        int mode = 9;
        int offset;
        int len;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, 0);
        // Mode 9 is followed by the first 16 bytes of authData, so 20 bytes are sent.
        BytesUtil.copyBytesAt(reqData, offset, authData, 0, 16);
        len = HardwareCommand.sendCommand(rspData, "1202", reqData, offset + 16);
        // As in startAuthentication, a 16-byte reply carries 8 data bytes, which are copied into
        // rsaData on status 0.
        if (len == 16) {
            len = BytesUtil.bytesToIntLittleEndian(rspData, 0);
            if (len == mode) {
                len = BytesUtil.bytesToIntLittleEndian(rspData, 4);
                if (len == 0) {
                    BytesUtil.copyAll(rsaData, ByteUtil.subBytes(rspData, 8,
                            8));
                } else {
                    return len;
                }
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData, 4);
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 复位卡
     */
    public static int open() {
        int mode = 0x01;
        int len;
        int offset = 0;
        byte[] rspData = new byte[256];
        byte[] reqData = new byte[8];
        // Only the mode is sent; the reply is the 8-byte header with no data.
        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, offset);
        len = HardwareCommand.sendCommand(rspData, "1202", reqData, offset);
        if (len == 8) {
            offset = 0;
            len = BytesUtil.bytesToIntLittleEndian(rspData, offset);
            if (len == mode) {
                offset += 4;
                len = BytesUtil.bytesToIntLittleEndian(rspData, offset);
                // Both branches return the status, so the result is bytes 4-7 whichever way this
                // goes.
                if (len == 0) {
                    return 0;
                } else {
                    return len;
                }
            } else {
                // If the echoed mode differs, the status at bytes 4-7 is still returned as is.
                return BytesUtil.bytesToIntLittleEndian(rspData, 4);
            }
        } else {
            return -1;
        }
    }

    /**
     * 获取/读取卡的数据 单次读取整个卡内容
     */
    public static int readPages(int page, byte[] rsaData) {
        int mode = 0x04;
        int offset = 0;
        int len;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, offset);
        // Mode 4 is followed by page. A 24-byte reply is 8 header bytes plus 16 data bytes.
        offset = BytesUtil.intToBytesLittleEndian(page, reqData, offset);
        len = HardwareCommand.sendCommand(rspData, "1202", reqData, offset);
        if (len == 24) {
            offset = 0;
            len = BytesUtil.bytesToIntLittleEndian(rspData, offset);
            if (len == mode) {
                offset += 4;
                len = BytesUtil.bytesToIntLittleEndian(rspData, offset);
                if (len == 0) {
                    offset += 4;
                    // On status 0, rsaData receives reply bytes 8-23; on a non-zero status nothing
                    // is copied and the status is returned.
                    byte[] dataTemp = ByteUtil.subBytes(rspData, offset, 16);
                    BytesUtil.copyAll(rsaData, dataTemp);
                } else {
                    return len;
                }
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData, 4);
            }
        } else {
            // -1 means the reply was not 24 bytes; statuses from the device are returned
            // unchanged.
            return -1;
        }
        return 0;
    }

    /**
     * 向每一个块写入写入数据，
     */
    public static int compatibleWrite(int page, byte[] data, int len) {
        int mode = 0x07;
        int offset = 0;
        int l = 0;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, offset);
        offset = BytesUtil.intToBytesLittleEndian(page, reqData, offset);
        // The layout is mode, page and len, then always 16 bytes of data, 28 bytes in all. len is
        // only passed to the device and does not size the copy.
        offset = BytesUtil.intToBytesLittleEndian(len, reqData, offset);
        BytesUtil.copyBytesAt(reqData, offset, data, 0, 16);
        l = HardwareCommand.sendCommand(rspData, "1202", reqData, offset + 16);
        // An 8-byte reply is just the header; the result is the status at bytes 4-7, and l keeps
        // it when the echo matches.
        if (l == 8) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData, offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData, offset);
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData, 4);
            }
        } else {
            return -1;
        }
        return l;
    }

    /**
     * 关闭卡
     */
    public static int close() {
        int mode = 0x02;
        int offset = 0;
        int l;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[8];
        // Mode 2 is sent alone; the reply handling is the same as in open.
        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, offset);
        l = HardwareCommand.sendCommand(rspData, "1202", reqData, offset);
        if (l == 8) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData, offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData, offset);
                if (l != 0) {
                    return l;
                } else {
                    return 0;
                }
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData, 4);
            }
        } else {
            return -1;
        }

    }

    /**
     * 页写入数据 ,选择需要写入的卡内容的页以及数据内容
     */
    public static int writePage(int page, byte[] data) {
        int mode = 0x06;
        int offset = 0;
        int l = 0;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, offset);
        offset = BytesUtil.intToBytesLittleEndian(page, reqData, offset);
        // Mode 6 and page are followed by the first 4 bytes of data, 12 bytes in all.
        BytesUtil.copyBytesAt(reqData, offset, data, 0, 4);
        l = HardwareCommand.sendCommand(rspData, "1202", reqData, offset + 4);
        if (l == 8) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData, offset);
            if (l == mode) {
                offset += 4;
                // The status read here is the method's result, 0 on success.
                l = BytesUtil.bytesToIntLittleEndian(rspData, offset);
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData, 4);
            }
        } else {
            return -1;
        }
        return l;

    }

}
