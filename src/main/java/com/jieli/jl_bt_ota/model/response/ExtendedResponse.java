/*
 * Response of ExtendedCommand, holding the payload handed to setPayload.
 */
package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

public class ExtendedResponse extends CommonResponse {
    // 不含扩展命令号的负载
    private byte[] payload;

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
