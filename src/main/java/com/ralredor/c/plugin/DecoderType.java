package com.ralredor.c.plugin;

/**
 * The decoder choice the plugin keeps, passed to and from it as getValue(). The soft and hard
 * values are the host's player types (LiveHost.useSoftPlayer 1, useHardPlayer 2).
 */
public enum DecoderType {
    INTELLIGENT_DECODER(0),
    SOFT_DECODER(1),
    HARD_DECODER(2);

    private final int value;

    DecoderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives INTELLIGENT_DECODER.
     */
    public static DecoderType fromValue(int value) {
        for (DecoderType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return INTELLIGENT_DECODER;
    }
}
