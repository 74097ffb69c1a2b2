/*
 * Also uses opCode 0x01 with a RawParam, but it is declared without a response type.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParam;
import com.jieli.jl_bt_ota.model.parameter.RawParam;

public class RawParamCommand extends CommandWithParam<RawParam> {
    public RawParamCommand(RawParam param) {
        super(0x01, "RawParamCommand", param);
    }
}
