package com.dorvafen.ysdk.industry;

import android.util.Log;

import app.codec.ByteUtils;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.industry.NTagCard;
import com.dorvafen.ysdk.icc.IccCardReaderService;

/**
 * Every operation goes through callOnce with the same command code. The caller's paramA is sent,
 * and the reply lands in paramB.
 */
public class NTagCardImpl extends NTagCard.Stub {
    private static NTagCard instance;
    private String commandCode = "1204";
    private String logTag = NTagCardImpl.class.getSimpleName();

    /**
     * paramB must be large enough for the reply. The same array is returned.
     */
    private byte[] callOnce(byte[] paramA, byte[] paramB) {
        HardwareCommands.device.tlvCmd(paramB, commandCode, paramA, paramA.length);
        Log.i(logTag, "callOnce-" + ByteUtils.toHexString(paramB));
        return paramB;
    }

    public synchronized static NTagCard getInstance(IccCardReaderService service) {
        if (instance == null) {
            instance = new NTagCardImpl();
        }
        return instance;
    }

    @Override
    public void authPwd(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);
    }

    @Override
    public boolean close() {
        byte[] mCloseCmd = new byte[8];
        // Close succeeds only if the 8-byte reply reads exactly 0200000000000000, the four request
        // bytes followed by four zero bytes. Hex case is ignored.
        this.callOnce(ByteUtils.hexStringToBytes("02000000"), mCloseCmd);
        if ("0200000000000000".equalsIgnoreCase(ByteUtils.toHexString(mCloseCmd))) {
            return true;
        }
        return false;
    }

    @Override
    public void getVersion(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);
    }

    @Override
    public boolean open() {
        byte[] mOpenCmd = new byte[8];
        // Open follows the same pattern, expecting 0100000000000000 back for request 01000000.
        this.callOnce(ByteUtils.hexStringToBytes("01000000"), mOpenCmd);
        if ("0100000000000000".equalsIgnoreCase(ByteUtils.toHexString(mOpenCmd))) {
            return true;
        }
        return false;
    }

    @Override
    public void read(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);
    }

    @Override
    public void readCount(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);
    }

    @Override
    public void readFast(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);
    }

    @Override
    public void readSign(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);
    }

    @Override
    public void write(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);
    }

    @Override
    public void writeCompatible(byte[] paramA, byte[] paramB) {
        callOnce(paramA, paramB);

    }
}
