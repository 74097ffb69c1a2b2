/*
 * Sends card operations as numbered sub-commands of command code "1204" through
 * HardwareCommand.sendCommand. Every request begins with the mode as a 4-byte little-endian int
 * followed by its arguments, and every reply must have the exact length the mode expects. In a
 * reply, bytes 0-3 echo the mode, bytes 4-7 are a status and any data follows from byte 8. Each
 * method returns -1 on a wrong reply length and otherwise the status, 0 meaning success. It fills
 * its output array only when the echo matches and the status is 0.
 */
package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;

//处理CPU以及M1卡相关指令c
public class MfulCardUtilC {
    /**
     * 复位卡
     */
    public static int open() {
        // 复位卡指令读取
        int mode = 0x01;
        int len;
        int offset = 0;
        byte[] rspData = new byte[256];
        byte[] reqData = new byte[8];
        // The request is only the 4-byte mode; the reply is the 8-byte header with no data.
        offset = BytesUtil.intToBytesLittleEndian(mode,
                reqData,
                offset);
        // The send length is 4, the offset returned after writing the mode.
        len = HardwareCommand.sendCommand(rspData,
                "1204",
                reqData,
                offset);

        if (len == 8) {
            offset = 0;
            len = BytesUtil.bytesToIntLittleEndian(rspData,
                    offset);
            if (len == mode) {
                offset += 4;
                len = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
                // Either branch returns the status, so a non-zero value comes back unchanged.
                if (len == 0) {
                    return 0;
                } else {
                    return len;
                }
            } else {
                // A mismatched echo still returns bytes 4-7 as the status.
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            }
        } else {
            return -1;
        }
    }

    /**
     * 向每一个块写入写入数据，ev1卡写入块内的计数 ，不能用读取-增 否则失败
     */
    public static int compatibleWrite(int page, byte[] data, int len) {
        int mode = 0x07;
        int offset = 0;
        int l = 0;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode,
                reqData,
                offset);
        offset = BytesUtil.intToBytesLittleEndian(page,
                reqData,
                offset);
        offset = BytesUtil.intToBytesLittleEndian(len,
                reqData,
                offset);
        // The layout is mode, page and len, then always 16 bytes of data, 28 bytes in all. len
        // goes to the device and does not size the copy.
        BytesUtil.copyBytesAt(reqData,
                offset,
                data,
                0,
                16);
        // The send length is offset + 16, that is 12 header bytes plus 16 data bytes.
        l = HardwareCommand.sendCommand(rspData,
                "1204",
                reqData,
                offset + 16);
        // The reply is header only; l ends up as the status at bytes 4-7 on both paths.
        if (l == 8) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData,
                    offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            }
        } else {
            // A reply longer or shorter than 8 bytes returns -1.
            return -1;
        }
        return l;
    }

    /**
     * 读扇区内容指令 pg表示扇区内容起始块，pNo 表示读取的扇区的 块数 ，data 数据
     */
    public static int fastReadPages(int pg, int pNo,
                                    byte[] data) {
        int mode = 0x05;
        int offset = 0;
        int l;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        // The request is mode, pg and pNo, each a 4-byte little-endian int, 12 bytes in all.
        offset = BytesUtil.intToBytesLittleEndian(mode,
                reqData,
                offset);
        offset = BytesUtil.intToBytesLittleEndian(pg,
                reqData,
                offset);
        // pNo goes to the device as the page count, and the expected reply size depends on it.
        offset = BytesUtil.intToBytesLittleEndian(pNo,
                reqData,
                offset);
        l = HardwareCommand.sendCommand(rspData,
                "1204",
                reqData,
                offset);
        // Each page is 4 bytes, so pNo = 4 expects 4*4+8 = 24 bytes, of which 16 are data.
        if (l == pNo * 4 + 8) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData,
                    offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
                // A non-zero status skips the copy but still falls through to return it.
                if (l == 0) {
                    offset += 4;
                    // On status 0, the pNo*4 data bytes after the header are copied into data.
                    byte[] dataTemp = ByteUtil.subBytes(rspData,
                            offset,
                            pNo * 4);
                    BytesUtil.copyAll(data,
                            dataTemp);
                }
                // offset was moved past the status, so it is reset to 4 to return the status
                // itself.
                offset = 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
                return l;
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            }
        } else {
            return -1;
        }
    }

    /**
     * 密码验证
     */
    public static int authenticate(byte[] key, byte[] pack) {
        byte[] rspData = new byte[512];
        // dataBkup is the request buffer; 64 bytes leaves room for the mode and the 4-byte key.
        byte[] dataBkup = new byte[64];
        int offset;
        int l = 0x0A;

        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        // Mode 0x0A is followed by 4 bytes of key. A 10-byte reply gives 2 bytes into pack.
        BytesUtil.copyBytesAt(dataBkup, offset, key, 0, 4);

        offset = HardwareCommand.sendCommand(rspData, "1204", dataBkup, offset + 4);
        if (offset == 10) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                // pack gets reply bytes 8-9 only when the echo matches and the status is 0.
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 2);
                    BytesUtil.copyAll(pack, value1);
                }
            }
            // The status is returned even when the echoed mode differs, and pack is left untouched
            // then.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 is kept for a reply that is not 10 bytes long.
        return -1;
    }

    /**
     * 关闭卡
     */
    public static int close() {
        int mode = 0x02;
        int offset = 0;
        int l;
        byte[] rspData = new byte[512];
        // Mode 2 is sent alone and the reply is handled as in open.
        byte[] reqData = new byte[8];
        offset = BytesUtil.intToBytesLittleEndian(mode,
                reqData,
                offset);
        l = HardwareCommand.sendCommand(rspData,
                "1204",
                reqData,
                offset);
        if (l == 8) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData,
                    offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
                if (l != 0) {
                    return l;
                } else {
                    return 0;
                }

            } else {
                // If the echo differs, the status at bytes 4-7 is returned anyway.
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            }
        } else {
            return -1;
        }

    }

    /**
     * 页写入数据 ,选择需要写入的卡内容的页以及数据内容
     */
    public static int writePage(int pg, byte[] data) {
        int mode = 0x06;
        int offset = 0;
        int l = 0;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode,
                reqData,
                offset);

        offset = BytesUtil.intToBytesLittleEndian(pg,
                reqData,
                offset);

        // Only the first 4 bytes of data are sent after mode and pg, making a 12-byte request.
        BytesUtil.copyBytesAt(reqData,
                offset,
                data,
                0,
                4);
        l = HardwareCommand.sendCommand(rspData,
                "1204",
                reqData,
                offset + 4);
        // The reply is the 8-byte header; the status at bytes 4-7 becomes the result.
        if (l == 8) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData,
                    offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            }
        } else {
            return -1;
        }
        return l;

    }

    /**
     * 获取版本信息
     */
    public static int getVersion(byte[] data) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[8];
        int offset;
        int l = 0x03;

        // Mode 3 is sent with no arguments, 4 bytes in all.
        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        offset = HardwareCommand.sendCommand(rspData, "1204", dataBkup, offset);
        // A 16-byte reply is the header plus 8 version bytes, which are copied into data on status
        // 0.
        if (offset == 16) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 8);
                    BytesUtil.copyAll(data, value1);

                }
            }
            // The status is returned whether or not data was filled.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 means the reply was not 16 bytes.
        return -1;
    }

    /**
     * 读扇区内容指令 pg表示所读扇区的起始块号
     */
    public static int readPages(int pg, byte[] rsaValue) {
        int mode = 0x04;
        int offset = 0;
        int l;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode,
                reqData,
                offset);
        offset = BytesUtil.intToBytesLittleEndian(pg,
                reqData,
                offset);
        // The request is mode 4 and pg, 8 bytes.
        l = HardwareCommand.sendCommand(rspData,
                "1204",
                reqData,
                offset);
        // 24 bytes is the 8-byte header plus 16 data bytes.
        if (l == 24) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData,
                    offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
                if (l == 0) {
                    offset += 4;
                    byte[] dataTemp = ByteUtil.subBytes(rspData,
                            offset,
                            16);
                    BytesUtil.copyAll(rsaValue,
                            dataTemp);
                }
                // Both branches return the same status; only the copy depends on it being 0.
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            }
        } else {
            // A reply other than 24 bytes returns -1 before any parsing.
            return -1;
        }

    }

    /**
     * UID查询计数器 pk 需要查询指定  int pk
     */
    public static int readCount(int pk, byte[] data) {
        int mode = 0x08;
        int offset = 0;
        int l;
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        offset = BytesUtil.intToBytesLittleEndian(mode,
                reqData,
                offset);
        // pk is sent as a 4-byte int after the mode, 8 bytes in all.
        offset = BytesUtil.intToBytesLittleEndian(pk,
                reqData,
                offset);
        // The send length is the 8 bytes written so far.
        l = HardwareCommand.sendCommand(rspData,
                "1204",
                reqData,
                offset);
        // A 12-byte reply carries 4 data bytes, which are copied into data on status 0.
        if (l == 12) {
            offset = 0;
            l = BytesUtil.bytesToIntLittleEndian(rspData,
                    offset);
            if (l == mode) {
                offset += 4;
                l = BytesUtil.bytesToIntLittleEndian(rspData,
                        offset);
                if (l == 0) {
                    offset += 4;
                    byte[] dataTemp = ByteUtil.subBytes(rspData,
                            offset,
                            4);
                    BytesUtil.copyAll(data,
                            dataTemp);
                }
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            } else {
                return BytesUtil.bytesToIntLittleEndian(rspData,
                        4);
            }
        } else {
            // -1 means the reply was not 12 bytes.
            return -1;
        }
    }

    /**
     * UID读取签名
     */
    public static int readSignature(byte[] signature) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[64];
        int offset;
        int l = 0x0B;

        // Mode 0x0B is sent alone; no arguments follow.
        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        offset = HardwareCommand.sendCommand(rspData, "1204", dataBkup, offset);
        // 40 bytes is the 8-byte header plus 32 signature bytes.
        if (offset == 40) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    // The 32 bytes after the header go into signature only on status 0.
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 32);
                    BytesUtil.copyAll(signature, value1);
                }
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 means the reply was not 40 bytes; device statuses are passed through.
        return -1;
    }

}
