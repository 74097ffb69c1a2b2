/*
 * Maps the two-character key usage code of a TR-31 header to a constant. Each constant name starts
 * with its code followed by a descriptive suffix, so B0_BDK stands for "B0".
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import java.util.Optional;

/**
 * TR-31 密钥种类（头部第6-7字符）
 */
public enum KeyUsage {
    B0_BDK("B0"),
    B1_INITIAL_DUKPT_KEY("B1"),
    B2_BASE_KEY_VARIANT("B2"),
    C0_CVK("C0"),
    D0_DATA_ENCRYPTION("D0"),
    D1_ASYMMETRIC_DATA("D1"),
    E0_EMV_MK_AC("E0"),
    E1_EMV_MK_SM_CONF("E1"),
    E2_EMV_MK_SM_INT("E2"),
    E3_EMV_MK_DAC("E3"),
    E4_EMV_MK_DN("E4"),
    E5_EMV_CARD_PERSO("E5"),
    E6_EMV_OTHER("E6"),
    I0_IV("I0"),
    K0_KEK("K0"),
    K1_TR31_KBPK("K1"),
    M0_ISO16609_MAC("M0"),
    M1_ISO9797_1_MAC_1("M1"),
    M3_ISO9797_1_MAC_3("M3"),
    M5_ISO9797_1_MAC_5("M5"),
    M6_ISO9797_1_MAC_5_CMAC("M6"),
    M7_HMAC("M7"),
    P0_PIN_ENCRYPTION("P0"),
    V0_PIN_VERIFICATION_KPV("V0"),
    V1_PIN_VERIFICATION_IBM3624("V1"),
    V2_PIN_VERIFICATION_VISA_PVV("V2");

    private String id;

    KeyUsage(String id) {
        this.id = id;
    }

    /**
     * A linear scan over values() that needs the exact two characters, so "b0" or "B" gives an
     * empty Optional and a null id throws NullPointerException.
     */
    public static Optional<KeyUsage> fromId(String id) {
        for (KeyUsage value : KeyUsage.values()) {
            if (id.equals(value.getId())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    public String getId() {
        return id;
    }
}
