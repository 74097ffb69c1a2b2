/*
 * Thin parameter wrapper; the bytes go to setData with no length or null check.
 */
package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

/**
 * Parameter carrying the raw data of a 0x01 or 0xFF command as given.
 */
public class RawParam extends BaseParameter {
    public RawParam(byte[] data) {
        setData(data);
    }
}
