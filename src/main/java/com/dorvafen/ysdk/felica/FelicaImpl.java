/*
 * Sends FeliCa commands through ReaderCommands and turns the replies into caller buffers or a
 * FelicaCmd, beside power switching and RF tuning calls. Both buffer exchange methods share one
 * reply rule. A null reply gives -1, and a lone 0x00 byte gives 0. A reply longer than buff gives
 * -1, and anything else is copied to buff with its length returned. exchangeIndustryCardCmd
 * instead fills the command object and returns 0 in every case. One instance is created lazily and
 * shared.
 */
package com.dorvafen.ysdk.felica;

import app.codec.BytesUtil;

import com.dorvafen.yapi.card.felica.FelicaCmd;
import com.dorvafen.yapi.card.felica.IFelica;
import com.dorvafen.ysdk.device.LogUtil;
import com.dorvafen.ysdk.device.ReaderCommands;

public class FelicaImpl extends IFelica.Stub {
    private static FelicaImpl instance;

    /**
     * The constructor is private, so getInstance is the only way to get an object.
     */
    private FelicaImpl() {
    }

    public  static synchronized FelicaImpl getInstance() {
        if (instance == null) {
            instance = new FelicaImpl();
        }
        return instance;
    }

    @Override
    public int exchangeCmd(byte[] buff, byte[] cmdIn, int cmdInLen) {
        LogUtil.logDebug("FelicaImpl", "------exchangeCmd------");
        byte[] out =  ReaderCommands.sendAndReceiveData(cmdIn, cmdInLen);
        // A null reply is reported as -1 before buff is touched.
        if (out == null) {
            return -1;
        }
        // A one-byte reply of 0x00 means no data and returns 0 without copying, and a reply longer
        // than buff returns -1. Any other reply is copied into buff from offset 0.
        if (out.length == 1 && out[0] == 0x00) {
            return 0;
        } else if (out.length > buff.length) {
            return -1;
        } else {
            BytesUtil.copyBytesAt(buff, 0, out, 0, out.length);
            return out.length;
        }
    }

    @Override
    public int exchangeCmdTimeOut(byte[] buff, byte[] cmdIn, int cmdInLen, int timeout) {
        // This follows the reply handling of exchangeCmd, but the command is sent through
        // sendAndReceiveWithIv with the caller's timeout.
        byte[] out =  ReaderCommands.sendAndReceiveWithIv(cmdIn, cmdInLen, timeout);
        if (out == null) {
            LogUtil.logError("FelicaImpl", "buff is null");
            return -1;
        }
        // For example, a reply of {0x00} returns 0 and leaves buff as it was. A 3-byte reply into
        // a 2-byte buff returns -1.
        if (out.length == 1 && out[0] == 0x00) {
            LogUtil.logError("FelicaImpl", "buff length is 0x00");
            return 0;
        } else if (out.length > buff.length) {
            return -1;
        } else {
            BytesUtil.copyBytesAt(buff, 0, out, 0, out.length);
            return out.length;
        }
    }

    @Override
    public int exchangeIndustryCardCmd(FelicaCmd cmd) {
        // The reply is copied into a new 256-byte array that is handed to cmd, and the real reply
        // length is set on its own. Bytes past that length stay zero.
        byte[] buff = new byte[256];
        byte[] out = ReaderCommands.sendAndReceiveData(cmd.getDataIn(), cmd.getDataInLen());
        if (out != null) {
            BytesUtil.copyBytesAt(buff, 0, out, 0, out.length);
            cmd.setDataOut(buff);
            cmd.setDataOutLen(out.length);
        } else {
            // On a null reply, dataOut is left as it was and only the length is set to 0. The
            // method returns 0 either way, so callers must look at dataOutLen.
            cmd.setDataOutLen(0);
        }

        return 0;
    }

    @Override
    public boolean powerOff() {
        LogUtil.logDebug("FelicaImpl", "------powerOff------");
        // Success here is taken from felicaPowerOff returning 0. powerOn uses felicaPowerOn
        // returning 0 the same way.
        if (ReaderCommands.felicaPowerOff() == 0) {
            LogUtil.logWarn("FelicaImpl", "felica power off success");
            return true;
        } else {
            LogUtil.logError("FelicaImpl", "felica power off fail");
            return false;
        }
    }

    @Override
    public boolean powerOn() {
        LogUtil.logDebug("FelicaImpl", "------powerOn------");
        if (ReaderCommands.felicaPowerOn() == 0) {
            LogUtil.logWarn("FelicaImpl", "felica power on success");
            return true;
        } else {
            LogUtil.logError("FelicaImpl", "felica power on fail");
            return false;
        }
    }

    @Override
    public int setRFLevel(int poll_a_lv, int poll_a_h, int poll_b_lv, int poll_b_h, int rf_gain) {
        // The log labels the five arguments as thresholds, configs and gain. The values go to
        // sendFiveParams unchanged and in the same order.
        LogUtil.logDebug("FelicaImpl", String.format("ThresholdA:%d, cfgA:%d, ThresholdB:%d, cfgB:%d, gsp:%d",
                poll_a_lv, poll_a_h, poll_b_lv, poll_b_h, rf_gain));
        return ReaderCommands.sendFiveParams(poll_a_lv, poll_a_h, poll_b_lv, poll_b_h, rf_gain);
    }

    @Override
    public int setStrength(int st) {
        LogUtil.logDebug("FelicaImpl", "set strength:" + st);
        return ReaderCommands.setRfStrength(st);
    }

}
