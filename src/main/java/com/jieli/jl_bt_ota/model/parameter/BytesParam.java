package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

/**
 * Parameter carrying the payload of an extended (0xFF) command as given.
 */
public class BytesParam extends BaseParameter {
    public BytesParam(byte[] data) {
        setData(data);
    }
}
