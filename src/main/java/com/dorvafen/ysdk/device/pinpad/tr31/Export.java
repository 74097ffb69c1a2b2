/*
 * Maps the exportability character of a TR-31 header to a constant by exact string match.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import java.util.Optional;

/**
 * TR-31 可导出标志（头部第12字符）
 */
public enum Export {
    E_EXPORTABLE_TRUSTED("E"),
    N_NON_EXPORTABLE("N"),
    S_SENSITIVE("S");

    private String id;

    Export(String id) {
        this.id = id;
    }

    /**
     * An unknown code gives an empty Optional, and a null id throws NullPointerException because
     * equals is called on it.
     */
    public static Optional<Export> fromId(String id) {
        for (Export value : Export.values()) {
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
