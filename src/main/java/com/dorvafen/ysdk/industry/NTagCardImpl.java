/*
 * Wraps NTag card operations in one shared, lazily created object that sends raw, caller-built
 * commands over the device TLV channel. open and close build fixed 4-byte commands themselves and
 * judge success by an exact 8-byte reply. Every other operation hands back its result only through
 * the caller's response array.
 */
package com.dorvafen.ysdk.industry;

import android.util.Log;

import app.codec.ByteUtils;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.industry.NTagCard;
import com.dorvafen.ysdk.icc.IccCardReaderService;

/**
 * Every operation goes through callOnce with the same command code. The caller's command is sent,
 * and the reply lands in response.
 */
public class NTagCardImpl extends NTagCard.Stub {
    private static NTagCard instance;
    /**
     * This is the fixed TLV command code sent with every request from this class.
     */
    private String commandCode = "1204";
    private String logTag = NTagCardImpl.class.getSimpleName();

    /**
     * response must be large enough for the reply. The same array is returned.
     */
    private byte[] callOnce(byte[] command, byte[] response) {
        HardwareCommands.device.tlvCmd(response, commandCode, command, command.length);
        Log.i(logTag, "callOnce-" + ByteUtils.toHexString(response));
        return response;
    }

    /**
     * The service argument is ignored. The first call creates the instance, and later calls return
     * it.
     */
    public synchronized static NTagCard getInstance(IccCardReaderService service) {
        if (instance == null) {
            instance = new NTagCardImpl();
        }
        return instance;
    }

    @Override
    public void authPwd(byte[] command, byte[] response) {
        callOnce(command, response);
    }

    @Override
    public boolean close() {
        // An 8-byte buffer takes the reply. close succeeds only if the reply reads
        // 0200000000000000, whose first four bytes repeat the command and whose last four are
        // zero. Any other content, including zero bytes left by a short reply, gives false.
        byte[] closeResponse = new byte[8];
        this.callOnce(ByteUtils.hexStringToBytes("02000000"), closeResponse);
        if ("0200000000000000".equalsIgnoreCase(ByteUtils.toHexString(closeResponse))) {
            return true;
        }
        return false;
    }

    @Override
    public void getVersion(byte[] command, byte[] response) {
        callOnce(command, response);
    }

    @Override
    public boolean open() {
        byte[] openResponse = new byte[8];
        // This is the same exact-match check as close, with command 01000000 and expected reply
        // 0100000000000000.
        this.callOnce(ByteUtils.hexStringToBytes("01000000"), openResponse);
        if ("0100000000000000".equalsIgnoreCase(ByteUtils.toHexString(openResponse))) {
            return true;
        }
        return false;
    }

    @Override
    public void read(byte[] command, byte[] response) {
        callOnce(command, response);
    }

    @Override
    public void readCount(byte[] command, byte[] response) {
        callOnce(command, response);
    }

    @Override
    public void readFast(byte[] command, byte[] response) {
        callOnce(command, response);
    }

    @Override
    public void readSign(byte[] command, byte[] response) {
        callOnce(command, response);
    }

    @Override
    public void write(byte[] command, byte[] response) {
        callOnce(command, response);
    }

    @Override
    public void writeCompatible(byte[] command, byte[] response) {
        callOnce(command, response);

    }
}
