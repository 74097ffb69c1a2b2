/*
 * Turns one TLV-encoded certificate blacklist entry into the native EmvStBlackCert struct and
 * registers it with the native EMV kernel. Tags are read in a fixed order: RID 9F06, then serial
 * number DF08, then CA key index 9F22. The first missing tag ends the call with its own negative
 * code, so a later tag is never examined when an earlier one is absent.
 */
package com.dorvafen.ysdk.emv.config2;

import android.text.TextUtils;

import com.dorvafen.emv.EmvStBlackCert;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil2;
import com.dorvafen.ysdk.device.TlvLookup;
import app.codec.BytesUtil;

/**
 * 证书黑名单管理类
 * <p>
 * 该类负责将证书添加到黑名单。
 */
public class CertBlackList {

    /**
     * 添加证书到黑名单
     *
     * @param certBlackData 包含证书黑名单数据的 TLV 格式字节数组
     * @return 添加结果的错误码，0 表示成功，负数表示错误
     */
    public static int addCertBlackList(byte[] certBlackData) {
        if (certBlackData == null) {
            return -2; // 参数错误
        }
        EmvStBlackCert emvBlackCert = new EmvStBlackCert();
        // The input is turned into hex only to reject an empty result with -2 and to log it; it is
        // then parsed back into the byte array that the tag lookups read.
        String hexString = HexUtil2.toHexString(certBlackData);
        if (TextUtils.isEmpty(hexString)) {
            return -2; // 参数错误
        }
        Logger.warnString("CertBlackListManager", "addAID:" + hexString);
        certBlackData = HexUtil2.fromHexString(hexString);

        // 获取 RID (TAG 9F06)
        byte[] ridValue = TlvLookup.getTlvValue("9F06", certBlackData);
        if (ridValue != null) {
            // The whole tag value is copied to the start of szRID, so the RID length in the input
            // decides how many bytes of the struct field are filled.
            BytesUtil.copyPrefix(emvBlackCert.szRID, ridValue, ridValue.length);
        } else {
            Logger.errorString("CertBlackListManager", "9F06 is empty");
            return -8036; // TAG 9F06 错误
        }

        // 获取序列号 (TAG DF08)
        byte[] serialNumber = TlvLookup.getTlvValue("DF08", certBlackData);
        if (serialNumber != null) {
            BytesUtil.copyPrefix(emvBlackCert.szSerialNum, serialNumber, serialNumber.length);
        } else {
            Logger.errorString("CertBlackListManager", "DF08 is empty");
            return -8038; // TAG DF08 错误
        }

        // 获取证书索引 (TAG 9F22)
        byte[] certIndex = TlvLookup.getTlvValue("9F22", certBlackData);
        if (certIndex != null) {
            // Only the first byte of the 9F22 value is kept. A present but zero-length value would
            // throw ArrayIndexOutOfBoundsException instead of returning -8037.
            emvBlackCert.cIndex = certIndex[0]; // 索引
        } else {
            Logger.errorString("CertBlackListManager", "9F22 is empty");
            return -8037; // TAG 9F22 错误
        }

        // 调用native方法，添加黑名单证书
        int result = NativeClassEmv.Emv_AddCertBL(emvBlackCert, 1); // 添加证书到黑名单
        Logger.errorString("CertBlackListManager", "Emv_AddCertBL: " + result);
        return result;
    }
}
