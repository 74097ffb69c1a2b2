/*
 * Plain holder for a response's raw byte array; the reference is stored and returned as is.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 数据载体类
 */
public class DataHolder {
    //将收到的数据 按照 协议结构进行填充
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
