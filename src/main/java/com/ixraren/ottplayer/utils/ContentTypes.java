package com.ixraren.ottplayer.utils;

/**
 * DRM播放源的内容类型
 */
public enum ContentTypes {
    DASH("application/dash+xml");

    private final String mediaSourceParamsContentType;

    ContentTypes(String mediaSourceParamsContentType) {
        this.mediaSourceParamsContentType = mediaSourceParamsContentType;
    }

    public String getMediaSourceParamsContentType() {
        return mediaSourceParamsContentType;
    }
}
