/*
 * Turns a packet with opcode 0x0B into a PairCommand and returns null for a null packet or any
 * other opcode. A type 1 packet is decoded into a PairParam from its first two payload bytes, each
 * defaulting to 0 when missing. A reply puts its first byte into the int value of an IntResponse.
 * The reply is attached, with status and sequence number, to the pending PairCommand or to a new
 * one built with PairParam(0, 0).
 */
package com.jieli.jl_bt_ota.model.parser;

import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.command.PairCommand;
import com.jieli.jl_bt_ota.model.parameter.PairParam;
import com.jieli.jl_bt_ota.model.response.IntResponse;
import com.jieli.jl_bt_ota.util.ByteUtil;

public class PairPacketParser implements PacketParser {

    @Override
    public CommandBase parse(BasePacket packet, CommandBase preCommand) {
        if (null == packet) return null;

        int opCode = packet.getOpCode();
        if (opCode != 0x0B) {
            return null;
        }
        byte[] payload = packet.getParamData();
        if (packet.getType() == 1) {
            //发送命令
            int info = 0;
            int visState = 0;
            if(null != payload && payload.length > 0){
                info = ByteUtil.byteToInt(payload[0]);
                if(payload.length > 1){
                    visState = ByteUtil.byteToInt(payload[1]);
                }
            }
            PairParam param = new PairParam(info, visState);
            PairCommand command = new PairCommand(param);
            command.setOpCodeSn(packet.getOpCodeSn());
            return command;
        } else {
            //响应
            IntResponse response = new IntResponse();

            response.setData(payload);
            // Only the first byte feeds the int value; an empty reply leaves it unset, while the
            // raw payload is still stored above.
            if(null != payload && payload.length >= 1){
                response.setIntValue(ByteUtil.byteToInt(payload[0]));
            }
            PairCommand command = preCommand instanceof PairCommand ? (PairCommand)preCommand : new PairCommand(new PairParam(0, 0));
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setStatus(packet.getStatus());
            command.setResponse(response);
            return command;
        }
    }

}
