/*
 * Turns a packet with opcode 0x02 into an IntCommand and returns null for a null packet or any
 * other opcode. Type 1 packets yield a new command with only the sequence number. Replies keep the
 * raw payload in an IntResponse and, when it has at least 4 bytes, also decode the first 4 into an
 * int through ByteUtil.bytesToInt. The reply is attached to the pending IntCommand or to a new
 * one.
 */
package com.jieli.jl_bt_ota.model.parser;

import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.command.IntCommand;
import com.jieli.jl_bt_ota.model.response.IntResponse;
import com.jieli.jl_bt_ota.util.ByteUtil;

public class IntPacketParser implements PacketParser {

    @Override
    public CommandBase parse(BasePacket packet, CommandBase preCommand) {
        if (null == packet) return null;

        int opCode = packet.getOpCode();
        if (opCode != 0x02) {
            return null;
        }
        byte[] payload = packet.getParamData();

        if (packet.getType() == 1) {
            //发送命令
            IntCommand command = new IntCommand();
            command.setOpCodeSn(packet.getOpCodeSn());
            return command;
        } else {
            //响应
            IntResponse response = new IntResponse();

            response.setData(payload);
            // With no payload or fewer than 4 bytes, setIntValue is never called, so the response
            // keeps its initial value; bytes after the fourth do not affect the value.
            if (null != payload && payload.length >= 4) {
                byte[] value = new byte[4];
                // Only bytes 0 to 3 are copied, and ByteUtil.bytesToInt decides the byte order of
                // the result.
                System.arraycopy(payload, 0, value, 0, 4);
                int intValue = ByteUtil.bytesToInt(value);
                response.setIntValue(intValue);
            }
            IntCommand command = preCommand instanceof IntCommand ? (IntCommand)preCommand : new IntCommand();
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setStatus(packet.getStatus());
            command.setResponse(response);
            return command;
        }
    }

}
