/*
 * Keeps the update id so that setStatus can rebuild the whole five-byte payload; the constructor
 * starts with status 0.
 */
package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

import java.nio.ByteBuffer;

/**
 * Status parameter: the update id (4 bytes, big-endian) followed by the status byte, the layout
 * StatePacketParser reads.
 */
public class StatusParam extends BaseParameter {
    private final int updateId;

    public StatusParam(int updateId) {
        this.updateId = updateId;
        setStatus((byte) 0);
    }

    public void setStatus(byte status) {
        // For id 0x01020304 and status 5, the data is 01 02 03 04 05.
        setData(ByteBuffer.allocate(5).putInt(updateId).put(status).array());
    }
}
