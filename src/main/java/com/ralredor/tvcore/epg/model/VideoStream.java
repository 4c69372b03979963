package com.ralredor.tvcore.epg.model;

/**
 * One stream URL of a channel. customStreamType is 0 for an official stream; imported streams
 * get 1 (local file), 2 (share code) or 3 (inject).
 */
public class VideoStream {
    private String url;
    private boolean limited;
    private int customStreamType;

    public VideoStream() {
    }

    public VideoStream(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Set by the stream check rules; a limited stream is one the rules deny.
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public int getCustomStreamType() {
        return customStreamType;
    }

    public void setCustomStreamType(int customStreamType) {
        this.customStreamType = customStreamType;
    }

    public boolean isLocalStream() {
        return customStreamType == 1;
    }

    public boolean isShareStream() {
        return customStreamType == 2;
    }

    public boolean isInjectStream() {
        return customStreamType == 3;
    }
}
