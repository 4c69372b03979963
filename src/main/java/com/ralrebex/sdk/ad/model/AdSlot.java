/*
 * Ad slot kinds with their numeric codes; the splash slot is 100.
 */
package com.ralrebex.sdk.ad.model;

public enum AdSlot {
    SPLASH_AD(100);

    private int value;

    AdSlot(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
