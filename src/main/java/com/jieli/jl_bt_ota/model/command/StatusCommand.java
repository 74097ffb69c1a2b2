/*
 * Command with opCode 0x03 that carries the five-byte StatusParam; class m later unpacks its
 * StatusResponse for the caller.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParamResponse;
import com.jieli.jl_bt_ota.model.parameter.StatusParam;
import com.jieli.jl_bt_ota.model.response.StatusResponse;

public class StatusCommand extends CommandWithParamResponse<StatusParam, StatusResponse> {
    public StatusCommand(StatusParam param) {
        super(0x03, "StatusCommand", param);
    }
}
