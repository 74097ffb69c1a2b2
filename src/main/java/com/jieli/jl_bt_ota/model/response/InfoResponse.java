/*
 * Reply of InfoCommand; the uid is fixed at construction.
 */
package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

public class InfoResponse extends CommonResponse {
    // 设备唯一标识
    private final String uid;

    public InfoResponse(String uid) {
        this.uid = uid;
    }
}
