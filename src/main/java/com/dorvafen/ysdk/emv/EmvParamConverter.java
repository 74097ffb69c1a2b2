/*
 * Translates EMV parameters between the native structures and the SDK parameter objects, and
 * serializes the SDK objects into TLV strings. buildAidPara merges one terminal AID record with
 * the terminal-wide parameters loaded through EmvUtilsOperate, copying fields into fixed-size
 * arrays. aidParaToTlvString writes the resulting object back out tag by tag. buildCapk and
 * capkToTlvString do the same for a CA public key. The TLV writers return null as soon as a
 * required field is missing or has zero length, and otherwise return the TlvBuilder's built
 * string.
 */
package com.dorvafen.ysdk.emv;

import android.content.Context;

import com.dorvafen.emv.EmvStCapk;
import com.dorvafen.emv.EmvStTermAid;
import com.dorvafen.emv.EmvStTermParam;
import com.dorvafen.yapi.emv.EmvAidPara;
import com.dorvafen.yapi.emv.EmvCapk;
import com.dorvafen.ysdk.Logger;
import app.codec.BytesUtil;

/**
 * 参数转换
 *
 */
public class EmvParamConverter {
    /**
     * 参数转换
     *
     * @param app     终端AID参数
     * @param context 上下文
     * @return EmvAidPara，app为空时返回NULL
     */
    protected static EmvAidPara buildAidPara(EmvStTermAid app, Context context) {
        // A null AID record yields null rather than an empty parameter object, so callers must
        // check the result.
        if (app == null) {
            return null;
        }

        EmvAidPara emvAidPara = new EmvAidPara();
        byte[] bTemp = new byte[4];
        byte[] bTemp2 = new byte[20];

        // Terminal-wide values are read from this record: merchant category, country code,
        // capabilities, transaction properties and acquirer ID. Every other value comes from the
        // AID record itself.
        EmvStTermParam termParam = new EmvUtilsOperate(context).getTermParamRaw();

        // The floor-limit buffer is preset to fixed bytes before copyPrefix is called with the
        // AID's 9F1B field and a count of 4.
        bTemp[0] = 0;
        bTemp[1] = 0;
        bTemp[2] = 0x3A;
        bTemp[3] = (byte) 0x98;

        BytesUtil.copyPrefix(bTemp, app.szFloorLimit_b_9F1B, 4);

        byte[] aidBytes = new byte[16];
        BytesUtil.copyPrefix(aidBytes, app.szAID_b_9F06, 16);
        emvAidPara.setAID(aidBytes);
        emvAidPara.setAID_Length(app.cAIDLen);
        emvAidPara.setTFL_Domestic(bTemp);
        // bTemp is kept under floorLimit before it is replaced by a new array, and this one array
        // object is passed to both the domestic and the international floor-limit setters.
        byte[] floorLimit = bTemp;

        bTemp = new byte[4];
        bTemp[0] = app.szRanhold_b_DF15[0];
        bTemp[1] = app.szRanhold_b_DF15[1];
        bTemp[2] = app.szRanhold_b_DF15[2];
        bTemp[3] = app.szRanhold_b_DF15[3];
        emvAidPara.setThresholdValueDomestic(bTemp);
        emvAidPara.setTFL_International(floorLimit);

        // A second, separate 4-byte copy of DF15 is made for the international threshold instead
        // of reusing the domestic array.
        bTemp = new byte[4];
        bTemp[0] = app.szRanhold_b_DF15[0];
        bTemp[1] = app.szRanhold_b_DF15[1];
        bTemp[2] = app.szRanhold_b_DF15[2];
        bTemp[3] = app.szRanhold_b_DF15[3];
        emvAidPara.setThresholdValueInt(bTemp);
        // 长度缩短为2
        bTemp = new byte[4];
        // Only the first two bytes of 9F09 are taken and the rest stay zero; aidParaToTlvString
        // later writes just 2 bytes for this tag.
        bTemp[0] = app.szAppVer_b_9F09[0];
        bTemp[1] = app.szAppVer_b_9F09[1];
        bTemp[2] = 0;
        bTemp[3] = 0;
        emvAidPara.setTermAppVer(bTemp);

        bTemp = new byte[2];
        bTemp[0] = termParam.szMerCateCode_n_9F15[0];
        bTemp[1] = termParam.szMerCateCode_n_9F15[1];
        emvAidPara.setMerCateCode(bTemp);

        bTemp = new byte[2];
        bTemp[0] = termParam.szTermCountryCode_b_9F1A[0];
        bTemp[1] = termParam.szTermCountryCode_b_9F1A[1];
        emvAidPara.setTermCountryCode(bTemp);

        bTemp = new byte[5];
        bTemp[0] = app.szTACDefault_b_DF11[0];
        bTemp[1] = app.szTACDefault_b_DF11[1];
        bTemp[2] = app.szTACDefault_b_DF11[2];
        bTemp[3] = app.szTACDefault_b_DF11[3];
        bTemp[4] = app.szTACDefault_b_DF11[4];
        emvAidPara.setTAC_Default(bTemp);

        bTemp = new byte[5];
        bTemp[0] = app.szTACRefuse_b_DF13[0];
        bTemp[1] = app.szTACRefuse_b_DF13[1];
        bTemp[2] = app.szTACRefuse_b_DF13[2];
        bTemp[3] = app.szTACRefuse_b_DF13[3];
        bTemp[4] = app.szTACRefuse_b_DF13[4];
        emvAidPara.setTAC_Denial(bTemp);

        bTemp = new byte[5];
        bTemp[0] = app.szTACOnline_b_DF12[0];
        bTemp[1] = app.szTACOnline_b_DF12[1];
        bTemp[2] = app.szTACOnline_b_DF12[2];
        bTemp[3] = app.szTACOnline_b_DF12[3];
        bTemp[4] = app.szTACOnline_b_DF12[4];
        emvAidPara.setTAC_Online(bTemp);

        // The DDOL is moved through a 20-byte buffer with a 20-byte count. Its real length is kept
        // separately in DDOL_Length, which aidParaToTlvString uses to cut the DF14 value.
        BytesUtil.copyPrefix(bTemp2, app.szDDOL_b_DF14, 20);
        emvAidPara.setDDOL(bTemp2);
        emvAidPara.setDDOL_Length(app.cDDOLLen);

        // TDOL 仅拷贝，未设置到参数中
        BytesUtil.copyPrefix(bTemp2, termParam.szTDOL_b, 20);

        Logger.debugLong("IcDataHelper", "9F7B>");
        Logger.debugBytes("IcDataHelper", app.sEcLimit_9F7B);

        // The 9F7B array from the AID record is passed as is, and is later written under tag 9F7B
        // with a length of 6.
        emvAidPara.setEC_TFL(app.sEcLimit_9F7B);

        bTemp = new byte[3];
        bTemp[0] = termParam.szTermCap_b_9F33[0];
        bTemp[1] = termParam.szTermCap_b_9F33[1];
        bTemp[2] = termParam.szTermCap_b_9F33[2];
        emvAidPara.setTermCap(bTemp);

        bTemp = new byte[5];
        bTemp[0] = termParam.szAddTermCap_b_9F40[0];
        bTemp[1] = termParam.szAddTermCap_b_9F40[1];
        bTemp[2] = termParam.szAddTermCap_b_9F40[2];
        bTemp[3] = termParam.szAddTermCap_b_9F40[3];
        bTemp[4] = termParam.szAddTermCap_b_9F40[4];
        emvAidPara.setAddTermCap(bTemp);

        // The contactless limits DF19, DF20 and DF21 are passed straight from the AID record
        // instead of through a new buffer.
        emvAidPara.setRFOfflineLimit(app.sRf_OfflineLimit_DF19);
        emvAidPara.setRFTransLimit(app.sRF_TxnLimit_DF20);
        emvAidPara.setRFCVMLimit(app.sRf_CVMLimit_DF21);

        bTemp = new byte[4];
        bTemp[0] = termParam.szTransProp_9F66[0];
        bTemp[1] = termParam.szTransProp_9F66[1];
        bTemp[2] = termParam.szTransProp_9F66[2];
        bTemp[3] = termParam.szTransProp_9F66[3];

        emvAidPara.setTransProp(bTemp);

        bTemp = new byte[6];
        bTemp[0] = termParam.szAcqID_n_9F01[0];
        bTemp[1] = termParam.szAcqID_n_9F01[1];
        bTemp[2] = termParam.szAcqID_n_9F01[2];
        bTemp[3] = termParam.szAcqID_n_9F01[3];
        bTemp[4] = termParam.szAcqID_n_9F01[4];
        bTemp[5] = termParam.szAcqID_n_9F01[5];
        emvAidPara.setAcquirerID(bTemp);
        emvAidPara.setAppSelIndicator(app.cASI_b_DF01);
        // The single DF16 and DF17 values from the AID record fill both the domestic and the
        // international settings.
        emvAidPara.setMaxTargetDomestic(app.cRanMaxPer_b_DF16);
        emvAidPara.setMaxTargetPercentageInt(app.cRanMaxPer_b_DF16);

        emvAidPara.setTerminalPriority((byte) app.cPriority_87);
        emvAidPara.setTargetPercentageDomestic(app.cRanTarPer_b_DF17);
        emvAidPara.setTargetPercentageInt(app.cRanTarPer_b_DF17);
        emvAidPara.setcOnlinePinCap_b_DF18(app.cOnlinePinCap_b_DF18);

        emvAidPara.setTermType(termParam.cTypeTerm_n_9F35);// 设置交易处理需要的标签参数
        emvAidPara.setStatusCheck(termParam.cRfStatusCheck);

        emvAidPara.setTrnCurrencyExp(termParam.cRefCurrExp_n_9F3D);
        // The transaction category code takes only the first byte of the merchant category code;
        // for 9F15 bytes 0x59 0x99 it gets 0x59.
        emvAidPara.setTransCateCode(termParam.szMerCateCode_n_9F15[0]);
        emvAidPara.setRiskManagement9F1D(app.cRiskManage_aid_9F1D);

        return emvAidPara;
    }

    /**
     * tlv 字符串
     *
     * @param aid   aid
     * @param flags 标志（未使用）
     * @return tlv Str
     */
    protected static String aidParaToTlvString(EmvAidPara aid, int flags) {
        // Builds one TLV entry per tag in the order written below; the flags argument is never
        // read.
        EmvUtilsOperate.TlvBuilder tlvBuilder = new EmvUtilsOperate.TlvBuilder();
        Logger.debugBytes("aid :", aid.getAID());
        if (aid.getAID() == null) {
            return null;
        }
        Logger.debugInt("aid length :", aid.getAID_Length());
        if (aid.getAID_Length() == 0) {
            return null;
        }

        // Variable-length values such as this AID and the DDOL below use their stored length.
        // Fixed fields use constant lengths, such as 5 for the TACs and 4 for the floor limit and
        // threshold.
        tlvBuilder.appendBytes("9F06", aid.getAID(), aid.getAID_Length());

        tlvBuilder.appendByte("DF01", aid.getAppSelIndicator());
        tlvBuilder.appendBytes("9F09", aid.getTermAppVer(), 2);

        tlvBuilder.appendBytes("DF11", aid.getTAC_Default(), 5);

        tlvBuilder.appendBytes("DF12", aid.getTAC_Online(), 5);
        tlvBuilder.appendBytes("DF13", aid.getTAC_Denial(), 5);

        tlvBuilder.appendBytes("9F1B", aid.getTFL_Domestic(), 4);
        tlvBuilder.appendBytes("DF15", aid.getThresholdValueDomestic(), 4);
        tlvBuilder.appendBytes("9F1D", aid.getRiskManagement9F1D(), 8);

        tlvBuilder.appendByte("DF16", aid.getMaxTargetDomestic());
        tlvBuilder.appendByte("DF17", aid.getTargetPercentageDomestic());
        tlvBuilder.appendBytes("DF14", aid.getDDOL(), aid.getDDOL_Length());

        tlvBuilder.appendByte("DF18", aid.getcOnlinePinCap_b_DF18());

        // Amount-style tags go through appendTlvBytes with a length of 6 and a true flag, unlike
        // the plain appendBytes used above.
        tlvBuilder.appendTlvBytes("9F7B", aid.getEC_TFL(), 6, true);

        tlvBuilder.appendTlvBytes("DF19", aid.getRFOfflineLimit(), 6, true);
        Logger.debugBytes("aidParaToAidInfo getRFOfflineLimit", aid.getRFOfflineLimit());
        tlvBuilder.appendTlvBytes("DF20", aid.getRFTransLimit(), 6, true);
        Logger.debugBytes("aidParaToAidInfo getRFTransLimit", aid.getRFTransLimit());

        tlvBuilder.appendTlvBytes("DF21", aid.getRFCVMLimit(), 6, true);

        return tlvBuilder.build();

    }


    /**
     * 参数转换
     *
     * @param emvCapk 数据
     * @return Capk
     */
    protected static EmvCapk buildCapk(EmvStCapk emvCapk) {
        // Copies every field of the native CA key record onto a new EmvCapk. The source must not
        // be null, since its fields are read directly.
        EmvCapk capk = new EmvCapk();
        capk.setCA_HashAlgoIndicator(emvCapk.cCAPKHashFlag_b_DF06);
        capk.setCA_PKAlgoIndicator(emvCapk.cCAPKFlag_b_DF07);
        capk.setCA_PKIndex(emvCapk.cCAPKIndex_b_9F22);
        capk.setCAPKExpDate(emvCapk.szCAPKExpire_n_DF05);
        Logger.debugBytes("emvCapk.DF04 = ", emvCapk.szCAPKExponent_b_DF04);
        Logger.debugInt("emvCapk.DF04 len = ", emvCapk.cCapkExpLen);
        // 全部拷贝
        capk.setCAPKExponent(emvCapk.szCAPKExponent_b_DF04);

        Logger.debugBytes("emvCapk.DF04 = ", capk.getCAPKExponent());
        capk.setCAPKModulus(emvCapk.szCAPKMod_b_DF02);
        capk.setChecksumHash(emvCapk.szCAPKCheckSum_b_DF03);
        capk.setLengthOfCAPKExponent(emvCapk.cCapkExpLen);
        capk.setLengthOfCAPKModulus(emvCapk.cCAPKModLen);
        capk.setRID(emvCapk.szRID_b_9F06);
        return capk;
    }

    /**
     * capk TLV
     *
     * @param capk capk
     * @return TLV str
     */
    protected static String capkToTlvString(EmvCapk capk) {
        // The method returns null, dropping any entries already appended, when the RID, expiry
        // date, modulus or exponent is null, or when the exponent or modulus length is zero.
        EmvUtilsOperate.TlvBuilder tlvBuilder = new EmvUtilsOperate.TlvBuilder();

        if (capk.getRID() == null) {
            return null;
        }

        tlvBuilder.appendBytes("9F06", capk.getRID(), 5);
        tlvBuilder.appendByte("9F22", capk.getCA_PKIndex());

        if (capk.getCAPKExpDate() == null) {
            return null;
        }

        // The expiry date is capped at 8 bytes: a 4-byte array writes 4 bytes, while a 10-byte
        // array writes only its first 8.
        int len = (capk.getCAPKExpDate().length < 8) ? capk.getCAPKExpDate().length : 8;
        tlvBuilder.appendBytes("DF05", capk.getCAPKExpDate(), len);
        tlvBuilder.appendByte("DF06", capk.getCA_HashAlgoIndicator());
        tlvBuilder.appendByte("DF07", capk.getCA_PKAlgoIndicator());

        if (capk.getCAPKModulus() == null) {
            return null;
        }
        tlvBuilder.appendBytes("DF02", capk.getCAPKModulus(), capk.getLengthOfCAPKModulus());

        if (capk.getCAPKExponent() == null) {
            return null;
        }
        // An exponent of length 1 is taken from the last byte of the array, not the first; for an
        // array 00 00 03 with length 1, the value written is 03.
        if (capk.getLengthOfCAPKExponent() == 1) {
            tlvBuilder.appendByte("DF04", capk.getCAPKExponent()[(capk.getCAPKExponent().length - 1)]);
        } else {
            tlvBuilder.appendBytes("DF04", capk.getCAPKExponent(), capk.getLengthOfCAPKExponent());
        }

        // These zero-length checks run after DF02 and DF04 are appended, but a null return
        // discards the partly filled builder, so nothing is emitted.
        if (capk.getLengthOfCAPKExponent() == 0) {
            return null;
        }
        if (capk.getLengthOfCAPKModulus() == 0) {
            return null;
        }
        // The checksum is written as 20 bytes whatever the key's lengths are.
        tlvBuilder.appendBytes("DF03", capk.getChecksumHash(), 20);

        return tlvBuilder.build();
    }


}
