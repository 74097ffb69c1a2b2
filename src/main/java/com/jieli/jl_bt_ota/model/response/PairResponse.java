package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

public class PairResponse extends CommonResponse {
    private int value;

    public void setValue(int value) {
        this.value = value;
    }
}
