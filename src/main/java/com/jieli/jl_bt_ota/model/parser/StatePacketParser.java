/*
 * Turns a packet with opcode 0x03 into a StatusCommand and returns null for a null packet or any
 * other opcode. A type 1 packet is decoded into a StatusParam: a 4-byte id from payload bytes 0 to
 * 3 and a status byte from byte 4, each 0 when the payload is too short. A reply keeps its raw
 * bytes in a StatusResponse, which PacketTool.fillStatusResponse then fills from the packet. It is
 * attached, with status and sequence number, to the pending StatusCommand or to a new one.
 */
package com.jieli.jl_bt_ota.model.parser;

import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.command.StatusCommand;
import com.jieli.jl_bt_ota.model.parameter.StatusParam;
import com.jieli.jl_bt_ota.model.response.StatusResponse;
import com.jieli.jl_bt_ota.tool.PacketTool;
import com.jieli.jl_bt_ota.util.ByteUtil;

public class StatePacketParser implements PacketParser {

    @Override
    public CommandBase parse(BasePacket packet, CommandBase preCommand) {
        if (null == packet) return null;

        int opCode = packet.getOpCode();
        if (opCode != 0x03) {
            return null;
        }
        byte[] payload = packet.getParamData();
        if (packet.getType() == 1) {
            //发送命令
            int updateId = 0;
            byte status = 0;
            // The status byte is read only once the id has been read; a 3-byte payload gives id 0
            // and status 0, while a 5-byte payload gives both values.
            if (null != payload && payload.length >= 4) {
                byte[] updaterId = new byte[4];
                System.arraycopy(payload, 0, updaterId, 0, 4);
                updateId = ByteUtil.bytesToInt(updaterId);
                if (payload.length >= 5) {
                    status = payload[4];
                }
            }
            StatusParam param = new StatusParam(updateId);
            param.setStatus(status);
            StatusCommand command = new StatusCommand(param);
            command.setOpCodeSn(packet.getOpCodeSn());
            return command;
        } else {
            //响应
            StatusResponse response = new StatusResponse();

            response.setData(payload);
            PacketTool.fillStatusResponse(response, packet);
            StatusCommand command;
            if (preCommand instanceof StatusCommand) {
                command = (StatusCommand) preCommand;
            } else {
                // The fallback parameter uses the same values a type 1 packet with an empty
                // payload would get: id 0 and status 0.
                StatusParam param = new StatusParam(0);
                param.setStatus((byte) 0);
                command = new StatusCommand(param);
            }
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setStatus(packet.getStatus());
            command.setResponse(response);
            return command;
        }
    }
}
