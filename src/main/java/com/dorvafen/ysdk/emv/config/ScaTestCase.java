/*
 * Toggles bit 0x40 of the second byte of the terminal's 9F66 transaction property bytes in the
 * native EMV terminal parameters. A shared preference "hasChange" in "baseCache" records that the
 * bit was set. handleBundle first undoes any pending change by clearing the bit and resetting the
 * flag. Then, if the bundle asks for it, it sets the bit again and marks the flag. The bit
 * therefore stays set only across calls whose bundle keeps requesting it.
 */
package com.dorvafen.ysdk.emv.config;

import android.os.Bundle;

import com.dorvafen.emv.EmvStTermParam;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.emv.EmvUtilsOperate;

import app.codec.PrefsHelper;

public class ScaTestCase {
    EmvUtilsOperate paramHelper = new EmvUtilsOperate();

    private void syncTerminalParam() {
        EmvStTermParam termParam = paramHelper.getTermParamRaw();
        Logger.debugBytes("SCATestCase", termParam.szTransProp_9F66);
        setTransPropBit(termParam.szTransProp_9F66);
        NativeClassEmv.Emv_SetTerminalParam(termParam);
        Logger.debugLong("SCATestCase", "");
        paramHelper.getTermParam();
        // The flag is stored only after the native write, so the next handleBundle call knows to
        // clear the bit it finds set.
        boolean hasChange = true;
        PrefsHelper.putPrefBoolean(App.getAppContext(), "baseCache", "hasChange", hasChange);

    }

    private void applyPendingChange() {
        boolean hasChange = PrefsHelper.getPrefBoolean(App.getAppContext(), "baseCache", "hasChange", false);
        if (hasChange) {
            PrefsHelper.putPrefBoolean(App.getAppContext(), "baseCache", "hasChange", false);
            EmvStTermParam termParam = paramHelper.getTermParamRaw();
            clearTransPropBit(termParam.szTransProp_9F66);
            NativeClassEmv.Emv_SetTerminalParam(termParam);
            Logger.debugLong("SCATestCase", "");
            paramHelper.getTermParam();
        }
    }

    private void clearTransPropBit(byte[] szTransProp_9F66) {

        if (szTransProp_9F66 != null && szTransProp_9F66.length >= 2) {
            // The int mask ~0x40 clears just that bit, for example 0x60 becomes 0x20; null or
            // shorter arrays are left untouched, but the caller still writes the parameters back.
            szTransProp_9F66[1] = (byte) (szTransProp_9F66[1] & ~0x40);
        }
    }

    private void setTransPropBit(byte[] szTransProp_9F66) {
        if (szTransProp_9F66 != null && szTransProp_9F66.length >= 2) {
            // Example: 0x20 becomes 0x60, and a byte that already has the bit stays the same.
            szTransProp_9F66[1] = (byte) (szTransProp_9F66[1] | 0x40);
        }
    }


    public void handleBundle(Bundle data) {
        boolean isSCASupport = data.getBoolean("", false);
        // Clearing runs before the set, so a request always starts from a cleared bit; a false
        // request leaves it cleared.
        applyPendingChange();
        if (isSCASupport) {
            syncTerminalParam();
        }
    }

}
