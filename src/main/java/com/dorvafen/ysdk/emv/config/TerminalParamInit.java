/*
 * Holds two independent setup routines for the native EMV kernel. initTerminalParam fills an
 * EmvStTermParam with fixed acquirer, merchant and terminal values. It takes the 9F1E field from
 * the last eight characters of the firmware program version, passes the structure to
 * Emv_SetTerminalParam and returns that result. initRfTerminalConfig fills an EmvStatusCheck with
 * contactless check switches and limit fields and passes it to SetRFTerminalConfig. Neither
 * routine reads the other's output.
 */
package com.dorvafen.ysdk.emv.config;

import android.text.TextUtils;

import com.dorvafen.emv.EmvStTermParam;
import com.dorvafen.emv.EmvStatusCheck;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.Logger;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;

public class TerminalParamInit {

    public static int initTerminalParam() {
        Logger.debugLong("EMVProcess", "InitEmvTermPara >> start ");

        EmvStTermParam stTermParam = new EmvStTermParam();

        // Copies the six ASCII bytes of "123456" into the start of the 9F01 acquirer field.
        byte[] value = "123456".getBytes();
        BytesUtil.copyPrefix(stTermParam.szAcqID_n_9F01, value, value.length);
        BytesUtil.copyPrefix(stTermParam.szAddTermCap_b_9F40, new byte[]{}, 5);

        BytesUtil.copyPrefix(stTermParam.szMerCateCode_n_9F15, "01".getBytes(), "01".getBytes().length);
        BytesUtil.copyPrefix(stTermParam.szMerID_ans_9F16, "".getBytes(), "".getBytes().length);
        stTermParam.cEntryMode_n_9F39 = 0x22;
        BytesUtil.copyPrefix(stTermParam.szTermCap_b_9F33, new byte[]{}, 3);
        BytesUtil.copyPrefix(stTermParam.szTermCountryCode_b_9F1A, new byte[]{}, 2);
        BytesUtil.copyPrefix(stTermParam.szTermId_an_9F1C, "".getBytes(), "".getBytes().length);
        stTermParam.cTypeTerm_n_9F35 = 0x22;
        BytesUtil.copyPrefix(stTermParam.szCurCode_n_5F2A, new byte[]{}, 2);
        stTermParam.cCurExp_n_5F36 = 2;
        BytesUtil.copyPrefix(stTermParam.szRefCurrCode_n_9F3C, new byte[]{}, 2);
        stTermParam.cRefCurrExp_n_9F3D = 2;

        // This call sits outside the try, so an exception from it propagates to the caller instead
        // of falling back to "unknow".
        String programVersion = HardwareCommands.FirmwareInfo.getProgramVersion();
        try {
            // Example: a ten-character version "ABCDEFGHIJ" gives substring(2), "CDEFGHIJ". An
            // empty or shorter version skips the block and leaves 9F1E as constructed; the catch
            // writes "unknow" only when the block itself throws.
            if (!TextUtils.isEmpty(programVersion) && programVersion.length() >= 8) {
                // 9F1E 取最后 8 位
                String title = programVersion.substring(programVersion.length() - 8);
                BytesUtil.copyPrefix(stTermParam.szIFD_an_9F1E, title.getBytes(), title.getBytes().length);
            }
        } catch (Exception e) {
            BytesUtil.copyPrefix(stTermParam.szIFD_an_9F1E, "unknow".getBytes(), "unknow".getBytes().length);
        }

        BytesUtil.copyPrefix(stTermParam.szTransProp_9F66, new byte[]{}, 4);

        // Returns the native status; the structure is sent whole, so every field set above must be
        // in place before this line.
        return NativeClassEmv.Emv_SetTerminalParam(stTermParam);
    }

    /**
     * Returns nothing, and the result of SetRFTerminalConfig is not read, so a rejected
     * configuration goes unnoticed here.
     */
    public static void initRfTerminalConfig() {
        EmvStatusCheck statusCheckParam = new EmvStatusCheck();
        statusCheckParam.bSet = 1;
        statusCheckParam.checkStatus = 1;
        statusCheckParam.checkRCTL = 1;
        statusCheckParam.checkCVMLimit = 1;
        statusCheckParam.checkFloorLimit = 1;
        statusCheckParam.optionAmtZore = 0;
        statusCheckParam.checkAmtZore = 1;

        BytesUtil.fillBytesRange(statusCheckParam.sRf_CVMLimit_DF21, 0, 0, 7);
        BytesUtil.fillBytesRange(statusCheckParam.szFloorLimit_b_9F1B, 0, 0, 7);
        BytesUtil.fillBytesRange(statusCheckParam.sRF_TxnLimit_DF20, 0, 0, 7);
        BytesUtil.fillBytesRange(statusCheckParam.sRf_OfflineLimit_DF19, 0, 0, 7);

        statusCheckParam.checkCash = 0;
        statusCheckParam.checkCashBack = 0;
        statusCheckParam.checkOnPIN = 1;
        statusCheckParam.checkSig = 1;
        statusCheckParam.checkExcpt = 0;
        statusCheckParam.cDF19Check = 1;
        statusCheckParam.c9F1BCheck = 1;

        NativeClassEmv.SetRFTerminalConfig(statusCheckParam);
    }

}
