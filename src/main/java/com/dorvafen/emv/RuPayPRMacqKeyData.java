/*
 * Holds one key record for the RuPay_i…PRMacqKey calls; the constructor fixes its arrays at 2, 3
 * and 16 bytes, leaving the byte fields 0.
 */
package com.dorvafen.emv;

public class RuPayPRMacqKeyData {
    public byte szPRMacqKCV_DF54[];
    public byte szPRMacqKey_DF48[];
    public byte ucIsCheckIndex;
    public byte ucIsLegacyCard;
    public byte ucPRMacqKeyIndex_DF4E;
    public byte szSrId_DF16[];
    public byte ucPRMacqKeyLen;

    public RuPayPRMacqKeyData() {
        this.szSrId_DF16 = new byte[2];
        this.szPRMacqKCV_DF54 = new byte[3];
        this.szPRMacqKey_DF48 = new byte[16];
    }
}
