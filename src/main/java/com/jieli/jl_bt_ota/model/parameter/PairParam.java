/*
 * Two-byte parameter built once in the constructor; each int is cast to its low byte, so 0x1FF is
 * sent as 0xFF.
 */
package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

/**
 * Pairing parameter: byte 0 the pairing info, byte 1 the visibility state.
 */
public class PairParam extends BaseParameter {
    public PairParam(int info, int visState) {
        setData(new byte[]{(byte) info, (byte) visState});
    }
}
