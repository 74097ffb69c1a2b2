/*
 * Dumps every field of an EmvAidPara into one debug log entry. Each byte-array field is turned
 * into hex text through HexUtil.bytesToHex, and each scalar field is appended through Java string
 * conversion. The pieces are joined in a fixed order and handed to Logger.debugLong under the tag
 * printEmvAidPara. Most pieces carry the generic label emvAidPara, so in the output a value is
 * told apart mainly by its position.
 */
package com.dorvafen.ysdk.emv;

import com.dorvafen.yapi.emv.EmvAidPara;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;

public class EmvAidParaLogger {
    /**
     * Reads each getter once and builds a label-value string for it, changing nothing on the
     * parameter object. The argument must not be null, because its getters are called straight
     * away.
     */
    public static void logAidPara(EmvAidPara emvAidPara) {


        // Byte-array fields go through bytesToHex, so the log shows their bytes as hex text rather
        // than an array reference.
        String getAcquirerID = "getAcquirerID = " + HexUtil.bytesToHex(emvAidPara.getAcquirerID());
        String riskManagement9F1D = "riskManagement9F1D = " + HexUtil.bytesToHex(emvAidPara.getRiskManagement9F1D());
        String emvAidPara1 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getAddTermCap());
        String getAID = ",getAID = " + HexUtil.bytesToHex(emvAidPara.getAID());
        // Scalar lengths and flags are appended the way Java prints their type, so a length of 7
        // appears as the text 7, not as hex.
        String emvAidPara2 = ",emvAidPara = " + emvAidPara.getAID_Length();
        String emvAidPara3 = ",emvAidPara = " + emvAidPara.getAppSelIndicator();
        String emvAidPara4 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getDDOL());
        String emvAidPara5 = ",emvAidPara = " + emvAidPara.getDDOL_Length();

        // This is the only generic label that also names its EMV tag, 9F7B, which is the tag
        // aidParaToTlvString writes for the same value.
        String emvAidPara6 = ",emvAidPara EC_TFL 9F7B = " + HexUtil.bytesToHex(emvAidPara.getEC_TFL());
        String emvAidPara7 = ",emvAidPara = " + emvAidPara.getMaxTargetDomestic();

        String emvAidPara8 = ",emvAidPara = " + emvAidPara.getMaxTargetPercentageInt();
        String getMerCateCode = ",getMerCateCode = " + HexUtil.bytesToHex(emvAidPara.getMerCateCode());
        String getRFCVMLimit = ",getRFCVMLimit = " + HexUtil.bytesToHex(emvAidPara.getRFCVMLimit());
        String getRFOfflineLimit = ",getRFOfflineLimit = " + HexUtil.bytesToHex(emvAidPara.getRFOfflineLimit());
        String getRFTransLimit = ",getRFTransLimit = " + HexUtil.bytesToHex(emvAidPara.getRFTransLimit());
        String emvAidPara9 = ",emvAidPara = " + emvAidPara.getStatusCheck();
        String emvAidPara10 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTAC_Default());
        String emvAidPara11 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTAC_Denial());
        String emvAidPara12 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTAC_Online());
        String emvAidPara13 = ",emvAidPara = " + emvAidPara.getTargetPercentageDomestic();
        String emvAidPara14 = ",emvAidPara = " + emvAidPara.getTargetPercentageInt();
        String emvAidPara15 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTDOL());
        String getTDOL_Length = ",getTDOL_Length = " + emvAidPara.getTDOL_Length();
        String emvAidPara16 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTermAppVer());
        String getTermCap = ",getTermCap = " + HexUtil.bytesToHex(emvAidPara.getTermCap());
        String emvAidPara17 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTermCountryCode());
        String emvAidPara18 = ",emvAidPara = " + emvAidPara.getTerminalPriority();
        String emvAidPara19 = ",emvAidPara = " + emvAidPara.getTermType();
        String emvAidPara20 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTFL_Domestic());
        String emvAidPara21 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getTFL_International());
        String emvAidPara22 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getThresholdValueDomestic());
        String emvAidPara23 = ",emvAidPara = " + HexUtil.bytesToHex(emvAidPara.getThresholdValueInt());
        String emvAidPara24 = ",emvAidPara = " + emvAidPara.getTransCateCode();
        String TransProp = ",TransProp = " + HexUtil.bytesToHex(emvAidPara.getTransProp());
        String TrnCurrencyCode = ",TrnCurrencyCode = " + HexUtil.bytesToHex(emvAidPara.getTrnCurrencyCode());
        String TrnCurrencyExp = ",TrnCurrencyExp = " + emvAidPara.getTrnCurrencyExp();
        // All pieces are concatenated and logged in a single debugLong call, so the whole
        // parameter set appears as one entry; reordering the operands reorders the output.
        Logger.debugLong("printEmvAidPara", getAcquirerID + riskManagement9F1D + emvAidPara1 + getAID
                + emvAidPara2 + emvAidPara3 + emvAidPara4 + emvAidPara5 + emvAidPara6 + emvAidPara7 + emvAidPara8 + getMerCateCode
                + getRFCVMLimit + getRFOfflineLimit + getRFTransLimit + emvAidPara9 + emvAidPara10 + emvAidPara11 + emvAidPara12
                + emvAidPara13 + emvAidPara14 + emvAidPara15 + getTDOL_Length + emvAidPara16 + getTermCap + emvAidPara17 + emvAidPara18 + emvAidPara19
                + emvAidPara20 + emvAidPara21 + emvAidPara22 + emvAidPara23 + emvAidPara24 + TransProp + TrnCurrencyCode + TrnCurrencyExp);
    }
}
