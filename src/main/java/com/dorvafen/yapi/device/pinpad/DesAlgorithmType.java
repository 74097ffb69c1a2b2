/*
 * Integer codes for the triple DES variants: 1 plain, 3 CBC and 4 ECB.
 */
package com.dorvafen.yapi.device.pinpad;

public class DesAlgorithmType {
    /**
     * 3DES
     */
    public final static int TDES = 0x01;
    /**
     * 3DES_CBC
     */
    public final static int TDES_CBC = 0x03;
    /**
     * 3DES_ECB
     */
    public final static int TDES_ECB = 0x04;
}
