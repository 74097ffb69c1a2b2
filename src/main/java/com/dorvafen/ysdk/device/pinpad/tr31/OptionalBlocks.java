/*
 * Maps the two-character optional block ids to constants. fromOptionId matches exactly, case
 * included, and returns an empty Optional for an unknown id, which makes KeyBlockHeader's get()
 * throw.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import java.util.Optional;

public enum OptionalBlocks {
    KS_PED_TIK_KSN("KS"),
    IK_PED_AES_TIK("IK"),
    PB_PADDING("PB");

    private String optionId;

    OptionalBlocks(String optionId) {
        this.optionId = optionId;

    }

    public static Optional<OptionalBlocks> fromOptionId(String optionId) {
        for (OptionalBlocks optionalBlocks : OptionalBlocks.values()) {
            // A null optionId throws here, because equals is called on the argument.
            if (optionId.equals(optionalBlocks.getOptionId())) {
                return Optional.of(optionalBlocks);
            }
        }
        return Optional.empty();
    }

    public String getOptionId() {
        return optionId;
    }
}
