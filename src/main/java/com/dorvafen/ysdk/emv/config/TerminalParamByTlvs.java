/*
 * Collects hex TLV strings from a Bundle under "TerminalTlvs" and may append one more entry built
 * from a key loaded by the index under "HASH_KEY_INDEX". The strings are concatenated into one hex
 * string, converted to bytes once, and passed to Emv_SetTerminalParamByTlv with their length. The
 * native result is returned, or 0 when an exception escapes.
 */
package com.dorvafen.ysdk.emv.config;

import android.os.Bundle;

import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.LogUtil;

import app.codec.ByteUtils;
import app.codec.BytesUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class TerminalParamByTlvs {

    /**
     * Each string is converted on its own only to log the ones that fail; a bad string is still
     * appended, so the single conversion of the whole concatenation decides the result and may
     * return null.
     */
    private static byte[] buildTlvBytes(ArrayList<String> values) {
        Logger.debugLong("TerminalParamByTlvs", "TERMINAL_TLVS = " + Arrays.toString(values.toArray()));
        StringBuilder sb = new StringBuilder();
        for (String s : values) {
            if (HexUtil.hexToBytesIgnoringSpaces(s) == null) {
                Logger.debugLong("TerminalParamByTlvs", "TERMINAL_TLVS error = " + s);
            }
            sb.append(s);
        }
        return HexUtil.hexToBytesIgnoringSpaces(sb.toString());
    }


    public static int setTerminalParamByTlvs(Bundle data) {
        try {
            ArrayList<String> TERMINAL_TLVS = data.getStringArrayList("TerminalTlvs");

            byte[] TerminalData = new byte[0];

            int hashKeyIndex = data.getInt("HASH_KEY_INDEX", -1);
            Logger.infoString("TerminalParamByTlvs", "hashKeyIndex: " + hashKeyIndex);
            // Only indices 0 to 99 load a key; the default -1, used when the key is absent, skips
            // this block entirely.
            if (hashKeyIndex >= 0 && hashKeyIndex <= 99) {
                try {
                    byte[] terminalHashKey = BytesUtil.getPinKey(hashKeyIndex);
                    Logger.debugLong("TerminalParamByTlvs", "hash key loaded: " + (terminalHashKey != null));
                    if (terminalHashKey != null) {
                        // Creates the list when the bundle had none, so the key entry can still be
                        // sent alone.
                        if (TERMINAL_TLVS == null) {
                            TERMINAL_TLVS = new ArrayList<>();
                        }
                        TERMINAL_TLVS.add(String.format("", terminalHashKey.length, ByteUtils.toHexString(terminalHashKey)));
                    }
                } catch (Exception e) {
                    // A failure while loading the key is only logged; the TLVs already collected
                    // are still sent.
                    LogUtil.logError("TerminalParamByTlvs", e.getMessage());
                }
            }

            if (TERMINAL_TLVS != null && TERMINAL_TLVS.size() > 0) {
                byte[] bytes = buildTlvBytes(TERMINAL_TLVS);
                // If conversion fails, TerminalData stays the empty array and the native call is
                // still made with length 0.
                if (bytes != null)
                    TerminalData = bytes;
            }

            Logger.infoString("TerminalParamByTlvs", "TerminalData: " + ByteUtils.toHexString(TerminalData));
            return NativeClassEmv.Emv_SetTerminalParamByTlv(TerminalData, TerminalData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception escapes; callers cannot tell this from a native call that
        // itself returned 0.
        return 0;
    }

}
