/*
 * Process-wide holder of location, startup, guide and key settings, backed by two preference
 * stores: "LIVE_CONFIG" for most values and "CONFIG" for display mode and the key settings. The
 * single instance is built in a static block, but init must run with a Context before use, because
 * both stores start null and most getters and setters dereference them without a check. Only
 * getAutoInFavorite copes with a missing live store. A static volatile timestamp sits beside the
 * stores and lives only in memory.
 */
package com.ralredor.tvcore.config;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.util.PrefsHelper;

public class AppSettings {
    /**
     * Volatile so a write on one thread is seen by reads on other threads. It is never written to
     * a store, so it starts again at 0 in each new process.
     */
    private static volatile long sLastTimestamp = 0L;
    private static AppSettings sInstance;
    private PrefsHelper mConfigPrefs;
    private PrefsHelper mLivePrefs;

    static {
        sInstance = new AppSettings();
    }

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return sInstance;
    }

    public static long getLastTimestamp() {
        return sLastTimestamp;
    }

    public static void setLastTimestamp(long timestamp) {
        sLastTimestamp = timestamp;
    }

    /**
     * Each store is created only once, so the Context from the first call is the one kept and
     * later calls change nothing.
     */
    public void init(Context context) {
        if (this.mLivePrefs == null) {
            this.mLivePrefs = new PrefsHelper(context, "LIVE_CONFIG");
        }
        if (this.mConfigPrefs == null) {
            this.mConfigPrefs = new PrefsHelper(context, "CONFIG");
        }
    }

    public String getCityCode() {
        return this.mLivePrefs.getStringOrDefault("CITY_CODE", "110100");
    }

    public void setCityCode(String cityCode) {
        // A null or empty code is ignored, so the stored code or the default stays in place. The
        // address, ISP and country setters follow the same rule.
        if (!(cityCode == null || TextUtils.isEmpty(cityCode))) {
            this.mLivePrefs.putString("CITY_CODE", cityCode);
        }
    }

    public String getAddressCode() {
        return this.mLivePrefs.getStringOrDefault("ADDRESS_CODE", "110000");
    }

    public void setAddressCode(String addressCode) {
        if (!TextUtils.isEmpty(addressCode)) {
            this.mLivePrefs.putString("ADDRESS_CODE", addressCode);
        }
    }

    /**
     * Unlike the code setters, the name setters and setBootImagePath store whatever they get,
     * including null or empty text.
     */
    public void setCityName(String cityName) {
        this.mLivePrefs.putString("city_name", cityName);
    }

    public void setProvinceName(String provinceName) {
        this.mLivePrefs.putString("province_name", provinceName);
    }

    public void setCountryName(String countryName) {
        this.mLivePrefs.putString("country_name", countryName);
    }

    public void setIspInfo(String ispInfo) {
        if (!TextUtils.isEmpty(ispInfo)) {
            this.mLivePrefs.putString("isp_info", ispInfo);
        }
    }

    public String getCountryCode() {
        return this.mLivePrefs.getStringOrDefault("COUNTRY_CODE", "CN");
    }

    public void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            this.mLivePrefs.putString("COUNTRY_CODE", countryCode);
        }
    }

    public boolean isAutoStart() {
        return this.mLivePrefs.getBoolean("auto_start", false);
    }

    public void setAutoStart(boolean autoStart) {
        this.mLivePrefs.putBoolean("auto_start", autoStart);
    }

    public void setBootImagePath(String bootImagePath) {
        this.mLivePrefs.putString("boot_image_path", bootImagePath);
    }

    public String getCustomServer() {
        return this.mLivePrefs.getString("custom_server");
    }

    /**
     * Defaults to true, so the gesture hint counts as shown until setShowLearnGesture(false) has
     * been stored.
     */
    public boolean isShowLearnGesture() {
        return this.mLivePrefs.getBoolean("SHOW_LEARN_GESTURE_1", true);
    }

    public void setShowLearnGesture(boolean isShow) {
        this.mLivePrefs.putBoolean("SHOW_LEARN_GESTURE_1", isShow);
    }

    public String getProvincesCode() {
        return this.mLivePrefs.getStringOrDefault("PROVINCES_CODE", "");
    }

    public void setProvincesCode(String provincesCode) {
        this.mLivePrefs.putString("PROVINCES_CODE", provincesCode);
    }

    /**
     * App-wide display mode. ChannelDisplayConfig falls back to it for a null channel or one with
     * no mode of its own.
     */
    public int getDisplayMode() {
        return this.mConfigPrefs.getInt("display_mode", 0);
    }

    public void setDisplayMode(int value) {
        this.mConfigPrefs.putInt("display_mode", value);
    }

    /**
     * Returns 0 instead of failing when init has not yet created the live store.
     */
    public int getAutoInFavorite() {
        return this.mLivePrefs != null ? this.mLivePrefs.getInt("auto_in_favorite", 0) : 0;
    }

    public void setAutoInFavorite(int value) {
        this.mLivePrefs.putInt("auto_in_favorite", value);
    }

    /**
     * Any value other than 0 or 1 is dropped silently, so the stored setting stays within those
     * two values. setUpDownKeySetting keeps the same rule.
     */
    public void setLrSetting(int value) {
        if (value == 1 || value == 0) {
            this.mConfigPrefs.putInt("lr_setting", value);
        }
    }

    public int getUpDownKeySetting() {
        return this.mConfigPrefs.getInt("up_down_key_setting", 0);
    }

    public void setUpDownKeySetting(int value) {
        if (value == 0 || value == 1) {
            this.mConfigPrefs.putInt("up_down_key_setting", value);
        }
    }

    public boolean isThirdPushSource() {
        return this.mLivePrefs.getBoolean("third_push_source", false);
    }

    public void setHasShowTvGuide(boolean volHasShowTvGuide) {
        this.mLivePrefs.putBoolean("HAS_SHOW_TV_GUIDE", volHasShowTvGuide);
    }

    public boolean hasShowTvGuide() {
        return this.mLivePrefs.getBoolean("HAS_SHOW_TV_GUIDE", false);
    }
}
