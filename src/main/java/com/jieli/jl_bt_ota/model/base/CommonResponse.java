/*
 * Response keeping the raw bytes from DataHolder plus an extended opcode that stays -1 until a
 * parser sets it.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 通用响应解析类
 */
public class CommonResponse extends DataHolder {
    // 扩展CMD
    private int xmOpCode = -1;

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
