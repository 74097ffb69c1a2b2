/*
 * Fills an EmvStQpbocProc with fixed values only, with no input from the caller, and passes it to
 * the native Emv_Qpboc_set.
 */
package com.dorvafen.ysdk.emv.config;

import com.dorvafen.emv.EmvStQpbocProc;
import com.dorvafen.emv.NativeClassEmv;

public class QpbocConfig {
    /**
     * Nothing here reads a result from the native call, so callers get no indication of whether
     * the settings were accepted.
     */
    public static void setQpbocConfig() {

        EmvStQpbocProc qpbocParam = new EmvStQpbocProc();
        qpbocParam.bQpboc_path = 1;
        qpbocParam.nQfail_time = 10;
        qpbocParam.nQfail_totaltime = 60;
        qpbocParam.bQpass = 0;
        qpbocParam.lQpass_Amount = 30000;
        qpbocParam.bQbina = 0;
        qpbocParam.bQbinb = 0;
        qpbocParam.bQsign = 0;
        qpbocParam.lQsign_Amount = 30000;
        qpbocParam.bEctype = 0;
        qpbocParam.bCdcvm = 0;
        qpbocParam.bQuick = 0;
        qpbocParam.bTest = 0;
        qpbocParam.bSet = 1;

        NativeClassEmv.Emv_Qpboc_set(qpbocParam);
    }

}
