/*
 * Sends a RawParam under opCode 0x01 and is typed for a CommonResponse; PacketTool.parsePacket
 * reads the first parameter byte of 0x01 packets as the extension number.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParamResponse;
import com.jieli.jl_bt_ota.model.base.CommonResponse;
import com.jieli.jl_bt_ota.model.parameter.RawParam;

public class RawDataCommand extends CommandWithParamResponse<RawParam, CommonResponse> {
    public RawDataCommand(RawParam param) {
        super(0x01, "RawDataCommand", param);
    }
}
