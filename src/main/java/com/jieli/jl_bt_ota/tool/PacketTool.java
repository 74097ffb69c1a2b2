/*
 * packCommand and parsePacket are the two directions of one frame format: packCommand writes the
 * head followed by the parameter bytes, and parsePacket reads one frame back into a BasePacket.
 * fillStatusResponse then decodes a status parameter from that packet's paramData. The class keeps
 * no state, so its calls need no order.
 */
package com.jieli.jl_bt_ota.tool;

import com.jieli.jl_bt_ota.model.base.BaseParameter;
import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.response.StatusResponse;
import com.jieli.jl_bt_ota.util.ByteUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Packets on the OTA link, both ways: a 6-byte head (flags with bit 7 = command and bit 6 = reply
 * wanted, opCode, opCodeSn, status, parameter length as 2 bytes big-endian) and the parameter.
 * For opCode 0x01 and 0xFF the parameter starts with the extension command number.
 */
public class PacketTool {
    public static final int HEAD_LEN = 6;

    public static byte[] packCommand(CommandBase cmd) {
        BaseParameter param = cmd.getParam();
        // A command without a parameter still gets a full head, with length 0.
        byte[] body = param == null ? new byte[0] : param.toBytes();
        // Types 2 and 3 carry a response, so the device must answer them.
        int flags = 0x80 | (cmd.getType() == 2 || cmd.getType() == 3 ? 0x40 : 0);
        // Only the low byte of opCode and opCodeSn is written. For example, a type-2 command 0x03
        // with sn 7 and a 5-byte parameter packs to C0 03 07 00 00 05, followed by the parameter.
        return ByteBuffer.allocate(HEAD_LEN + body.length).put((byte) flags).put((byte) cmd.getOpCode())
                .put((byte) cmd.getOpCodeSn()).put((byte) 0).putShort((short) body.length).put(body).array();
    }

    /**
     * Reads the packet at the start of data, or returns null while data holds less than one. The
     * packet takes HEAD_LEN + paramLen bytes; paramData leaves out the extension command number.
     */
    public static BasePacket parsePacket(byte[] data) {
        if (data == null || data.length < HEAD_LEN) {
            return null;
        }
        // Big-endian length from bytes 4 and 5: 0x01 0x02 gives 258.
        int len = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        // A partial frame yields null; any bytes past HEAD_LEN + len are left out of the packet.
        if (data.length < HEAD_LEN + len) {
            return null;
        }
        int opCode = data[1] & 0xFF;
        // Bit 7 of the flags byte becomes the type and bit 6 becomes hasResponse; the other bits
        // are dropped.
        BasePacket packet = new BasePacket().setType((data[0] >> 7) & 1).setHasResponse((data[0] >> 6) & 1)
                .setOpCode(opCode).setOpCodeSn(data[2] & 0xFF).setStatus(data[3] & 0xFF).setParamLen(len);
        int start = HEAD_LEN;
        // When len > 0, the extension byte counts toward len, so paramData gets len - 1 bytes;
        // with len 0 there is nothing to read.
        if ((opCode == 0x01 || opCode == 0xFF) && len > 0) {
            packet.setXmOpCode(data[start++] & 0xFF);
        }
        return packet.setParamData(Arrays.copyOfRange(data, start, HEAD_LEN + len));
    }

    /**
     * Status reply: update id (4 bytes, big-endian), state (1 byte), block size (2 bytes,
     * big-endian); missing fields stay 0.
     */
    public static void fillStatusResponse(StatusResponse response, BasePacket packet) {
        byte[] data = packet.getParamData();
        // Under four bytes not even the update id is present, so the response is left unchanged.
        if (data == null || data.length < 4) {
            return;
        }
        response.setUpdateId(ByteUtil.bytesToInt(Arrays.copyOf(data, 4)));
        if (data.length >= 5) {
            response.setState(ByteUtil.byteToInt(data[4]));
        }
        if (data.length >= 7) {
            // Bytes 02 00 at offsets 5 and 6 give a block size of 512.
            response.setBlockSize((ByteUtil.byteToInt(data[5]) << 8) | ByteUtil.byteToInt(data[6]));
        }
    }
}
