/*
 * Maps the version character at the start of a TR-31 block to a constant, and Tr31KeyBlock picks
 * its unwrapping scheme and MAC length from it.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import java.util.Optional;

/**
 * TR-31 密钥块版本（头部第1字符）
 */
public enum KeyblockType {
    _0_THALES_DES("0"),
    _1_THALES_AES("1"),
    _A_KEY_VARIANT_BINDING("A"),
    _B_TDEA_KEY_DERIVATION_BINDING("B"),
    _C_TDEA_KEY_VARIANT_BINDING("C"),
    _D_AES_KEY_DERIVATION("D");

    private String id;

    KeyblockType(String id) {
        this.id = id;
    }

    /**
     * The names start with an underscore because a Java name cannot begin with a digit. Lookup is
     * by id, so "D" gives _D_AES_KEY_DERIVATION.
     */
    public static Optional<KeyblockType> fromId(String id) {
        for (KeyblockType value : KeyblockType.values()) {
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
