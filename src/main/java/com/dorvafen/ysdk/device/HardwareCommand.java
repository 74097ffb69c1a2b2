/*
 * Wraps one static MFManager for card-reader work: raw TLV commands with hex logging, reading card
 * data and RATS bytes, powering slots, exchanging APDUs, polling card presence, reading magnetic
 * tracks and fetching a serial number. sendCommand is the logging front for tlvCmd; readCardData
 * and getRats go through it, while getSerialNumber calls tlvCmd directly. Slot and power selection
 * are single bytes passed to powerCard and exchangeCard.
 */
package com.dorvafen.ysdk.device;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import dorvafen.hardware.MFManager;
import dorvafen.hardware.MFReadStatus;

public class HardwareCommand {
    public static MFManager reader = new MFManager();

    private static String TAG = "Hardware";

    /**
     * tlvCmd's return is treated as the number of reply bytes in out. Nothing is logged for empty
     * input or a non-positive result, and the value is returned unchanged.
     */
    public static int sendCommand(byte[] out, String cmd, byte[] inData, int inLen) {
        LogUtil.logDebug(TAG, "### command [" + cmd + "] ###");

        if (inLen > 0) {
            LogUtil.logDebug(TAG, String.format("tlv send len:%d, data:%s", inLen, ByteUtils.toHexString(ByteUtils.subBytes(inData, 0, inLen))));
        }

        int ret = reader.tlvCmd(out, cmd, inData, inLen);
        if (ret > 0) {
            LogUtil.logDebug(TAG, String.format("tlv receive ret:%d, data:%s", ret, ByteUtils.toHexString(ByteUtils.subBytes(out, 0, ret))));
        }

        return ret;
    }

    /**
     * 读卡
     *
     * @return 指令返回的数据
     */
    public static byte[] readCardData(){
        byte[] out = new byte[256];
        byte[] inData = new byte[256];

        // The input length is 0, so the inData buffer is never read.
        int ret =  HardwareCommand.sendCommand(out,"004D", inData,0);
        // The first two reply bytes are dropped: ret 10 gives 8 bytes from offset 2. Two bytes or
        // fewer give an empty array.
        if(ret > 2)
            return BytesUtil.copyRange(out, 2, (ret-2));
        return new byte[]{};
    }

    public static int getRats(byte[] data){
        byte[] out = new byte[256];
        byte[] inData = new byte[256];

        int ret =  HardwareCommand.sendCommand(out,"111C", inData,0);
        LogUtil.logDebug(TAG, "ret: " + ret + ",getRATS: "+ByteUtils.toHexString(out));
        // The first reply byte is skipped, and data must hold ret - 1 bytes. Otherwise ret - 1 is
        // returned: 0 gives -1 and 1 gives 0.
        if(ret>1)
            return BytesUtil.copyBytesAt(data, 0, out, 1, ret-1);
        else
            return ret-1;
    }

    /**
     * Takes the response last, whereas MFManager.exchangeCard takes it first.
     */
    public static int exchangeCard(int slot, byte[] command, int length, byte[] response) {
        // slot is cut to one byte.
        return reader.exchangeCard(response, (byte)slot, command, length);
    }

    /**
     * IC卡下电
     *
     * @param slotType 卡槽类型
     */
    public static int powerOffSlot(byte slotType) {
        // The second argument 0 powers the slot on and 1 powers it off.
        return reader.powerCard(slotType, (byte) 1);
    }

    /**
     * IC卡复位
     *
     * @param slotType 卡槽类型
     * @return 成功时有效
     */
    public static int powerOnSlot(byte slotType) {
        return reader.powerCard(slotType, (byte) 0);
    }

    /**
     * Presence is read from field 2 of a fresh status filled by readStatus.
     */
    public static boolean isCardPresent() {
        MFReadStatus status = new MFReadStatus();
        reader.readStatus(status);
        return status.isField2();
    }

    /**
     * Tracks are written only when field 1 is set, and then track needs at least three elements.
     * Null tracks become "". The raw field 1 value is returned either way.
     */
    public static int readCardInfo(String[] track) {
        MFReadStatus status = new MFReadStatus();
        reader.readMagcard(status);

        if (status.isField1()) {
            try {
                track[0] = status.getData1String();
                track[1] = status.getData2String();
                track[2] = status.getData3String();

                track[0] = (track[0] == null ? "" : track[0]);
                track[1] = (track[1] == null ? "" : track[1]);
                track[2] = (track[2] == null ? "" : track[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status.getField1();
    }

    /**
     * Slot 1 is fixed here, as in resetCardOn.
     */
    public static int resetCardOff() {
        return reader.powerCard((byte) 1, (byte) 1);
    }

    public static int resetCardOn() {
        return reader.powerCard((byte) 1, (byte) 0);
    }

    public static int exchangeRfCard(byte[] command, int length, byte[] response) {
        // Always slot 1, as in resetCardOn.
        return reader.exchangeCard(response, (byte) 1, command, length);
    }

    /**
     * 获取序列号
     *
     * @param data 序列号数据
     * @return 返回的数据长度
     */
    public static int getSerialNumber(byte[] data) {
        byte[] in = new byte[16];
        byte[] out = new byte[16];

        // A single argument byte of 1 is sent. data must have room for ret bytes.
        in[0] = 1;

        int ret = reader.tlvCmd(out, "111A", in,1);
        if (ret > 0) {
            BytesUtil.copyPrefix(data, out, ret);
        }
        return ret;
    }
}
