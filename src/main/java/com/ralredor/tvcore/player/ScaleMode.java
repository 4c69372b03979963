/*
 * Lists the three video scale modes, each paired with the int code that fromValue reads and
 * getValue returns.
 */
package com.ralredor.tvcore.player;

public enum ScaleMode {
    INTELLIGENT_MATCH_PARENT(0),
    MATCH_PARENT(1),
    WRAP_CONTENT(2);
    
    private int value;

    private ScaleMode(int value) {
        this.value = value;
    }

    /**
     * Unknown codes fall back to INTELLIGENT_MATCH_PARENT, for example 5 gives
     * INTELLIGENT_MATCH_PARENT.
     */
    public static ScaleMode fromValue(int value) {
        switch (value) {
            case 0:
                return INTELLIGENT_MATCH_PARENT;
            case 1:
                return MATCH_PARENT;
            case 2:
                return WRAP_CONTENT;
            default:
                return INTELLIGENT_MATCH_PARENT;
        }
    }

    public int getValue() {
        return this.value;
    }
}
