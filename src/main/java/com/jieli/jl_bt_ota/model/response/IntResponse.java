/*
 * Reply type of IntCommand and PairCommand; it carries one int that is set after construction.
 */
package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

public class IntResponse extends CommonResponse {
    private int intValue;

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }
}
