package com.ralredor.tvcore.ugc.entity;

/**
 * What the inject request tells the server about this install, sent as the JSON of the
 * injectConditions parameter.
 */
public class InjectConditions {
    private long installTime;
    private long watchDuration;
    private int restoreTimes;
    private int launchTimes;
    private boolean isImport;
    private boolean inject;

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getWatchDuration() {
        return watchDuration;
    }

    public void setWatchDuration(long watchDuration) {
        this.watchDuration = watchDuration;
    }

    public int getRestoreTimes() {
        return restoreTimes;
    }

    public void setRestoreTimes(int restoreTimes) {
        this.restoreTimes = restoreTimes;
    }

    public int getLaunchTimes() {
        return launchTimes;
    }

    public void setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
    }

    public boolean isImport() {
        return isImport;
    }

    public void setImport(boolean isImport) {
        this.isImport = isImport;
    }

    public boolean isInject() {
        return inject;
    }

    public void setInject(boolean inject) {
        this.inject = inject;
    }
}
