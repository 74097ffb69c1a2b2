/*
 * Checks a DUKPT key and KSN through a DukptSession, optionally passes the key through the pin pad
 * transform, then hands the session to HardwareCommands.initDukpt for the given slot.
 */
package com.dorvafen.ysdk.device.pinpad.l;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.pinpad.PinPadServiceImpl;
import app.codec.ByteUtils;
import app.codec.HardwareCommands;

public class BaseDukptAlgorithm {

    /**
     * Returns 0 on success; -23001 if the key is not 32 characters before or after the transform,
     * -23002 for a bad KSN, -23005 if the transform returns null, -23004 if the hardware load
     * fails.
     */
    public int initDukpt(int dukptIndex, String ipek, String ksn, boolean encypt, String keyHeader) {
        DukptSession dukptSession = new DukptSession();
        if (dukptSession.setKey(ipek) != 0) {
            return -23001;
        }

        if (!encypt) {
            Logger.debugLong("BaseDukptAlgorithm", "=== start ciphertext ");
            byte[] in = HexUtil.hexToBytesIgnoringSpaces(ipek);
            byte[] out = PinPadServiceImpl.transformWithKey(0,
                    in, in.length, true, keyHeader);
            if (out == null) {
                return -23005;
            }

            ipek = ByteUtils.toHexString(out);
        }
        // Validate the key again, now in its decrypted form
        if (dukptSession.setKey(ipek) != 0) {
            return -23001;
        }
        if (dukptSession.setKsn(ksn) != 0) {
            return -23002;
        }
        Logger.debugLong("BaseDukptAlgorithm", "=====initDukpt start ");
        if (HardwareCommands.initDukpt((byte) dukptIndex, dukptSession) != 0) {
            return -23004;
        }
        return 0;
    }
}
