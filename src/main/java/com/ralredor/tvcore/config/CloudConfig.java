/*
 * Fetches a remote configuration on a background thread at init and spreads it into stored
 * preferences and in-memory fields: API and login hosts, an ad market set, an update type and a
 * boot channel with its time windows. init opens the "LIVE_CONFIG" store, removes one key and
 * starts fetchConfig. The HTTP callback then reaches the singleton, applies each part through the
 * private setters and broadcasts an intent. The boot channel is kept only in memory, so
 * getBootChannelId returns null until a fetch succeeds in the current process.
 */
package com.ralredor.tvcore.config;

import okhttp3.Response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.entity.BootChannel;
import com.ralredor.tvcore.entity.ConfigInfo;
import com.ralredor.tvcore.entity.ServerInfo;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

public class CloudConfig {
    private static CloudConfig sInstance;
    private Set<String> mAdMarkets;
    private BootChannel mBootChannel;
    private PrefsHelper mPrefs;

    static {
        sInstance = new CloudConfig();
    }

    private CloudConfig() {
    }

    public static CloudConfig getInstance() {
        return sInstance;
    }

    public void init(final Context context) {
        // The store is built from the application context rather than the caller's context.
        this.mPrefs = new PrefsHelper(context.getApplicationContext(), "LIVE_CONFIG", 4);
        this.mPrefs.removeKey("bugly_update");
        new Thread() {
            @Override
            public void run() {
                CloudConfig.fetchConfig(context);
            }
        }.start();
    }

    private void applyServerInfo(ServerInfo serverInfo) {
        if (serverInfo != null) {
            saveApiDomain(serverInfo.getApiHost());
            saveLoginApiDomain(serverInfo.getLoginHost());
        }
    }

    void setUpdateType(int type) {
        if (this.mPrefs != null) {
            this.mPrefs.putInt("update_type", type);
        }
    }

    public boolean isAdMarket() {
        // The market set is loaded from the store lazily on first use after init. After that, only
        // setAdMarkets replaces the cached set.
        if (!(this.mAdMarkets != null || this.mPrefs == null)) {
            this.mAdMarkets = this.mPrefs.getStringSet("ad_markets");
        }
        return this.mAdMarkets != null && this.mAdMarkets.contains(AppInfoHolder.getMarketChannelName());
    }

    private void setAdMarkets(Set<String> adMarkets) {
        // A null or empty set from the server leaves the earlier set in place rather than clearing
        // it.
        if (adMarkets != null && adMarkets.size() > 0 && this.mPrefs != null) {
            this.mAdMarkets = adMarkets;
            if (this.mPrefs != null) {
                this.mPrefs.putStringSet("ad_markets", this.mAdMarkets);
            }
        }
    }

    public static boolean isIpAddress(String url) {
        return Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}").matcher(url).find();
    }

    private boolean isValidUrl(String url) {
        // A host is accepted only when it is non-empty, is an http or https URL for
        // URLUtil.isNetworkUrl and contains no dotted-digit pattern. A rejected host leaves the
        // stored domain unchanged.
        return (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url) || isIpAddress(url)) ? false : true;
    }

    private void saveApiDomain(String apiHost) {
        if (this.mPrefs != null && isValidUrl(apiHost)) {
            this.mPrefs.putString("api_domain", apiHost);
        }
    }

    private void saveLoginApiDomain(String loginHost) {
        if (this.mPrefs != null && isValidUrl(loginHost)) {
            this.mPrefs.putString("login_api_domain", loginHost);
        }
    }

    public String getBootChannelId() {
        // Reports an id only while server time falls inside one of the boot channel's windows;
        // otherwise it returns null.
        return (this.mBootChannel == null || !isInPeriod()) ? null : this.mBootChannel.getId();
    }

    public String getString(String key) {
        return this.mPrefs == null ? "" : this.mPrefs.getStringOrDefault(key, "");
    }

    private void setBootChannel(BootChannel bootChannel) {
        this.mBootChannel = bootChannel;
    }

    private static void fetchConfig(final Context context) {
        // The callback runs on the HTTP client's thread. A non-success status or a body that
        // parses to null changes nothing and sends no broadcast.
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildCloudConfigRequest(), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ConfigInfo configInfo = JsonUtil.fromJson(response.body().string(), ConfigInfo.class);
                    if (configInfo != null) {
                        CloudConfig cloudConfig = CloudConfig.getInstance();
                        cloudConfig.applyServerInfo(configInfo.getServer());
                        cloudConfig.setBootChannel(configInfo.getBootChannel());
                        cloudConfig.setAdMarkets(configInfo.getBlackMarkets());
                        if (configInfo.getUpdateConfig() != null) {
                            cloudConfig.setUpdateType(configInfo.getUpdateConfig().getUpdateType());
                        }
                        // Sent only after every part of the config has been applied, so receivers
                        // run after the new values are in place.
                        context.sendBroadcast(new Intent("com.ralredor.base.action.UPDATE_CHANNEL_DATA"));
                    }
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.errorWithThrowable("CloudConfig", "", e);
            }
        });
    }

    // Periods are separated by '#', each given as "start-end" in server time.
    private boolean isInPeriod() {
        if (this.mBootChannel != null) {
            String time = this.mBootChannel.getTime();
            if (!TextUtils.isEmpty(time)) {
                String[] times = time.split("#");
                if (times != null && times.length > 0) {
                    for (String period : times) {
                        Logger.debug("CloudConfig", "period:" + period);
                        // Example: "100-200#500-600" gives two windows, and a server time of 550
                        // falls in the second because the start is inclusive and the end
                        // exclusive. A bound that is empty or fails to parse stays 0, and any text
                        // after a second dash is ignored.
                        String[] dates = period.split("-");
                        if (dates != null && dates.length >= 2) {
                            long[] bounds = new long[2];
                            for (int j = 0; j < 2; j++) {
                                if (!TextUtils.isEmpty(dates[j])) {
                                    try {
                                        bounds[j] = Long.parseLong(dates[j]);
                                        Logger.debug("CloudConfig", "TIME:" + bounds[j]);
                                    } catch (NumberFormatException e) {
                                        Logger.errorWithThrowable("CloudConfig", "", e);
                                    }
                                }
                            }
                            long serverTime = ServerTime.getServerTime();
                            if (serverTime >= bounds[0] && serverTime < bounds[1]) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
