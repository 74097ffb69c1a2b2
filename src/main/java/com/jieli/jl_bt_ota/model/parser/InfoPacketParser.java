/*
 * Turns a packet with opcode 0xD4 into an InfoCommand and returns null for a null packet or any
 * other opcode. Type 1 packets yield a new command with only the sequence number. Replies build an
 * InfoResponse whose text is read from the first 32 payload bytes. That response is attached, with
 * status and sequence number, to the pending InfoCommand or to a new one.
 */
package com.jieli.jl_bt_ota.model.parser;

import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.command.InfoCommand;
import com.jieli.jl_bt_ota.model.response.InfoResponse;

public class InfoPacketParser implements PacketParser {

    @Override
    public CommandBase parse(BasePacket packet, CommandBase preCommand) {
        if (null == packet) return null;

        int opCode = packet.getOpCode();
        if (opCode != 0xD4) {
            return null;
        }
        byte[] payload = packet.getParamData();
        if (packet.getType() == 1) {
            //发送命令
            InfoCommand command = new InfoCommand();
            command.setOpCodeSn(packet.getOpCodeSn());
            return command;
        } else {
            //响应
            String uid = "";
            // A null payload, or one shorter than 32 bytes such as a 20-byte reply, leaves uid at
            // its initial default.
            if(null != payload && payload.length >= 32){
                try {
                    // Decodes with the platform default charset; bytes past the 32nd are kept only
                    // in the raw data set below.
                    uid = new String(payload, 0, 32);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            InfoResponse response = new InfoResponse(uid);

            response.setData(payload);
            InfoCommand command = preCommand instanceof InfoCommand ? (InfoCommand)preCommand : new InfoCommand();
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setResponse(response);
            command.setStatus(packet.getStatus());
            return command;
        }
    }
}
