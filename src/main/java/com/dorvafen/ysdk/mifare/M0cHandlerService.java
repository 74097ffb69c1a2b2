/*
 * open and close send fixed commands and succeed only when the hex text of the 8-byte reply equals
 * the command followed by zeroValue. The remaining methods return void and hand their command and
 * response arrays straight to callOnce, so the reply is the only result. getInstance ignores its
 * argument and hands out a single lazily created instance.
 */
package com.dorvafen.ysdk.mifare;

import android.util.Log;

import app.codec.ByteUtils;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.mifare.M0CHandler;
import com.dorvafen.ysdk.icc.IccCardReaderService;

/**
 * Singleton M0CHandler service. Each call sends the caller's command bytes through
 * HardwareCommands.device.tlvCmd with tag 1202 and leaves the reply in the caller's response
 * array.
 */
public class M0cHandlerService extends M0CHandler.Stub {
    private static M0cHandlerService m0cInstance;

    private String zeroValue = "00000000";
    private String closeCmd = "02000000";
    private String closeExpected = closeCmd + zeroValue;

    private String openCmd = "01000000";
    private String openExpected = openCmd + zeroValue;
    /**
     * Both arrays must be non-null: setupcmd's length is read, and the reply lands in acfg, which
     * is logged as hex and returned.
     */
    private byte[] callOnce(byte[] setupcmd, byte[] acfg) {
        HardwareCommands.device.tlvCmd(acfg, "1202", setupcmd, setupcmd.length);
        String b = ByteUtils.toHexString(acfg);
        Log.i(logTag,"callOnce-" + b);
        return acfg;
    }
    public static synchronized M0CHandler getInstance(IccCardReaderService iccCardReaderService) {
        if (m0cInstance == null) {
            m0cInstance = new M0cHandlerService();
        }
        return m0cInstance;
    }

    private String logTag = M0cHandlerService.class.getSimpleName();
    @Override
    public void auth1(byte[] cmdAuth1, byte[] rpcAuth1) {
        // Nothing is returned or checked here; the caller reads the reply from rpcAuth1, as with
        // every void method in this class.
        callOnce(cmdAuth1, rpcAuth1);
    }

    @Override
    public void auth2(byte[] cmdAuth2, byte[] rpcAuth2) {
        callOnce(cmdAuth2, rpcAuth2);
    }

    @Override
    public boolean close() {
        // closeExpected has 16 hex characters, giving an 8-byte buffer for the reply.
        byte[] data = new byte[closeExpected.length()/2];
        callOnce(ByteUtils.hexStringToBytes(closeCmd), data);
        return closeExpected.equals(ByteUtils.toHexString(data));
    }

    @Override
    public boolean open() {
        byte[] data = new byte[openExpected.length()/2];
        callOnce(ByteUtils.hexStringToBytes(openCmd), data);
        String r = ByteUtils.toHexString(data);
        Log.i(logTag,"m0c-open-" + r);
        // A single differing reply byte makes open return false; the raw reply is logged first for
        // diagnosis.
        return openExpected.equals(r);
    }

    @Override
    public void read(byte[] cmdRead, byte[] rpcRead) {
        callOnce(cmdRead, rpcRead);
    }

    @Override
    public void write(byte[] cmdWrite, byte[] rpcWrite) {
        callOnce(cmdWrite, rpcWrite);
    }

    @Override
    public void writeCompatible(byte[] cmdComWrite, byte[] rpcComWrite) {
        callOnce(cmdComWrite, rpcComWrite);
    }
}
