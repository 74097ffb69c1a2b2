/*
 * Mutable holder for one decoded protocol packet: frame type, response flag, opcode, status,
 * parameter length and bytes, sequence number and extended opcode. The parsers in this document
 * read it only through the getters: they select themselves by getOpCode(), branch on getType() and
 * getHasResponse(), and copy the sequence number and status onto the command they return. Setters
 * return this so a packet can be filled in one chain.
 */
package com.jieli.jl_bt_ota.model.base;

import com.jieli.jl_bt_ota.util.ByteUtil;

/**
 * 数据包基类
 */
public class BasePacket {
    //数据包类型
    private int type;
    //是否有响应 0: 无， 1: 有
    private int hasResponse;
    //保留位
    private int unused;
    //操作码
    private int opCode;
    //状态
    private int status;
    //参数长度
    private int paramLen;
    //参数数据
    private byte[] paramData;
    //操作码标识
    private int opCodeSn = -1;
    //附加标识或者扩展命令号
    private int xmOpCode;

    /**
     * The parsers here act on the value 1: the extended parser turns it into command type 2, and
     * the status parser picks RawDataCommand for anything but 0.
     */
    public int getHasResponse() {
        return hasResponse;
    }

    public int getOpCode() {
        return opCode;
    }

    /**
     * Returns -1 until setOpCodeSn is called, because the field starts at -1 rather than 0.
     */
    public int getOpCodeSn() {
        return opCodeSn;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public int getParamLen() {
        return paramLen;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Parsers in this document treat 1 as an outgoing command and every other value as a reply.
     */
    public int getType() {
        return type;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BasePacket setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
        return this;
    }

    public BasePacket setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public BasePacket setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    /**
     * Stores the array reference as given; paramLen is set on its own and is not derived from this
     * array, so nothing here keeps the two in step.
     */
    public BasePacket setParamData(byte[] paramData) {
        this.paramData = paramData;
        return this;
    }

    public BasePacket setParamLen(int paramLen) {
        this.paramLen = paramLen;
        return this;
    }

    public BasePacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public BasePacket setType(int type) {
        this.type = type;
        return this;
    }

    public BasePacket setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    @Override
    public String toString() {
        // paramData is rendered as hex through ByteUtil, while the other fields print as plain
        // integers.
        return "BasePacket{" +
                "type=" + type +
                ", hasResponse=" + hasResponse +
                ", unused=" + unused +
                ", opCode=" + opCode +
                ", paramLen=" + paramLen +
                ", status=" + status +
                ", opCodeSn=" + opCodeSn +
                ", xmOpCode=" + xmOpCode +
                ", paramData=" + ByteUtil.bytesToHex(paramData) +
                '}';
    }
}
