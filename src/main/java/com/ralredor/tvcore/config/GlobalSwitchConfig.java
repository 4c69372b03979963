/*
 * Downloads a set of server-side switches, stores them as strings in the "SWITCH_CONFIG" store and
 * offers typed readers over them. fetchSwitchConfig posts a request that names the "switch_config"
 * document and a version taken from CloudConfig. On success a background task stores the values,
 * refreshes channel categories and then calls onInjectDone. The null-result and failure branches
 * call onInjectDone at once, so reporting and the inject check also run after a failed fetch,
 * using whatever switch values were saved earlier. The readers parse the stored text on each call
 * and fall back to fixed defaults when a key is missing or malformed.
 */
package com.ralredor.tvcore.config;

import okhttp3.RequestBody;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ParseException2;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.entity.GlobalSwitchResponse;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.inject.InjectManager;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.PrefsHelper;

import java.net.SocketTimeoutException;

public class GlobalSwitchConfig {
    private static volatile GlobalSwitchConfig sInstance;
    private Context mContext;
    private PrefsHelper mPrefs;

    private GlobalSwitchConfig(Context context) {
        this.mContext = context;
        this.mPrefs = new PrefsHelper(this.mContext, "SWITCH_CONFIG");
    }

    public void fetchSwitchConfig() {
        CustomServiceBody customServiceBody = new CustomServiceBody();
        customServiceBody.setDocument("switch_config");
        // The version sent is whatever CloudConfig holds under a key equal to the switch-config
        // URL, or "" when there is none.
        customServiceBody.setVersion(CloudConfig.getInstance().getString(ApiConfig.getInstance().getSwitchConfigUrl()));
        RequestBody requestBody = RequestBody.create(ApiConstants.jsonMediaType, JsonUtil.toJson(customServiceBody));
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildSwitchConfigRequest(requestBody), GlobalSwitchResponse.class, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.info("GlobalSwitchConfig", "result:" + result);
                // A null or wrongly typed result is treated as a failure with no exception, so it
                // is reported under the plain "fail" label.
                if (result == null || !(result instanceof GlobalSwitchResponse)) {
                    GlobalSwitchConfig.this.reportCheckFailure(null);
                    Logger.debug("GlobalSwitchConfig", "null");
                    GlobalSwitchConfig.this.onInjectDone(false);
                    return;
                }
                GlobalSwitchConfig.this.reportCheckSuccess();
                final GlobalSwitchResponse response = (GlobalSwitchResponse) result;
                // All the writes and the category refresh run in doInBackground, and
                // onInjectDone(true) runs only after every one of them.
                new BackgroundTask2() {
                    @Override
                    protected Object doInBackground() {
                        return saveSwitchConfig();
                    }

                    protected Void saveSwitchConfig() {
                        GlobalSwitchConfig.this.mPrefs.putString("push_stream", response.getLitiga_config());
                        GlobalSwitchConfig.this.mPrefs.putString("vod_switch", response.getVod_config());
                        GlobalSwitchConfig.this.mPrefs.putString("search_share_code_url", response.getSearchShareCodeUrl());

                        GlobalSwitchConfig.this.mPrefs.putString("custom_channel_show_type", response.getNewCustomChannelShowType());
                        GlobalSwitchConfig.this.mPrefs.putString("vod_set_max", response.getDemand_set());
                        GlobalSwitchConfig.this.mPrefs.putString("vod_play_record_max", response.getDemand_play_record());
                        GlobalSwitchConfig.this.mPrefs.putString("live_time_shift", response.getTimeShift());
                        GlobalSwitchConfig.this.mPrefs.putString("inject_switch", response.getInjectSwitch());
                        GlobalSwitchConfig.this.mPrefs.putString("inject_default_switch", response.getInjectDefaultSwitch());
                        GlobalSwitchConfig.this.mPrefs.putString("ser_code_probability", response.getSerCodeProbability());
                        GlobalSwitchConfig.this.mPrefs.putString("import_type", response.getImportType());
                        GlobalSwitchConfig.this.mPrefs.putString("custom_channel_stream_count", response.getCustomChannelStreamCount());
                        GlobalSwitchConfig.this.mPrefs.putString("custom_stream_privilege_switch", response.getCustomStreamPrivilegeSwitch());
                        GlobalSwitchConfig.this.mPrefs.putString("big_data_cache_report_type", response.getBigDataCacheReportType());
                        GlobalSwitchConfig.this.mPrefs.putString("contract_us_content", response.getContractUsContent());
                        // When the server's cache value differs from the stored one, the
                        // accumulated cut is removed. This comparison has to run before the put
                        // below, or the two values would always match.
                        if (!GlobalSwitchConfig.this.mPrefs.getStringOrDefault("glide_memory_cache", "").equals(response.getGlideMemoryCache())) {
                            GlobalSwitchConfig.this.mPrefs.removeKey("glide_memory_cache_cut");
                        }
                        GlobalSwitchConfig.this.mPrefs.putString("glide_memory_cache", response.getGlideMemoryCache());
                        // A null or non-numeric value makes parseInt throw, leaving the previously
                        // stored int in place. Each of the three ints is parsed on its own, so one
                        // bad value does not block the others.
                        try {
                            GlobalSwitchConfig.this.mPrefs.putInt("change_day", Integer.parseInt(response.getChangeDay()));
                        } catch (Exception e) {
                        }
                        try {
                            GlobalSwitchConfig.this.mPrefs.putInt("change_type", Integer.parseInt(response.getChangeType()));
                        } catch (Exception e) {
                        }
                        try {
                            GlobalSwitchConfig.this.mPrefs.putInt("area_type", Integer.parseInt(response.getAreaType()));
                        } catch (Exception e) {
                        }
                        GlobalSwitchConfig.this.mPrefs.putString("change_area", response.getChangeArea());
                        GlobalSwitchConfig.this.mPrefs.putString("new_id", response.getChangeData());
                        // The category refreshes run only after all switch values have been
                        // stored.
                        ChannelManager.getInstance().refreshUserDefineCategory();
                        ChannelManager.getInstance().updateFilterCategory();
                        GlobalSwitchConfig.this.onInjectDone(true);
                        return null;
                    }
                }.execute(new Void[0]);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.errorWithThrowable("GlobalSwitchConfig", "", e);
                GlobalSwitchConfig.this.reportCheckFailure(e);
                GlobalSwitchConfig.this.onInjectDone(false);
            }
        });
    }

    private void reportInject(boolean success) {
        String switchState;
        // The label comes from the inject switch as stored at report time, which is the previous
        // run's value when the fetch failed.
        if (isInjectSwitchOn()) {
            switchState = "global_switch_open";
        } else {
            switchState = "global_switch_close";
        }
        if (success) {
            UmengEventTracker.reportValueIfNotEmpty(this.mContext, "global_switch_inject_success", switchState);
        } else {
            UmengEventTracker.reportValueIfNotEmpty(this.mContext, "global_switch_inject_fail", switchState);
        }
    }

    private void reportCheckSuccess() {
        UmengEventTracker.reportValueIfNotEmpty(this.mContext, "check_global_switch", "success");
    }

    /**
     * Timeouts and parse errors each get their own label. A null exception or any other type is
     * reported as "fail".
     */
    private void reportCheckFailure(Exception exception) {
        if (exception != null && (exception instanceof SocketTimeoutException)) {
            UmengEventTracker.reportValueIfNotEmpty(this.mContext, "check_global_switch", "fail_time_out");
        } else if (exception == null || !(exception instanceof ParseException2)) {
            UmengEventTracker.reportValueIfNotEmpty(this.mContext, "check_global_switch", "fail");
        } else {
            UmengEventTracker.reportValueIfNotEmpty(this.mContext, "check_global_switch", "fail_parse");
        }
    }

    private void onInjectDone(boolean success) {
        reportInject(success);
        // The inject step starts whenever the stored switch is "1", including after a failed
        // fetch.
        if (isInjectSwitchOn()) {
            new InjectManager(this.mContext).start();
        }
    }

    public static GlobalSwitchConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GlobalSwitchConfig.class) {
                if (sInstance == null) {
                    sInstance = new GlobalSwitchConfig(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The show type is stored as text. "1", "2" and "3" each match one of these checks, and the
     * default "0" matches none.
     */
    public boolean isOldShowTypeOne() {
        String oldType = getCustomChannelShowType();
        Logger.info("GlobalSwitchConfig", "OLD:" + oldType);
        return "1".equals(oldType);
    }

    public boolean isInjectSwitchOn() {
        return "1".equals(getInjectSwitch());
    }

    public boolean isOldShowTypeThree() {
        String oldType = getCustomChannelShowType();
        Logger.info("GlobalSwitchConfig", "OLD:" + oldType);
        return "3".equals(oldType);
    }

    public boolean isOldShowTypeTwo() {
        String oldType = getCustomChannelShowType();
        Logger.info("GlobalSwitchConfig", "OLD:" + oldType);
        return "2".equals(oldType);
    }

    public boolean isOldShowTypeAny() {
        return isOldShowTypeTwo() || isOldShowTypeThree();
    }

    public boolean isPushStreamOne() {
        return "1".equals(getPushStream());
    }

    public boolean isPushStreamTwo() {
        return "2".equals(getPushStream());
    }

    public String getSearchShareCodeUrl() {
        return this.mPrefs.getStringOrDefault("search_share_code_url", "http://www.baidu.com/s?wd=%E7%94%B5%E8%A7%86%E5%AE%B66%E4%BD%8D%E5%88%86%E4%BA%AB%E7%A0%81");
    }

    // The stored value is in hours; defaults to one day.
    public int getTimeShiftMillis() {
        // Example: "2" gives 2*60*60*1000 = 7200000 ms, and "0" gives 0, which isTimeShiftEnabled
        // reads as off. Empty text, or text such as "-1" that is not all digits, gives the
        // default.
        String timeShift = getLiveTimeShift();
        if (TextUtils.isEmpty(timeShift) || !TextUtils.isDigitsOnly(timeShift)) {
            return 86400000;
        }
        return ((Integer.valueOf(timeShift).intValue() * 60) * 60) * 1000;
    }

    public boolean isTimeShiftEnabled() {
        return getTimeShiftMillis() > 0;
    }

    private String getLiveTimeShift() {
        return this.mPrefs.getString("live_time_shift");
    }

    private String getPushStream() {
        return this.mPrefs.getStringOrDefault("push_stream", "0");
    }

    private String getCustomChannelShowType() {
        return this.mPrefs.getStringOrDefault("custom_channel_show_type", "0");
    }

    private String getInjectSwitch() {
        return this.mPrefs.getStringOrDefault("inject_switch", "0");
    }

    private String getImportType() {
        return this.mPrefs.getStringOrDefault("import_type", "1");
    }

    /**
     * Empty input never matches. When no type has been stored, the type compared against is "1".
     */
    public boolean isImportType(String type) {
        return TextUtils.isEmpty(type) ? false : type.equals(getImportType());
    }

    public int getCustomChannelStreamCount() {
        int countInt;
        try {
            // A missing key also lands in the catch, since parseInt of null throws
            // NumberFormatException, so both missing and non-numeric counts give 15.
            countInt = Integer.parseInt(this.mPrefs.getString("custom_channel_stream_count"));
        } catch (NumberFormatException e) {
            Logger.errorWithThrowable("GlobalSwitchConfig", "", e);
            countInt = 15;
        }
        return countInt;
    }

    public void updateGlideMemoryCacheCut() {
        // Each call raises the cut by 0.2 from its current value, starting at 0, and stores it as
        // text. Because the float is widened to double, extra digits can appear, for example
        // 0.2000000029802322 after one call. The cut is reset when the server sends a different
        // cache value.
        this.mPrefs.putString("glide_memory_cache_cut", String.valueOf(((double) getGlideMemoryCacheCut()) + 0.2d));
    }

    public float getGlideMemoryCacheCut() {
        // Empty or unparsable text reads as 0.
        String cut = this.mPrefs.getString("glide_memory_cache_cut");
        if (!TextUtils.isEmpty(cut)) {
            try {
                return Float.parseFloat(cut);
            } catch (Exception e) {
            }
        }
        return 0.0f;
    }

    public String getContractUsContent() {
        return this.mPrefs.getStringOrDefault("contract_us_content", "");
    }

    public void setOldId(String oldId) {
        if (this.mPrefs != null) {
            this.mPrefs.putString("old_id", oldId);
        }
    }

    /**
     * Request body, turned into JSON by JsonUtil, that carries the requested document name and
     * version.
     */
    private static class CustomServiceBody {
        private String document;
        private String version;

        public String getDocument() {
            return document;
        }

        public void setDocument(String document) {
            this.document = document;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
