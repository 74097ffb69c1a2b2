/*
 * Holds one record for the RuPay_i…Service calls; arrays are preallocated at 2, 5 and 96 bytes.
 */
package com.dorvafen.emv;

public class RuPayServiceData {

    public int iServiceLen;
    public byte szSrId_DF16[];
    public byte szTSrQ_DF24[];
    public byte szSrData_DF45[];

    public RuPayServiceData() {
        this.szSrId_DF16 = new byte[2];
        this.szTSrQ_DF24 = new byte[5];
        this.szSrData_DF45 = new byte[96];
    }
}
