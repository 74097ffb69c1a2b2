/*
 * Command with opCode 0x02 that sends no parameter and is typed for an IntResponse reply.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithResponse;
import com.jieli.jl_bt_ota.model.response.IntResponse;

public class IntCommand extends CommandWithResponse<IntResponse> {
    public IntCommand() {
        super(0x02, "IntCommand");
    }
}
