/*
 * Command with opCode 0x06 that sends no parameter and is typed for a CommonResponse reply.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithResponse;
import com.jieli.jl_bt_ota.model.base.CommonResponse;

public class ConfigCommand extends CommandWithResponse<CommonResponse> {
    public ConfigCommand() {
        super(0x06, "ConfigCommand");
    }
}
