/*
 * Turns a packet with opcode 0x06 into a ConfigCommand and returns null for a null packet or any
 * other opcode. A type 1 packet yields a new command that carries only the sequence number. Any
 * other type is a reply: its bytes are wrapped in a CommonResponse.
 */
package com.jieli.jl_bt_ota.model.parser;

import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.base.CommonResponse;
import com.jieli.jl_bt_ota.model.command.ConfigCommand;

public class ConfigPacketParser implements PacketParser {

    @Override
    public CommandBase parse(BasePacket packet, CommandBase preCommand) {
        if (null == packet) return null;

        int opCode = packet.getOpCode();
        if (opCode != 0x06) {
            return null;
        }
        byte[] payload = packet.getParamData();

        if (packet.getType() == 1) {
            //发送命令
            ConfigCommand command = new ConfigCommand();
            command.setOpCodeSn(packet.getOpCodeSn());
            return command;
        } else {
            //响应
            CommonResponse response = new CommonResponse();

            response.setData(payload);
            // Reusing the pending command lets the caller find the reply on the object it sent; a
            // pending command of another class is ignored, and a new one is built instead.
            ConfigCommand command = preCommand instanceof ConfigCommand ? (ConfigCommand)preCommand : new ConfigCommand();
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setStatus(packet.getStatus());
            command.setResponse(response);
            return command;
        }
    }
}
