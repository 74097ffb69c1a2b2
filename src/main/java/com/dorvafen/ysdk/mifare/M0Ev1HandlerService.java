/*
 * Provides the M0Ev1Handler binder methods as raw pass-throughs whose results come back only in
 * the caller's response array, since most of them return void. Only open and close build their own
 * command and interpret the reply. They send a fixed command and report success only when the
 * reply's hex text equals that command followed by zeroValue. getInstance ignores its
 * IccCardReaderService argument and always returns the one lazily created instance.
 */
package com.dorvafen.ysdk.mifare;

import android.util.Log;

import app.codec.ByteUtils;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.mifare.M0Ev1Handler;
import com.dorvafen.ysdk.icc.IccCardReaderService;

/**
 * Singleton M0Ev1Handler service. Each call passes the caller's command through
 * HardwareCommands.device.tlvCmd with tag 1200, and the caller's rpc array serves as the
 * receive buffer.
 */
public class M0Ev1HandlerService extends M0Ev1Handler.Stub {
    private static M0Ev1HandlerService m0Ev1Instance;
    private String closeCmd = "02000000";
    private String openCmd = "01000000";

    private String zeroValue = "00000000";
    /**
     * closeCmd followed by zeroValue makes 16 hex characters, so length()/2 sizes close's receive
     * buffer at 8 bytes.
     */
    private String closeExpected = closeCmd + zeroValue;

    private String openExpected = openCmd + zeroValue;
    /**
     * Returns the same rpc array it was given after logging its hex, and the tlvCmd result is
     * discarded; cmd must be non-null because its length is read.
     */
    private byte[] callOnce(byte[] cmd, int s, byte[] rpc) {
        HardwareCommands.device.tlvCmd(rpc, "1200", cmd, cmd.length);
        Log.i("callOnce rst ",ByteUtils.toHexString(rpc));
        return rpc;
    }
    /**
     * Synchronized so concurrent first calls share one instance; the argument is never stored.
     */
    public static synchronized M0Ev1Handler getInstance(IccCardReaderService iccCardReaderService) {
        if (m0Ev1Instance == null) {
            m0Ev1Instance = new M0Ev1HandlerService();
        }
        return m0Ev1Instance;
    }

    private String logTag = M0Ev1HandlerService.class.getSimpleName();
    @Override
    public void VCSL(byte[] cmdVCSL, byte[] rpcVCSL) {
        // rpcVCSL must be non-null here and in every method that reads the response array's length
        // before the call.
        callOnce(cmdVCSL, rpcVCSL.length, rpcVCSL);
    }

    @Override
    public void auth(byte[] cmdAuth, byte[] rpcAuth) {
        callOnce(cmdAuth, rpcAuth.length, rpcAuth);
    }

    @Override
    public boolean close() {
        byte[] data = new byte[closeExpected.length()/2];
        callOnce(ByteUtils.hexStringToBytes(closeCmd), closeExpected.length()/2, data);
        // Success requires all 8 reply bytes to match, so any difference in the trailing 4 bytes
        // returns false.
        return closeExpected.equals(ByteUtils.toHexString(data));
    }

    @Override
    public void getVersion(byte[] cmdGetVersion, byte[] rpcGetVersion) {
        callOnce(cmdGetVersion, 16, rpcGetVersion);
    }

    @Override
    public void increaseCount(byte[] cmdIncreaseCount, byte[] rpcIncreaseCount) {
        callOnce(cmdIncreaseCount, rpcIncreaseCount.length, rpcIncreaseCount);
    }

    @Override
    public boolean open() {
        // Sized the same way as close: 16 hex characters give an 8-byte reply buffer.
        byte[] data = new byte[openExpected.length()/2];
        callOnce(ByteUtils.hexStringToBytes(openCmd), openExpected.length()/2, data);
        String r = ByteUtils.toHexString(data);
        Log.i(logTag,"m0ev1-open-" + r);
        // Returns true only when the reply matches openCmd followed by zeroValue exactly; the
        // reply is logged before the comparison.
        return openExpected.equals(r);
    }

    @Override
    public void read(byte[] cmdRead, byte[] rpcRead) {
        callOnce(cmdRead, 24, rpcRead);
    }

    @Override
    public void readCount(byte[] cmdGC, byte[] rpcGC) {
        callOnce(cmdGC, rpcGC.length, rpcGC);
    }

    @Override
    public void readFast(byte[] cmdReadFast, byte[] rpcReadFast) {
        callOnce(cmdReadFast, rpcReadFast.length, rpcReadFast);
    }

    @Override
    public void readSign(byte[] cmdReadSignature, byte[] rpcReadSignature) {
        callOnce(cmdReadSignature, 40, rpcReadSignature);
    }

    @Override
    public void tearDetect(byte[] cmdTearDetect, byte[] rpcTearDetect) {
        callOnce(cmdTearDetect, rpcTearDetect.length, rpcTearDetect);
    }

    @Override
    public void write(byte[] cmdWrite, byte[] rpcWrite) {
        callOnce(cmdWrite, rpcWrite.length, rpcWrite);
    }

    @Override
    public void writeCompatible(byte[] cmdComWrite, byte[] rpcComWrite) {
        callOnce(cmdComWrite, rpcComWrite.length, rpcComWrite);
    }
}
