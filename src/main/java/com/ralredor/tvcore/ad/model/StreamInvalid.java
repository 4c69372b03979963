package com.ralredor.tvcore.ad.model;

/**
 * A picture shown in place of a stream that cannot play.
 */
public class StreamInvalid extends BaseAd {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
