/*
 * Passes a raw TPM command to a device through DukptUtil.device.tlvCmd and unpacks the reply.
 * tpmExchange prefixes the command with its length in big-endian order and sends it with a fixed
 * option string. It then reads a little-endian payload length from bytes 4 to 7 of a 1024-byte
 * reply buffer and returns that many bytes starting at byte 8. It returns null when the call fails
 * or the length does not fit.
 */
package com.dorvafen.ysdk.tpm;

import android.util.Log;

import app.codec.BytesUtil;
import app.codec.ByteUtils;

import com.dorvafen.yapi.device.tpm.TpmManager;
import com.dorvafen.ysdk.device.DukptUtil;

public class TpmManagerImpl extends TpmManager.Stub {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile TpmManagerImpl instance;

    private TpmManagerImpl() {
        // 私有构造函数以防止外部实例化
    }

    public static TpmManagerImpl getInstance() {
        if (instance == null) {
            synchronized (TpmManagerImpl.class) {
                if (instance == null) {
                    instance = new TpmManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public byte[] tpmExchange(byte[] cmd) {
        // cmd must not be null, since its length is read first; for example, a 10-byte command is
        // prefixed by 10 in big-endian order.
        byte[] length = ByteUtils.intToBigEndianBytes(cmd.length);
        Log.e("TpmManagerImpl","TPM CMD: " + ByteUtils.toHexString(cmd));
        Log.e("TpmManagerImpl","TPM CMD length: " + ByteUtils.toHexString(length));
        byte[] tempbuffer = new byte[1024];
        byte[] concatBytes = ByteUtils.concatBytes(new byte[][]{length, cmd});
        String option = "000076";
        Log.e("TpmManagerImpl", "tpmTest len " +concatBytes.length);
        int ret = DukptUtil.device.tlvCmd(tempbuffer, option, concatBytes, concatBytes.length);
        Log.e("TpmManagerImpl", "tpmTest ret " +ret);
        Log.e("TpmManagerImpl", "tpmTest ret " +ByteUtils.toHexString(tempbuffer));
        if (ret > 0){
            byte[] cmdlen = BytesUtil.copyRange(tempbuffer, 4, 4);
            int intcmdlen = ByteUtils.littleEndianBytesToInt(cmdlen);
            // Rejects a negative length or one that would run past the buffer: 1016 is the largest
            // length accepted, and 1017 gives null.
            if (intcmdlen < 0 || intcmdlen > tempbuffer.length - 8) {
                return null;
            }
            byte[] cmdbuffer = BytesUtil.copyRange(tempbuffer, 8, intcmdlen);
            return cmdbuffer;
        }else {
            return null;
        }
    }
}
