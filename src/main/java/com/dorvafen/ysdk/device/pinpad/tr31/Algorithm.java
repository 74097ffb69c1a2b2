/*
 * Maps the one-character algorithm code of a TR-31 header to a constant. fromId returns an empty
 * Optional for unknown codes, so each caller decides how to reject them.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import java.util.Optional;

/**
 * TR-31 算法类型（头部第8字符）
 */
public enum Algorithm {
    AES("A"),
    DEA("D"),
    ELLIPTIC_CURVE("E"),
    HMAC("H"),
    RSA("R"),
    DSA("S"),
    TDEA("T");

    private String algorithm;

    Algorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * The match is exact and case-sensitive, and a null id throws NullPointerException.
     */
    public static Optional<Algorithm> fromId(String id) {
        for (Algorithm value : Algorithm.values()) {
            if (id.equals(value.getAlgorithm())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
