/*
 * Contactless limits and single-byte check switches in one record. The limit buffers are 7 bytes
 * here but 8 in EmvStTermAid, so copies between them must be bounded by 7.
 */
package com.dorvafen.emv;

public class EmvStatusCheck {
    public byte[] szFloorLimit_b_9F1B = new byte[7];
    public byte[] sRf_OfflineLimit_DF19 = new byte[7];
    public byte[] sRF_TxnLimit_DF20 = new byte[7];
    public byte[] sRf_CVMLimit_DF21 = new byte[7];

    public byte checkExcpt;
    public byte checkCash;
    public byte checkCashBack;
    public byte checkAmtZore;
    public byte optionAmtZore;//选择零金额选项
    public byte checkSig;
    public byte checkOnPIN;
    public byte checkFloorLimit;
    public byte checkRCTL;
    public byte checkCVMLimit;

    public byte cDF19Check;
    public byte c9F1BCheck;
    public byte checkStatus;//状态检查

    public byte bSet;
}
