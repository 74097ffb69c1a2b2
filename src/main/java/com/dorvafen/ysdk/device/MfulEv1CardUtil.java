/*
 * Sends card operations as numbered sub-commands of command code "1200" through
 * HardwareCommand.sendCommand. Each request is a 4-byte little-endian mode followed by that mode's
 * arguments. Each reply must have an exact length, echo the mode in bytes 0-3, carry a status in
 * bytes 4-7 and hold any data from byte 8. Methods return -1 for a wrong reply length and
 * otherwise the status, 0 meaning success. They copy data to the caller's array only when the echo
 * matches and the status is 0. getVersion, readCount, readPages and fastReadPages also log the
 * filled array as hex.
 */
package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;

/**
 * 处理CPU以及M1卡相关指令E系列
 */
public class MfulEv1CardUtil {

    /**
     * 密码验证
     */
    public static int authenticate(byte[] key, byte[] value) {
        byte[] rspData = new byte[512];
        // dataBkup is the request buffer; the 512-byte rspData holds the reply.
        byte[] dataBkup = new byte[64];
        int offset;
        int l = 0x0A;

        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        // Mode 0x0A is followed by the first 4 bytes of key, so 8 bytes are sent.
        BytesUtil.copyBytesAt(dataBkup, offset, key, 0, 0x04);
        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset + 0x04);
        // A 10-byte reply is the header plus 2 bytes, which go into value on status 0.
        if (offset == 10) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 0x02);
                    BytesUtil.copyAll(value, value1);
                }
            }
            // The status is returned even if the echo differs, and value is then left unchanged.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 is kept for any reply that is not 10 bytes.
        return -1;
    }

    /**
     * 获取版本信息
     */
    public static int getVersion(byte[] value) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[8];
        int offset;
        int l = 0x03;

        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        // Mode 3 is sent alone, 4 bytes.
        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset);
        // 16 bytes is the header plus 8 version bytes.
        if (offset == 16) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == 0) {
                    // The data is taken from the fixed offset 8, the same place offset would point
                    // to after the status.
                    byte[] value1 = ByteUtil.subBytes(rspData, 8, 8);
                    BytesUtil.copyAll(value, value1);
                    // The log shows the whole value array, not only the 8 bytes just copied.
                    LogUtil.logWarn("MFULEv1CardUtil", "mful ev1 card version:" + ByteUtil.bytesToUpperHex(value));
                }
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);

        }
        // -1 means the reply was not 16 bytes.
        return -1;
    }

    /**
     * 计数器加值
     */
    public static int increaseCount(byte[] counterAndIncrement, byte[] data) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[64];
        int offset;
        int l = 0x09;

        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        // Mode 9 is followed by the 4 bytes of counterAndIncrement. A 12-byte reply gives 4 bytes
        // into data.
        BytesUtil.copyBytesAt(dataBkup, offset, counterAndIncrement, 0, 0x04);

        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset + 0x04);
        if (offset == 12) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 0x04);
                    BytesUtil.copyAll(data, value1);
                }
            }
            // The status is returned even when the echo does not match.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);

        }
        // -1 means the reply was not 12 bytes.
        return -1;
    }

    /**
     * UID查询计数器
     */
    public static int readCount(int pk, byte[] data) {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        int offset;
        int mode = 0x08;

        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, 0);
        // pk follows the mode, 8 bytes in all.
        offset = BytesUtil.intToBytesLittleEndian(pk, reqData, offset);
        offset = HardwareCommand.sendCommand(rspData, "1200", reqData, offset);
        // A 12-byte reply carries 4 data bytes after the header.
        if (offset == 12) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == mode) {
                offset += 4;
                // 卡返回码
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 0x04);
                    BytesUtil.copyAll(data, value1);
                    // Logging happens only after a successful copy.
                    LogUtil.logWarn("MFULEv1CardUtil", "mful ev1 read count:" + ByteUtil.bytesToUpperHex(data));
                }
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 means the reply was not 12 bytes.
        return -1;
    }

    /**
     * 读扇区内容指令 pg表示所读的起始页
     */
    public static int readPages(int pg, byte[] value) {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        int offset;
        int mode = 0x04;

        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, 0);
        // The request is mode 4 and pg, 8 bytes.
        offset = BytesUtil.intToBytesLittleEndian(pg, reqData, offset);
        offset = HardwareCommand.sendCommand(rspData, "1200", reqData, offset);
        // 24 bytes is the header plus 16 data bytes, which are copied into value on status 0.
        if (offset == 24) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == mode) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 0x10);
                    BytesUtil.copyAll(value, value1);
                    LogUtil.logWarn("MFULEv1CardUtil", "mful ev1 card read:" + ByteUtil.bytesToUpperHex(value));
                }
            }
            // The status is returned whether or not value was filled.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 means the reply was not 24 bytes.
        return -1;
    }

    /**
     * 复位卡
     */
    public static int open() {
        // 复位卡指令读取
        byte[] rspData = new byte[256];
        byte[] reqData = new byte[8];
        int offset;
        int mode = 0x01;

        // Only the mode is sent; the reply is the 8-byte header.
        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, 0);
        offset = HardwareCommand.sendCommand(rspData, "1200", reqData, offset);
        if (offset == 8) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == mode) {
                offset += 4;
                // offset is reused to hold the status. Zero returns 0, and any other value falls
                // through to the return below, which reads the same status again.
                offset = BytesUtil.bytesToIntLittleEndian(rspData, offset);
                if (offset == 0) {
                    return 0;
                }
            }
            // A mismatched echo also returns the status at bytes 4-7.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        } else {
            // -1 means the reply was not 8 bytes.
            return -1;
        }
    }

    /**
     * 向每一个块写入写入数据，ev1卡写入块内的计数 ，不能用读取-增 否则失败
     */
    public static int compatibleWrite(int block, byte[] value, int key) {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        int offset;
        int mode = 0x07;

        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, 0);
        offset = BytesUtil.intToBytesLittleEndian(block, reqData, offset);
        // The layout is mode, block and key, then always 16 bytes of value, 28 bytes in all. The
        // result is the status in bytes 4-7.
        offset = BytesUtil.intToBytesLittleEndian(key, reqData, offset);
        BytesUtil.copyBytesAt(reqData, offset, value, 0, 16);

        offset = HardwareCommand.sendCommand(rspData, "1200", reqData, offset + 16);
        if (offset == 8) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == mode) {
                offset += 4;
                return BytesUtil.bytesToIntLittleEndian(rspData, offset);
            }
            // If the echo differs, bytes 4-7 are still returned as the status.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 for any reply that is not the 8-byte header.
        return -1;
    }

    /**
     * 向指定寄存器写入写入数据，选择需要写入的卡内容的页以及数据内容
     */
    public static int writePage(int pg, byte[] value) {
        byte[] rspData = new byte[512];
        byte[] reqData = new byte[64];
        int offset;
        int mode = 0x06;

        offset = BytesUtil.intToBytesLittleEndian(mode, reqData, 0);
        offset = BytesUtil.intToBytesLittleEndian(pg, reqData, offset);
        // Only the first 4 bytes of value follow mode and pg, 12 bytes in all.
        BytesUtil.copyBytesAt(reqData, offset, value, 0, 4);

        offset = HardwareCommand.sendCommand(rspData, "1200", reqData, offset + 4);
        // The reply is the 8-byte header; both paths return the status at bytes 4-7.
        if (offset == 8) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == mode) {
                offset += 4;
                return BytesUtil.bytesToIntLittleEndian(rspData, offset);
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        return -1;
    }

    /**
     * 读扇区内容指令 page表示所读扇区的起始块号 expectedResplen表示页数
     */
    public static int fastReadPages(int page, int expectedResplen, byte[] value) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[64];
        int offset;
        int mode = 0x05;
        offset = BytesUtil.intToBytesLittleEndian(mode, dataBkup, 0);
        offset = BytesUtil.intToBytesLittleEndian(page, dataBkup, offset);
        // expectedResplen is sent as the page count, and each page is 4 bytes of reply.
        offset = BytesUtil.intToBytesLittleEndian(expectedResplen, dataBkup, offset);
        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset);
        // For expectedResplen = 4 the reply must be 4*4+8 = 24 bytes, of which 16 are data.
        if (offset == expectedResplen * 4 + 8) {

            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == mode) {
                offset += 4;
                // Flg == 0 正确执行
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, expectedResplen * 4);
                    BytesUtil.copyAll(value, value1);
                    // The log shows the whole value array after the copy.
                    LogUtil.logWarn("MFULEv1CardUtil", "mful ev1 card fast read:" + ByteUtil.bytesToUpperHex(value));
                }
            }
            // The status is returned whether or not value was filled.
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 covers any reply whose length differs from expectedResplen*4+8.
        return -1;
    }

    /**
     * VCSL指令
     */
    public static int vcsl(byte[] key, byte[] rnd, byte[] value) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[64];
        int offset;
        int l = 0x0D;
        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        // Mode 0x0D is followed by 16 key bytes, then 4 bytes of rnd, 24 bytes in all. A 9-byte
        // reply yields a single data byte.
        BytesUtil.copyBytesAt(dataBkup, offset, key, 0, 0x10);
        // offset is not changed by the copy, so it is advanced by the 16 key bytes; rnd then
        // starts at byte 20.
        offset += 0x10;
        BytesUtil.copyBytesAt(dataBkup, offset, rnd, 0, 0x04);
        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset + 0x04);
        // On status 0 with a matching echo, reply byte 8 goes into value.
        if (offset == 9) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 0x01);
                    BytesUtil.copyAll(value, value1);
                }
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 means the reply was not 9 bytes.
        return -1;
    }

    /**
     * 检查计数器防撕裂标志
     */
    public static int checkTearing(int index, byte[] data) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[64];
        int offset;
        int mode = 0x0C;

        offset = BytesUtil.intToBytesLittleEndian(mode, dataBkup, 0);
        // index follows the mode, 8 bytes in all.
        offset = BytesUtil.intToBytesLittleEndian(index, dataBkup, offset);
        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset);
        // A 9-byte reply is the header plus one byte, which is copied into data on status 0.
        if (offset == 9) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == mode) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 0x01);
                    BytesUtil.copyAll(data, value1);
                }
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 means the reply was not 9 bytes.
        return -1;
    }

    /**
     * 关闭卡
     */
    public static int close() {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[8];
        int offset;
        int l = 0x02;

        // Mode 2 is sent alone; the reply is the 8-byte header.
        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset);
        if (offset == 8) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                // With a matching echo, the status at bytes 4-7 is the result; a mismatch returns
                // the same bytes below.
                return BytesUtil.bytesToIntLittleEndian(rspData, offset);
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        return -1;
    }

    /**
     * UID读取签名
     */
    public static int readSignature(byte[] signature) {
        byte[] rspData = new byte[512];
        byte[] dataBkup = new byte[64];
        int offset;
        int l = 0x0B;

        // Mode 0x0B is sent alone.
        offset = BytesUtil.intToBytesLittleEndian(l, dataBkup, 0);
        offset = HardwareCommand.sendCommand(rspData, "1200", dataBkup, offset);
        // 40 bytes is the header plus 32 signature bytes, which are copied on status 0.
        if (offset == 40) {
            offset = 0;
            if (BytesUtil.bytesToIntLittleEndian(rspData, offset) == l) {
                offset += 4;
                if (0x00 == BytesUtil.bytesToIntLittleEndian(rspData, offset)) {
                    offset += 4;
                    byte[] value1 = ByteUtil.subBytes(rspData, offset, 0x20);
                    BytesUtil.copyAll(signature, value1);
                }
            }
            return BytesUtil.bytesToIntLittleEndian(rspData, 4);
        }
        // -1 means the reply was not 40 bytes.
        return -1;
    }

}
