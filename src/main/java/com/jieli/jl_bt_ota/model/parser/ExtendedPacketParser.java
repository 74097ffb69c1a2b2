/*
 * Turns a packet with opcode 0xFF into an ExtendedCommand and returns null for a null packet or
 * any other opcode. The command's type argument comes from the response flag. Type 1 packets
 * become a command whose RawParam holds the payload and the extended opcode. Other types are
 * replies, stored once as the extended opcode followed by the payload and once as the bare
 * payload.
 */
package com.jieli.jl_bt_ota.model.parser;

import com.jieli.jl_bt_ota.interfaces.parser.PacketParser;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.command.ExtendedCommand;
import com.jieli.jl_bt_ota.model.parameter.RawParam;
import com.jieli.jl_bt_ota.model.response.ExtendedResponse;

import java.io.ByteArrayOutputStream;

public class ExtendedPacketParser implements PacketParser {

    @Override
    public CommandBase parse(BasePacket packet, CommandBase preCommand) {
        if (null == packet) return null;

        int opCode = packet.getOpCode();
        if (opCode != 0xFF) {
            return null;
        }
        byte[] payload = packet.getParamData();
        // 根据是否需要响应确定命令类型
        opCode = packet.getHasResponse() == 1 ? 2 : 1;
        if (packet.getType() == 1) {
            //发送命令
            payload = null == payload || payload.length <= 0 ? new byte[0] : payload;
            RawParam param = new RawParam(payload);
            param.setXmOpCode(packet.getXmOpCode());
            ExtendedCommand command = new ExtendedCommand(opCode, param);
            command.setOpCodeSn(packet.getOpCodeSn());
            return command;
        } else {
            //响应
            ExtendedResponse response = new ExtendedResponse();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The first data byte is the low 8 bits of xmOpCode; for example, xmOpCode 0x12 with
            // payload {0xAA} gives data {0x12,0xAA}.
            baos.write(packet.getXmOpCode());
            try {
                // A null payload makes this write throw a NullPointerException, which is caught
                // here, so the data is just the opcode byte and the stored payload is null.
                baos.write(payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
            response.setData(baos.toByteArray());
            response.setPayload(payload);
            response.setXmOpCode(packet.getXmOpCode());
            // When the pending command is not an ExtendedCommand, a fallback with an empty
            // RawParam and the derived type is built.
            ExtendedCommand command = preCommand instanceof ExtendedCommand ? (ExtendedCommand) preCommand : new ExtendedCommand(opCode, new RawParam(new byte[0]));
            command.setOpCodeSn(packet.getOpCodeSn());
            command.setStatus(packet.getStatus());
            command.setResponse(response);
            return command;
        }
    }
}
