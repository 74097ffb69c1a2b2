/*
 * Plain holder whose fields start at 0 and change only through the setters, so a short reply
 * leaves the later fields at 0.
 */
package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

/**
 * Reply to a StatusCommand, filled by PacketTool.fillStatusResponse: the update id the device
 * holds, its update state and the largest block of firmware it takes per data command.
 */
public class StatusResponse extends CommonResponse {
    private int updateId;
    private int state;
    /**
     * Built from two unsigned bytes, so the value ranges from 0 to 65535.
     */
    private int blockSize;

    public int getUpdateId() {
        return updateId;
    }

    public int getState() {
        return state;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setUpdateId(int updateId) {
        this.updateId = updateId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }
}
