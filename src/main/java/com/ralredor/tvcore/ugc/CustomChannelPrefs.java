/*
 * Singleton over the "CUSTOM_CONFIG" preferences that holds custom-channel settings: file
 * checksums, share codes, import flags and a bit mask of enabled sources. It is built from the
 * application context, so the first caller's Activity is not kept alive by it. Creating the
 * instance removes the "set_input_null" key once per process.
 */
package com.ralredor.tvcore.ugc;

import android.content.Context;

import com.ralredor.tvcore.util.PrefsHelper;

public class CustomChannelPrefs {
    private final PrefsHelper prefs;

    private CustomChannelPrefs(Context context) {
        prefs = new PrefsHelper(context.getApplicationContext(), "CUSTOM_CONFIG");
        prefs.removeKey("set_input_null");
    }

    /**
     * volatile together with the second null check inside the lock lets threads enter getInstance
     * at once and still share a single instance.
     */
    private static volatile CustomChannelPrefs instance;
    public static CustomChannelPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomChannelPrefs.class) {
                if (instance == null) {
                    instance = new CustomChannelPrefs(context);
                }
            }
        }
        return instance;
    }

    public void setInjectFileMd5(String md5) {
        prefs.putString("inject_file_md5", md5);
    }

    public String getInjectFileMd5() {
        return prefs.getString("inject_file_md5");
    }

    public void setImportCustomChannel(boolean isDef) {
        prefs.putBoolean("import_custom_channel", isDef);
    }

    public boolean isImportCustomChannel() {
        // Defaults to true, so importing custom channels stays on until it is explicitly stored as
        // false.
        return prefs.getBoolean("import_custom_channel", true);
    }

    public void setMyShareCode(String value) {
        prefs.putString("my_share_code", value);
    }

    public String getMyShareCode() {
        return prefs.getStringOrDefault("my_share_code", "");
    }

    public void setSetShareCode(String setInputCode) {
        prefs.putString("set_share_code", setInputCode);
    }

    public String getSetShareCode() {
        return prefs.getStringOrDefault("set_share_code", "");
    }

    public void setHaveCustomChannel(boolean haveSdcardChannel) {
        prefs.putBoolean("have_custom_channel", haveSdcardChannel);
    }

    public boolean hasCustomChannel() {
        return prefs.getBoolean("have_custom_channel", false);
    }

    public void setCustomChannelType(int value) {
        prefs.putInt("custom_channel_type", value);
    }

    /**
     * Read as a bit mask: 4 enables inject and 2 enables share; e.g. a stored 6 enables both, 4
     * only inject and 0 neither.
     */
    private int getCustomChannelType() {
        return prefs.getInt("custom_channel_type", 0);
    }

    public String getSdcardCustomFileMd5() {
        return prefs.getStringOrDefault("sdcard_custom_file_md5", "");
    }

    public void setSdcardCustomFileMd5(String value) {
        prefs.putString("sdcard_custom_file_md5", value);
    }

    public boolean isInjectEnabled() {
        // Only bit 4 is tested, so any other bits stored with it do not change the result.
        return (getCustomChannelType() & 4) == 4;
    }

    public boolean isShareEnabled() {
        // Same test for bit 2; e.g. 6 & 2 == 2 is true while 4 & 2 == 0 is false.
        return (getCustomChannelType() & 2) == 2;
    }
}
