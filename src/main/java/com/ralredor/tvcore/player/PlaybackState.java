/*
 * Holds one process-wide string, starting at "0", set and read statically.
 */
package com.ralredor.tvcore.player;

public class PlaybackState {
    private static String value = "0";

    public static void setValue(String value) {
        PlaybackState.value = value;
    }

    public static String getValue() {
        return value;
    }
}
