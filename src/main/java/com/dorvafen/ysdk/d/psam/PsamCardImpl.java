/*
 * Drives a PSAM card slot through HardwareCommand as a single shared binder stub. select chooses
 * slot 3, 4 or 5, and every later powerOn, exchange and powerOff uses that slot, so the choice is
 * shared by all callers of the instance. exchangeAPDUCmd builds a raw APDU from an APDUCmd and
 * writes the status words and response data back into that same object. exchangeCmd sends bytes
 * the caller has already framed and copies the raw reply into the caller's array. Negative returns
 * mark rejected input or a failed exchange.
 */
package com.dorvafen.ysdk.d.psam;

import com.dorvafen.yapi.card.cpu.APDUCmd;
import com.dorvafen.yapi.card.psam.IPSAM;
import com.dorvafen.ysdk.device.ByteUtil;
import com.dorvafen.ysdk.device.HardwareCommand;
import com.dorvafen.ysdk.device.LogUtil;

import java.util.Arrays;

public class PsamCardImpl extends IPSAM.Stub {
    private static PsamCardImpl instance;
    private final String tag = PsamCardImpl.class.getSimpleName();
    /**
     * Starts at slot 3 and changes only through select.
     */
    private byte slot = 3;

    private PsamCardImpl() {
    }

    public static synchronized PsamCardImpl getInstance() {
        if (instance == null) {
            instance = new PsamCardImpl();
        }
        return instance;
    }

    @Override
    public int exchangeAPDUCmd(APDUCmd cmd) {
        LogUtil.logDebug(tag, "------exchangeAPDUCmd------");
        LogUtil.logInfo(tag, "psam slot:" + slot);
        if (cmd == null) {
            LogUtil.logError(tag, "cmd is null!");
            return -1;
        }
        int len;
        // Receives the card's raw reply, with SW1 SW2 as its last two bytes.
        byte[] buffer = new byte[512];
        int le = cmd.getLe();
        LogUtil.logDebug(tag, "cla: " + cmd.getCla());
        LogUtil.logDebug(tag, "ins: " + cmd.getIns());
        LogUtil.logDebug(tag, "p1: " + cmd.getP1());
        LogUtil.logDebug(tag, "p2: " + cmd.getP2());
        LogUtil.logDebug(tag, "lc: " + cmd.getLc());
        LogUtil.logDebug(tag, "le: " + le);
        // The outgoing frame holds CLA INS P1 P2 in bytes 0 to 3, then an optional Lc byte and its
        // data, then one Le byte.
        byte[] data = new byte[512];
        data[0] = cmd.getCla();
        data[1] = cmd.getIns();
        data[2] = cmd.getP1();
        data[3] = cmd.getP2();
        int index = 4;
        if (cmd.getLc() > 0) {
            byte[] dataIn = cmd.getDataIn();
            // Lc must fit in dataIn and also leave room in the 512-byte frame for 4 header bytes
            // plus the Lc and Le bytes. That is where 512 - 6 = 506 comes from.
            if (dataIn == null || cmd.getLc() > dataIn.length || cmd.getLc() > data.length - 6) {
                LogUtil.logError(tag, "lc is out of range!");
                return -1;
            }
            data[4] = (byte) cmd.getLc();
            String dataInStr = ByteUtil.bytesToUpperHex(cmd.getDataIn());
            LogUtil.logDebug(tag, "exchangeAPDUCmd getDataIn:" + dataInStr);
            System.arraycopy(cmd.getDataIn(), 0, data, 5, cmd.getLc());
            // For example, Lc 3 puts the data in bytes 5 to 7, so the Le byte goes at index 8.
            index = cmd.getLc() + 5;
        }
        // Only the low byte of Le is sent. With no Lc, this byte lands at index 4.
        data[index] = (byte) (le & 0xff);
        // The pre-increment makes the length include the Le byte. A header-only command therefore
        // sends 5 bytes.
        len = HardwareCommand.exchangeCard(slot, data, ++index, buffer);
        LogUtil.logDebug(tag, "psam card ret:" + len);
        if (len < 0) {
            return -2;
        }
        // A reply shorter than SW1 SW2 leaves the status words and output untouched but still
        // returns 0.
        if (len >= 2) {
            // For example, a reply of len 10 has 8 data bytes in 0 to 7, SW1 at index 8 and SW2 at
            // index 9.
            int snd = len - 2;
            byte swA = buffer[snd];
            byte swB = buffer[len - 1];
            cmd.setSwa(swA);
            cmd.setSwb(swB);
            if (len > 2) {
                cmd.setDataOutLen(snd);
                // getDataOut must hold at least snd bytes, or arraycopy throws.
                System.arraycopy(buffer, 0, cmd.getDataOut(), 0, snd);
            } else {
                cmd.setDataOutLen(0);
                // A status-only reply swaps in a fresh, all-zero 256-byte output array.
                cmd.setDataOut(new byte[256]);
            }
            LogUtil.logInfo(tag, "cpu card exchange result: "
                    + ByteUtil.bytesToUpperHex(buffer));
        }
        return 0;
    }

    @Override
    public int exchangeCmd(byte[] respAPDU, byte[] cmdAPDU, int cmdLen) {
        LogUtil.logDebug(tag, "======exchangeCmd======");
        LogUtil.logInfo(tag, "psam slot:" + slot);
        byte[] sBuffer = new byte[512];
        if (cmdAPDU == null) {
            return -1;
        }
        // -2 is also returned below when the reply is too long, so the code gives both cases the
        // same value.
        if (cmdLen > cmdAPDU.length) {
            return -2;
        }
        // 根据cmdLen的大小截取数据
        byte[] cmd = ByteUtil.subBytes(cmdAPDU, 0, cmdLen);
        String tmp = ByteUtil.bytesToUpperHex(cmd);
        LogUtil.logInfo(tag, "psam exchange cmd:" + tmp);
        // 通信结果清零
        Arrays.fill(respAPDU, (byte) 0);
        int ret = HardwareCommand.exchangeCard(slot, cmd, cmd.length, sBuffer);
        LogUtil.logInfo(tag, "psam comm ret:" + ret);
        if (ret < 0) {
            return -1;
        }
        // A reply longer than the caller's array is rejected before anything is copied, so
        // respAPDU stays all zero.
        if (ret > respAPDU.length) {
            return -2;
        }
        // 拷贝通信结果
        System.arraycopy(sBuffer, 0, respAPDU, 0, ret);
        tmp = ByteUtil.bytesToUpperHex(respAPDU);
        LogUtil.logInfo(tag, "psam exchange result:" + tmp);
        // Returns the reply length, status words included.
        return ret;
    }

    @Override
    public void powerOff() {
        LogUtil.logDebug(tag, "======powerOff======");
        // psam卡下电
        HardwareCommand.powerOffSlot(slot);
    }

    @Override
    public boolean powerOn(byte[] atr) {
        LogUtil.logDebug(tag, "======powerOn======");
        LogUtil.logDebug(tag, "power on slot:" + slot);
        // The atr buffer is checked before the slot is powered, so a bad buffer leaves the slot
        // untouched.
        if (atr == null || atr.length <= 0) {
            return false;
        }
        int ret = HardwareCommand.powerOnSlot(slot);
        LogUtil.logDebug(tag, "Power On Ret:" + ret);
        if (ret == 0) {
            byte[] res = HardwareCommand.readCardData();
            // Copies the whole reader reply into atr. An atr shorter than the reply throws.
            System.arraycopy(res, 0, atr, 0, res.length);
            LogUtil.logDebug(tag, "ATR:" + ByteUtil.bytesToUpperHex(atr));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int select(byte psamIndex) {
        LogUtil.logDebug(tag, "======select======");
        LogUtil.logDebug(tag, "psam slot:" + psamIndex);
        // A slot outside 3 to 5 returns -1 and keeps the current slot.
        if (!(psamIndex == 3 || psamIndex == 4|| psamIndex == 5)) {
            return -1;
        }
        slot = psamIndex;
        return 0;
    }

    @Override
    public int setBaud(int baud) {
        LogUtil.logDebug(tag, "======setBaud======");
        LogUtil.logDebug(tag, "baud:" + baud);
        // 不支持波特率设置，调用即返回0
        return 0;
    }
}
