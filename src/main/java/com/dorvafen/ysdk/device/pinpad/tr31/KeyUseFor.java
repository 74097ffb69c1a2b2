/*
 * Maps the mode-of-use character of a TR-31 header to a constant, with each name's first letter
 * being its code.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import java.util.Optional;

/**
 * TR-31 所用模式（头部第9字符）
 */
public enum KeyUseFor {
    B_BOTH_ENCRYPT_DECRYPT("B"),
    C_MAC_CALCULATE("C"),
    D_DECRYPT_ONLY("D"),
    E_ENCRYPT_ONLY("E"),
    G_MAC_GENERATE("G"),
    N_NO_RESTRICTIONS("N"),
    S_SIGNATURE_ONLY("S"),
    T_SIGN_AND_DECRYPT("T"),
    V_MAC_VERIFY("V"),
    X_KEY_DERIVATION("X"),
    Y_KEY_VARIANT("Y");

    private String id;

    KeyUseFor(String id) {
        this.id = id;
    }

    /**
     * The match is case-sensitive and exact: "b" or "BB" gives an empty Optional, and null throws
     * NullPointerException.
     */
    public static Optional<KeyUseFor> fromId(String id) {
        for (KeyUseFor value : KeyUseFor.values()) {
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
