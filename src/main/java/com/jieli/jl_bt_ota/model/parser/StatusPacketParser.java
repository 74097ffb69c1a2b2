/*
 * Turns a packet with opcode 0x01 into a raw-data command and returns null for a null packet or
 * any other opcode. Type 1 packets with hasResponse 0 become a RawParamCommand, and those with any
 * other flag become a RawDataCommand; both wrap the payload and extended opcode in a RawParam.
 * Replies put the payload and extended opcode in a CommonResponse. That response is attached, with
 * status and sequence number, to the pending RawDataCommand or to a new one with an empty
 * RawParam.
 */
package com.jieli.jl_bt_ota.model.parser;

import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.base.CommonResponse;
import com.jieli.jl_bt_ota.model.command.RawDataCommand;
import com.jieli.jl_bt_ota.model.command.RawParamCommand;
import com.jieli.jl_bt_ota.model.parameter.RawParam;

public class StatusPacketParser implements PacketParser {

    @Override
    public CommandBase parse(BasePacket packet, CommandBase preCommand) {
        if (null == packet) return null;

        int opCode = packet.getOpCode();
        if (opCode != 0x01) {
            return null;
        }
        if (packet.getType() == 1) {
            //发送命令
            if(packet.getHasResponse() == 0) {
                byte[] payload = packet.getParamData();
                // The payload is passed as is, so a null parameter array reaches RawParam
                // unchanged, unlike the extended parser, which swaps in an empty array.
                RawParam param = new RawParam(payload);
                param.setXmOpCode(packet.getXmOpCode());

                RawParamCommand command = new RawParamCommand(param);
                command.setOpCodeSn(packet.getOpCodeSn());
                return command;
            }
            else {
                byte[] payload = packet.getParamData();
                RawParam param = new RawParam(payload);
                param.setXmOpCode(packet.getXmOpCode());

                RawDataCommand command = new RawDataCommand(param);
                command.setOpCodeSn(packet.getOpCodeSn());
                return command;
            }
        } else {
            //响应
            CommonResponse response = new CommonResponse();

            byte[] payload = packet.getParamData();
            response.setData(payload);
            response.setXmOpCode(packet.getXmOpCode());

            // A pending command that is not a RawDataCommand is replaced by a fresh one holding an
            // empty RawParam, so the reply is never lost.
            RawDataCommand command = preCommand instanceof RawDataCommand ? (RawDataCommand)preCommand : new RawDataCommand(new RawParam(new byte[]{}));
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setStatus(packet.getStatus());
            command.setResponse(response);
            return command;
        }
    }
}
