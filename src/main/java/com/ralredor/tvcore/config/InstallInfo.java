/*
 * Keeps install-level identity and usage counters in the "PERMANENT_DATA" store: device id, hashed
 * uuid, market channel, install time, launch count, watch duration and device confirmation. init
 * must run first. It creates the store, records the market only on the first run, fills in a
 * device id and uuid when they are missing, and derives a fresh install id from the uuid and the
 * current time. The getters that read "new_launch_times" or "use_time" fall back to the older
 * counters when those keys are absent, and DeviceInfoConfig reports their results.
 */
package com.ralredor.tvcore.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralredor.appengine.util.FileDigestUtils;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.tvcore.util.SystemInfo;
import com.ta.utdid2.device.UTDevice;

public class InstallInfo {
    private static InstallInfo sInstance;
    private String mDeviceId;
    private String mInstallId;
    private PrefsHelper mPrefs;
    private String mUuid;

    static {
        sInstance = new InstallInfo();
    }

    private InstallInfo() {
    }

    public static InstallInfo getInstance() {
        return sInstance;
    }

    private void saveDeviceId(String deviceId) {
        this.mPrefs.putString("dsj_device_id", deviceId);
    }

    /**
     * Only the three usage keys are removed. Ids, market channel, uuid and confirmation are kept.
     */
    public void clear() {
        if (this.mPrefs != null) {
            this.mPrefs.removeKey("install_time");
            this.mPrefs.removeKey("launch_times");
            this.mPrefs.removeKey("watch_duration");
        }
    }

    public String getDeviceId() {
        // Cached in memory after the first non-empty read, so later changes to the stored value
        // are not picked up.
        if (TextUtils.isEmpty(this.mDeviceId)) {
            this.mDeviceId = this.mPrefs.getStringOrDefault("dsj_device_id", "");
        }
        return this.mDeviceId;
    }

    public void init(Context context, String market) {
        if (this.mPrefs == null) {
            this.mPrefs = new PrefsHelper(context, "PERMANENT_DATA");
        }
        // The first market ever passed is kept, and later inits with a different market do not
        // overwrite it.
        if (!this.mPrefs.contains("market_channel")) {
            this.mPrefs.putString("market_channel", market);
        }
        String deviceFingerprint;
        if (TextUtils.isEmpty(getDeviceId())) {
            deviceFingerprint = SystemInfo.getDeviceFingerprint(context);
            saveDeviceId(deviceFingerprint);
        }
        // A new uuid is generated only when none is stored yet. Otherwise the stored
        // uuid is reused.
        if (TextUtils.isEmpty(getUuid())) {
            deviceFingerprint = UTDevice.getUtdid(context);
            // Build.ID is used when no device id is returned. Either way the value is hashed with
            // MD5 before it is stored.
            this.mUuid = FileDigestUtils.md5(TextUtils.isEmpty(deviceFingerprint) ? Build.ID : deviceFingerprint);
            this.mPrefs.putString("al_uuid", this.mUuid);
        } else {
            this.mUuid = getUuid();
        }
        // The install id differs on each init because the current time is mixed in, unlike the
        // stored uuid.
        this.mInstallId = FileDigestUtils.md5(this.mUuid + System.currentTimeMillis());
    }

    public String getMarketChannel() {
        // A stored "new_code_id" takes precedence over the market recorded on the first run.
        String newCode = this.mPrefs.getStringOrDefault("new_code_id", "");
        if (TextUtils.isEmpty(newCode)) {
            return this.mPrefs.getStringOrDefault("market_channel", "");
        }
        return newCode;
    }

    public String getUuid() {
        return this.mPrefs.getStringOrDefault("al_uuid", "");
    }

    public int getRestoreTimes() {
        return this.mPrefs.getInt("restore_times", 0);
    }

    public void setRestoreTimes(int value) {
        this.mPrefs.putInt("restore_times", value);
    }

    public long getInstallTime() {
        return this.mPrefs.getLong("install_time", 0L);
    }

    public void setInstallTime(long installTime) {
        // A zero or negative input stores the current server time instead.
        if (installTime <= 0) {
            installTime = ServerTime.getServerTime();
        }
        this.mPrefs.putLong("install_time", installTime);
    }

    public long getWatchDuration() {
        return this.mPrefs.getLong("watch_duration", 0L);
    }

    public void addWatchDuration(long duration) {
        long nowDuration = getInstance().getWatchDuration() + duration;
        // A negative sum, such as one that wrapped on overflow, is clamped to Long.MAX_VALUE.
        // incrementLaunchTimes clamps to Integer.MAX_VALUE in the same way.
        if (nowDuration < 0) {
            nowDuration = Long.MAX_VALUE;
        }

        this.mPrefs.putLong("watch_duration", nowDuration);
    }

    public int getLaunchTimes() {
        return this.mPrefs.getInt("launch_times", 0);
    }

    public void incrementLaunchTimes() {
        int times = getLaunchTimes() + 1;
        if (times < 0) {
            times = Integer.MAX_VALUE;
        }
        this.mPrefs.putInt("launch_times", times);
    }

    public boolean isDeviceConfirmed() {
        return this.mPrefs.getBoolean("device_confirm", false);
    }

    /**
     * Same key as isDeviceConfirmed, but an unset value reads as true instead of false.
     */
    public boolean isDeviceConfirmedDefault() {
        return this.mPrefs.getBoolean("device_confirm", true);
    }

    public void confirmDevice() {
        this.mPrefs.putBoolean("device_confirm", true);
    }

    public int getNewLaunchTimes() {
        if (this.mPrefs.contains("new_launch_times")) {
            return this.mPrefs.getInt("new_launch_times", 0);
        }
        return getLaunchTimes();
    }

    public long getUseTime() {
        if (this.mPrefs.contains("use_time")) {
            return this.mPrefs.getLong("use_time", 0L);
        }
        return getWatchDuration();
    }

    public long getNewInstallTime() {
        return this.mPrefs.getLong("new_install_time", 0L);
    }
}
