/*
 * Wraps caller-given raw bytes as the parameter of opCode 0xFF. The type goes straight to
 * CommandBase, and PacketTool.packCommand sets the reply-wanted flag only for types 2 and 3.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.parameter.RawParam;
import com.jieli.jl_bt_ota.model.response.ExtendedResponse;

/**
 * Extended command 0xFF; type 1 is sent without a reply, type 2 wants one.
 */
public class ExtendedCommand extends CommandBase<RawParam, ExtendedResponse> {
    public ExtendedCommand(int type, RawParam param) {
        super(0xFF, "ExtendedCommand", type);
        setParam(param);
    }
}
