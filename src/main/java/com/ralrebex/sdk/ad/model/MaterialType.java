/*
 * Media kinds of an ad file, each with a fixed numeric code: image 1, video 2, GIF 3.
 */
package com.ralrebex.sdk.ad.model;

/**
 * 媒体素材的类型：图片、视频及gif
 */
public enum MaterialType {
    IMAGE(1),
    VIDEO(2),
    GIF(3);

    private int value;

    MaterialType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
