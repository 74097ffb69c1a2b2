/*
 * Maps the two-character optional block length strings to constants by exact match. A lowercase
 * "0c" therefore matches nothing and gives an empty Optional.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import java.util.Optional;

public enum OptionalBlocksLen {
    LEN_18("18"),
    LEN_14("14"),
    LEN_0C("0C");

    private String len;

    OptionalBlocksLen(String len) {
        this.len = len;

    }

    public static Optional<OptionalBlocksLen> fromLen(String len) {
        for (OptionalBlocksLen optionalBlocksLen : OptionalBlocksLen.values()) {
            // A null len throws here before any constant is tried.
            if (len.equals(optionalBlocksLen.getLen())) {
                return Optional.of(optionalBlocksLen);
            }
        }
        return Optional.empty();
    }

    public String getLen() {
        return len;
    }
}
