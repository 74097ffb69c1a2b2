/*
 * Command with opCode 0x0B that sends the two-byte PairParam and is typed for an IntResponse
 * reply.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParamResponse;
import com.jieli.jl_bt_ota.model.parameter.PairParam;
import com.jieli.jl_bt_ota.model.response.IntResponse;

public class PairCommand extends CommandWithParamResponse<PairParam, IntResponse> {
    public PairCommand(PairParam param) {
        super(0x0B, "PairCommand", param);
    }
}
