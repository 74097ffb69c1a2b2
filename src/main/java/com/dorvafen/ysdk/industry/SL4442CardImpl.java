/*
 * Drives an SL4442 card over device TLV code 1206. Most operations pass the caller's command
 * straight through transceive and return the reply length it reports. The three read operations go
 * through readBlocks instead. readBlocks splits a read into requests of at most 256 bytes and
 * joins the replies under a single 8-byte header. One instance is created lazily and shared.
 */
package com.dorvafen.ysdk.industry;

import android.util.Log;

import app.codec.ByteUtils;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.industry.SL4442Card;
import com.dorvafen.ysdk.icc.IccCardReaderService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SL4442CardImpl extends SL4442Card.Stub {
    private static SL4442Card instance;
    private static final String logTag = SL4442CardImpl.class.getSimpleName();


    /**
     * Returns the length reported by tlvCmd, and rst is filled with the reply.
     */
    private int transceive(byte[] cmd, byte[] rst) {
        Log.i(logTag, "before-tlv---");
        int rstLen = HardwareCommands.device.tlvCmd(rst, "1206", cmd, cmd.length);
        Log.i(logTag, String.format("cmd : %s, data : %s,data len : %d,rst : %s,rst len : %d", "1206", ByteUtils.toHexString(cmd), cmd.length, ByteUtils.toHexString(rst), rstLen));
        return rstLen;
    }

    /**
     * The service argument is ignored. The first call creates the instance, and later calls return
     * it.
     */
    public synchronized static SL4442Card getInstance(IccCardReaderService iccCardReaderService) {
        if (instance == null) {
            instance = new SL4442CardImpl();
        }
        return instance;
    }

    /**
     * For example, 300 becomes the bytes 2C 01 00 00.
     */
    private byte[] toLittleEndianBytes(int value) {
        // 创建一个容量为4字节的ByteBuffer对象
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // 设置字节顺序为小端模式
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // 将整数值转换为字节数组
        buffer.putInt(value);
        return buffer.array();
    }


    /**
     * Only the first 4 bytes of each input are used, so each must hold at least 4. They are laid
     * out in order as command, address and length in a 12-byte block.
     */
    private byte[] buildCmdBlock(byte[] cmd, byte[] ad, byte[] len) {
        byte[] result = new byte[12];
        System.arraycopy(cmd, 0, result, 0, 4);
        System.arraycopy(ad, 0, result, 4, 4);
        System.arraycopy(len, 0, result, 8, 4);
        String cc = ByteUtils.toHexString(cmd);
        String aa = ByteUtils.toHexString(ad);
        String ll = ByteUtils.toHexString(len);
        Log.i(logTag, String.format("cmd %s , add %s , len %s , result %s", cc, aa, ll, ByteUtils.toHexString(result)));
        return result;
    }

    private int readBlocks(byte[] cmd, byte[] rst) {
        int rstLen;

        // A read command needs 12 bytes: a 4-byte command word, then a little-endian start address
        // and a little-endian length. A shorter command returns -1 and sends nothing.
        if (cmd.length < 12) {
            return -1;
        }


        byte[] addStart = Arrays.copyOfRange(cmd, 4, 8);
        byte[] len = Arrays.copyOfRange(cmd, 8, 12);
        Log.i(logTag, String.format("addStart %s , len %s ", ByteUtils.toHexString(addStart), ByteUtils.toHexString(len)));
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        int startAdd = ByteBuffer.wrap(addStart).order(ByteOrder.LITTLE_ENDIAN).getInt();
        int length = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();

        // For example, length 600 gives times 2 and remainder 88. Three requests go out: 256 bytes
        // at start, 256 at start+256, and 88 at start+512. Length 512 gives exactly two requests,
        // and length 0 sends none.
        int times = length / 256;
        int remainder = length % 256;
        Log.i(logTag, String.format("times %d , remainder %d ", times, remainder));
        byte[] tmp;
        int temLen;

        byte[] tmpCmd = Arrays.copyOfRange(cmd, 0, 4);
        byte[] tmpAdd;
        byte[] tmpLen;


        // rst starts with the command word, then 4 bytes that are filled in later with the total
        // data length, then the data from offset 8. rst must hold 8 plus the requested length.
        System.arraycopy(tmpCmd, 0, rst, 0, 4);
        rstLen = 8;

        // read in chunks of at most 256 bytes
        for (int i = 0; i < (remainder == 0 ? times : times + 1); i++) {
            // Each reply buffer holds 264 bytes, which is room for an 8-byte header plus 256 data
            // bytes.
            tmp = new byte[264];
            tmpAdd = toLittleEndianBytes(startAdd + i * 256);

            if (i == times) {
                tmpLen = toLittleEndianBytes(remainder);
            } else {
                tmpLen = toLittleEndianBytes(256);
            }

            temLen = transceive(buildCmdBlock(tmpCmd, tmpAdd, tmpLen), tmp);

            Log.i(logTag, String.format("tmpRst %s", ByteUtils.toHexString(Arrays.copyOfRange(tmp, 8, Math.max(8, temLen)))));
            Log.i(logTag, String.format("temLen %d ", temLen));

            // The first 8 bytes of each reply are treated as header and skipped. A reply shorter
            // than 8 adds no data, and the loop still moves on to the next chunk.
            if (temLen >= 8) {
                temLen = temLen - 8;
            } else {
                temLen = 0;
            }

            System.arraycopy(tmp, 8, rst, rstLen, temLen);
            rstLen += temLen;
            Log.i(logTag, String.format("rstLen %d , tmpLen %d", rstLen, temLen));
        }

        // The length field counts only the data bytes actually gathered, which is less than
        // requested if replies were short. The returned value also includes the 8 header bytes.
        tmpLen = toLittleEndianBytes(rstLen - 8);
        System.arraycopy(tmpLen, 0, rst, 4, 4);
        Log.i(logTag, String.format("rst %s", ByteUtils.toHexString(Arrays.copyOfRange(rst, 0, rstLen))));

        return rstLen;

    }

    @Override
    public int auth(byte[] cmd, byte[] rst) {
        // The caller supplies the full command and an rst large enough for the reply, and the
        // length reported by tlvCmd comes back unchanged.
        return transceive(cmd, rst);
    }

    @Override
    public int close(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }

    @Override
    public int isCardPresent(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }

    @Override
    public int open(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }

    @Override
    public int powerOff(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }

    @Override
    public int powerOn(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }

    /**
     * readMM, readPM and readSM all share readBlocks. The area that is read is set by the caller's
     * command word, not by which method is called.
     */
    @Override
    public int readMM(byte[] cmd, byte[] rst) {
        return readBlocks(cmd, rst);
    }

    @Override
    public int readPM(byte[] cmd, byte[] rst) {
        return readBlocks(cmd, rst);
    }

    @Override
    public int readSM(byte[] cmd, byte[] rst) {
        return readBlocks(cmd, rst);
    }

    @Override
    public int writeMM(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }

    @Override
    public int writePM(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }

    @Override
    public int writeSM(byte[] cmd, byte[] rst) {
        return transceive(cmd, rst);
    }
}
