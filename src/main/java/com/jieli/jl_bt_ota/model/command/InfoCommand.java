/*
 * Command with opCode 0xD4 that sends no parameter and is typed for an InfoResponse reply.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithResponse;
import com.jieli.jl_bt_ota.model.response.InfoResponse;

public class InfoCommand extends CommandWithResponse<InfoResponse> {
    public InfoCommand() {
        super(0xD4, "InfoCommand");
    }
}
