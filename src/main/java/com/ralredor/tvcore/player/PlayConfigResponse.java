package com.ralredor.tvcore.player;

/**
 * The "playConfig" document. Every value is text; PlayConfigManager parses and stores each one.
 */
public class PlayConfigResponse {
    private String loadingTimeout;
    private String loadingTimeoutStrict;
    private String loadingRepeatTimes;
    private String loadingRepeatTimesStrict;
    private String bufferTimeoutPeriod;
    private String bufferTimeoutPeriodStrict;
    private String bufferTimeout;
    private String bufferTimeoutStrict;
    private String bufferMaxTimeout;
    private String bufferMaxTimeoutStrict;
    private String bufferRepeatTimes;
    private String showLoadingTipDelay;
    private String showHotDelay;
    private String streamsCycleTimes;
    private String videoPlaceholderUrl;

    public String getLoadingTimeout() {
        return loadingTimeout;
    }

    public void setLoadingTimeout(String loadingTimeout) {
        this.loadingTimeout = loadingTimeout;
    }

    public String getLoadingTimeoutStrict() {
        return loadingTimeoutStrict;
    }

    public void setLoadingTimeoutStrict(String loadingTimeoutStrict) {
        this.loadingTimeoutStrict = loadingTimeoutStrict;
    }

    public String getLoadingRepeatTimes() {
        return loadingRepeatTimes;
    }

    public void setLoadingRepeatTimes(String loadingRepeatTimes) {
        this.loadingRepeatTimes = loadingRepeatTimes;
    }

    public String getLoadingRepeatTimesStrict() {
        return loadingRepeatTimesStrict;
    }

    public void setLoadingRepeatTimesStrict(String loadingRepeatTimesStrict) {
        this.loadingRepeatTimesStrict = loadingRepeatTimesStrict;
    }

    public String getBufferTimeoutPeriod() {
        return bufferTimeoutPeriod;
    }

    public void setBufferTimeoutPeriod(String bufferTimeoutPeriod) {
        this.bufferTimeoutPeriod = bufferTimeoutPeriod;
    }

    public String getBufferTimeoutPeriodStrict() {
        return bufferTimeoutPeriodStrict;
    }

    public void setBufferTimeoutPeriodStrict(String bufferTimeoutPeriodStrict) {
        this.bufferTimeoutPeriodStrict = bufferTimeoutPeriodStrict;
    }

    public String getBufferTimeout() {
        return bufferTimeout;
    }

    public void setBufferTimeout(String bufferTimeout) {
        this.bufferTimeout = bufferTimeout;
    }

    public String getBufferTimeoutStrict() {
        return bufferTimeoutStrict;
    }

    public void setBufferTimeoutStrict(String bufferTimeoutStrict) {
        this.bufferTimeoutStrict = bufferTimeoutStrict;
    }

    public String getBufferMaxTimeout() {
        return bufferMaxTimeout;
    }

    public void setBufferMaxTimeout(String bufferMaxTimeout) {
        this.bufferMaxTimeout = bufferMaxTimeout;
    }

    public String getBufferMaxTimeoutStrict() {
        return bufferMaxTimeoutStrict;
    }

    public void setBufferMaxTimeoutStrict(String bufferMaxTimeoutStrict) {
        this.bufferMaxTimeoutStrict = bufferMaxTimeoutStrict;
    }

    public String getBufferRepeatTimes() {
        return bufferRepeatTimes;
    }

    public void setBufferRepeatTimes(String bufferRepeatTimes) {
        this.bufferRepeatTimes = bufferRepeatTimes;
    }

    public String getShowLoadingTipDelay() {
        return showLoadingTipDelay;
    }

    public void setShowLoadingTipDelay(String showLoadingTipDelay) {
        this.showLoadingTipDelay = showLoadingTipDelay;
    }

    public String getShowHotDelay() {
        return showHotDelay;
    }

    public void setShowHotDelay(String showHotDelay) {
        this.showHotDelay = showHotDelay;
    }

    public String getStreamsCycleTimes() {
        return streamsCycleTimes;
    }

    public void setStreamsCycleTimes(String streamsCycleTimes) {
        this.streamsCycleTimes = streamsCycleTimes;
    }

    public String getVideoPlaceholderUrl() {
        return videoPlaceholderUrl;
    }

    public void setVideoPlaceholderUrl(String videoPlaceholderUrl) {
        this.videoPlaceholderUrl = videoPlaceholderUrl;
    }
}
