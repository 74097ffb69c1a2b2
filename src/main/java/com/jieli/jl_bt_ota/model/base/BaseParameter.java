/*
 * Base for command parameters that serialises itself as an optional one-byte extended opcode
 * followed by raw data bytes.
 */
package com.jieli.jl_bt_ota.model.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 每一条命令参数的基类
 */
public class BaseParameter {
    // 数据内容
    private byte[] data;
    // 扩展CMD
    private int xmOpCode = -1;

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BaseParameter setData(byte[] data) {
        this.data = data;
        return this;
    }

    public BaseParameter setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    /**
     * Builds the wire form with the extended opcode byte first, then data; for example, xmOpCode
     * 0x05 with data {0x01,0x02} gives {0x05,0x01,0x02}, while the default -1 writes no prefix, so
     * null or empty data then yields an empty array.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (xmOpCode != -1) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so an opcode above 255
            // is truncated to one byte.
            baos.write(xmOpCode);
        }
        byte[] data = this.data;
        if (data != null && data.length > 0) {
            // The catch exists only because write(byte[]) is declared to throw IOException; a
            // ByteArrayOutputStream does not raise it.
            try {
                baos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos.toByteArray();
    }

    @Override
    public String toString() {
        return "BaseParameter{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
