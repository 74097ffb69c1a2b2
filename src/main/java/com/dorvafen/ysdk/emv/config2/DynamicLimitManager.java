/*
 * Copies the fields of the API-level EmvTermDRL into the native EmvStTermDRL struct and registers
 * that dynamic reader limit entry with the native EMV kernel. It returns the kernel's code
 * unchanged, or -2 for null input.
 */
package com.dorvafen.ysdk.emv.config2;

import com.dorvafen.emv.EmvStTermDRL;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.yapi.emv.EmvTermDRL;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;

/**
 * 动态限制管理器类
 * <p>
 * 该类用于添加动态限制（DRL）配置。
 */
public class DynamicLimitManager {

    /**
     * 添加动态限制，配置相关参数
     *
     * @param emvTermDRL 包含动态限制配置的对象
     * @return 添加结果的错误码，0 表示成功，负数表示错误
     */
    public static int addDynamicLimit(EmvTermDRL emvTermDRL) {
        if (emvTermDRL == null) {
            return -2; // 参数错误
        }
        EmvStTermDRL termDRL = new EmvStTermDRL();
        termDRL.setAppid(emvTermDRL.getAppid());

        // The hex dump covers the whole array returned by getAppid, regardless of the appidLen set
        // on the next line.
        Logger.debugLong("DynamicLimitManager", "getAppid: " + HexUtil.bytesToHex(termDRL.getAppid()));
        // This is a field-by-field copy, so a field added to EmvTermDRL only reaches the kernel if
        // it is also copied here.
        termDRL.setAppidLen(emvTermDRL.getAppidLen());
        termDRL.setDRL_ConfigCheck(emvTermDRL.getDRL_ConfigCheck());
        termDRL.setDRL_Contactless_CVM_Limit(emvTermDRL.getDRL_Contactless_CVM_Limit());
        termDRL.setDRL_Contactless_Floor_Limit(emvTermDRL.getDRL_Contactless_Floor_Limit());
        termDRL.setDRL_Contactless_Transation_Limit(emvTermDRL.getDRL_Contactless_Transation_Limit());
        termDRL.setKernal_type(emvTermDRL.getKernal_type());

        // 调用 native 方法添加动态限制
        int result = NativeClassEmv.EMV_AddDRL(termDRL, 1);
        Logger.errorString("DynamicLimitManager", "addCertRevokedList: " + result);
        return result;
    }

}
