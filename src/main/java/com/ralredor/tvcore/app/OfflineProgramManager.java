/*
 * Keeps one eagerly created instance holding a list of substitute programs and an offline config,
 * and uses them to tag channels and to answer per-channel program lookups. refreshFromServer
 * fetches the list over HTTP and, for non-empty data, writes the body to offline.data and stores a
 * cache_time preference. When that request fails, it turns on needRefresh and calls
 * loadCachedPrograms, which reads the same file back on a background task. Both routes hand their
 * list to applyPrograms, which swaps the shared list, re-tags channels through
 * notifyChannelsUpdated and sends an update broadcast. getProgramAt combines the device mask,
 * display rules, strict level, area matching and active time windows to pick a program for a given
 * time.
 */
package com.ralredor.tvcore.app;

import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ParseException2;
import com.ralredor.appengine.net.ResponseParser;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.CloudConfig;
import com.ralredor.tvcore.config.GlobalSwitchConfig;
import com.ralredor.tvcore.entity.OfflineConfigResponse;
import com.ralredor.tvcore.entity.OfflineProgram;
import com.ralredor.tvcore.entity.OfflineRecommend;
import com.ralredor.tvcore.entity.OfflineResponse;
import com.ralredor.tvcore.entity.OfflineTime;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.flags.FeatureFlags;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.riskuser.RiskUserManager;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.ConfigMatcher;
import com.ralredor.tvcore.util.FileUtils;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.tvcore.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the substitute program list and the offline config, and marks channels from them.
 */
public class OfflineProgramManager {

    /**
     * Set only by a successful config request in refreshFromServer. It stays null until then, so
     * getConfig callers must handle null.
     */
    private OfflineConfigResponse config;
    public OfflineConfigResponse getConfig() {
        return config;
    }
    /**
     * Gates loadCachedPrograms; it must be true for the cache to be read at all.
     */
    private boolean needRefresh = false;

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static OfflineProgramManager instance = new OfflineProgramManager();
    /**
     * Replaced as a whole by applyPrograms and null until the first apply. hasPrograms,
     * isChannelAvailable, markUnsupportedChannels and getProgramsForChannel all read this one
     * shared list.
     */
    private List<OfflineProgram> programs;

    private OfflineProgramManager() {

    }

    public static OfflineProgramManager getInstance() {
        return instance;
    }

    /**
     * parseList writes this file and loadPrograms reads it, so both derive the path here to stay
     * in step.
     */
    private String getOfflineFilePath(Context context) {
        return context.getFilesDir().toString() + File.separator + "offline.data";
    }

    /**
     * 检查缓存中是否存在替补节目单内容，并且将替补节目单中存在的频道标记为替补节目单
     */
    public boolean markOfflineChannels(Context context) {
        // Becomes true whenever the alternate flag is on and the channel list is non-empty, even
        // if no channel ends up tagged.
        boolean isOfflineChannelCache = false;
        List<Channel> channels = ChannelManager.getInstance().getAllChannels();
        Channel channel;
        if(FeatureFlags.getAlternateFlag() && channels != null && !channels.isEmpty()) {
            isOfflineChannelCache = true;
            for(Iterator<Channel> it = channels.iterator(); it.hasNext();) {
                channel = it.next();
                // Each channel that isChannelAvailable accepts gets import type 3. Rejected
                // channels keep whatever import type they already had.
                if(channel!=null && OfflineProgramManager.getInstance().isChannelAvailable(channel, context)) {
                    channel.setImportType(3);
                }
            }
        }
        return isOfflineChannelCache;
    }

    /**
     * Does nothing unless needRefresh is already true, which the failure callback in
     * refreshFromServer sets.
     */
    public void loadOfflineCache(final Context context) {
        //替补节目单从缓存中读取
        loadCachedPrograms(context);
    }

    //替补节目单从缓存中读取
    private void loadCachedPrograms(final Context context) {
        // Both needRefresh and the enabled flag must hold. Otherwise no task starts and programs
        // keeps its current value.
        if(needRefresh && FeatureFlags.getEnabledFlag()) {
            new BackgroundTask2() {
                @Override
                protected Object doInBackground() {
                    // Runs off the calling thread. The list or null goes on to onPostExecute as an
                    // untyped Object.
                    return loadPrograms();
                }

                //加载缓存中的节目单并判空
                protected List<OfflineProgram> loadPrograms() {
                    try {
                        // An exception from reading or parsing is swallowed and yields null, the
                        // same as an empty or missing data list.
                        String json = PluginManager.getCacheOffline(getOfflineFilePath(context));
                        OfflineResponse response = parseResponse(json);
                        if(response != null) {
                            if(response.getData() != null && !response.getData().isEmpty()) {
                                return response.getData();
                            }
                        }
                        return null;
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    // The cast matches loadPrograms, which returns either a list or null.
                    savePrograms((List<OfflineProgram>) result);
                }

                protected void savePrograms(List<OfflineProgram> programs) {
                    if (null == programs || programs.isEmpty()) {
                        needRefresh = true;
                    }
                    // needRefresh ends false on every completion, so a later loadOfflineCache call
                    // does nothing until another request failure sets it again.
                    needRefresh = false;
                    // Even a null list is applied, which clears programs, re-tags channels and
                    // still broadcasts.
                    applyPrograms(programs, context);//加载节目单
                    super.onPostExecute(programs);
                }
            }.executeOnExecutor(BackgroundTask2.DEFAULT_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Fires two independent requests, one for the program list and one for the offline config.
     * Neither waits for the other.
     */
    public void refreshFromServer(final Context context) {
        // The ResponseParser passed last builds the value that this callback's onSuccess receives
        // as result.
        HttpHelper.enqueueConverted(ApiConfig.getInstance().buildOfflineRequest(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Cleared even when result is null, so after a successful empty response the cache
                // read stays disabled.
                needRefresh = false;
                if (result != null) {
                    // A null result, which parseList returns for empty data, leaves the current
                    // programs and channel tags unchanged.
                    OfflineProgramManager.this.applyPrograms((List<OfflineProgram>) result, context);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Must be set before loadCachedPrograms, which does nothing while needRefresh is
                // false.
                needRefresh = true;
                //如果请求失败依然从缓存中加载
                loadCachedPrograms(context);
                // loadCachedPrograms only starts a background task, so this log line does not wait
                // for the cache read.
                Logger.errorWithThrowable("OfflineProgramManager", "", e);
            }
        }, new ResponseParser() {
            @Override
            public Object parse(Response response) throws IOException, ParseException2 {
                return parseList(response);
            }

            public List<OfflineProgram> parseList(Response response) throws IOException, ParseException2 {
                // Both 200 and 304 are treated as usable bodies. Any other status fails the
                // request.
                if (response != null && response.isSuccessful() && response.networkResponse() != null
                        && (response.networkResponse().code() == 304
                        || response.networkResponse().code() == 200)) {
                    try {
                        // The body is read once, and this one string is both parsed and written to
                        // the cache file, so the cached text matches what is applied.
                        String json = response.body().string();
                        OfflineResponse ret = parseResponse(json);
                        if (ret == null) {
                            // An empty body, or one that parses to null, fails the request instead
                            // of producing an empty list.
                            throw new ParseException2("response is null");
                        }
                        List<OfflineProgram> programs = null;
                        // The cache file and cache_time are written only for non-empty data. An
                        // empty list returns null, so onSuccess applies nothing.
                        if (ret.getData() != null && !ret.getData().isEmpty()) {
                            PrefsHelper prefs = new PrefsHelper(context, "OFFLINE");
                            // Stores server-adjusted time, not the device clock, as the moment the
                            // cache was written.
                            prefs.putLong("cache_time", ServerTime.getServerTime());
                            FileUtils.writeString(json, new File(getOfflineFilePath(context)));
                            programs = ret.getData();
                        }
                        return programs;
                    } catch (java.io.IOException e) {
                        // An IOException passes through unchanged. Any other error is wrapped in
                        // ParseException2, so parse only throws its two declared types.
                        throw e;
                    } catch (Exception e) {
                        throw new ParseException2(e);
                    }
                } else {
                    // Also reached for a null response or a missing network response, such as a
                    // reply served only from the HTTP cache, where OkHttp leaves networkResponse
                    // null.
                    throw new ParseException2("response code error");
                }
            }
        });

        /**
         * 获取全局开关配置项信息接口
         */
        RequestBody body = RequestBody.create(ApiConstants.jsonMediaType,
                "{\"document\":\"offlineConfig\"}");

        // The body names the offlineConfig document, and enqueueClass is given
        // OfflineConfigResponse as the type to produce.
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildOfflineConfigRequest(body), OfflineConfigResponse.class, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Any other result leaves the previous config in place and does not touch
                // GlobalSwitchConfig.
                if (result != null && result instanceof OfflineConfigResponse) {
                    config = (OfflineConfigResponse) result;
                    // Close data from the config is handed to the global switch config on every
                    // successful fetch.
                    GlobalSwitchConfig.getInstance(context).setOldId(config.getCloseData());

                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure, the previous config and global switch state stay as they were.
                Logger.errorWithThrowable("OfflineProgramManager", "", e);
            }
        });
    }

    private OfflineResponse parseResponse(String json) {
        // Returns null for a null or empty string without calling the JSON parser. Otherwise it
        // returns whatever JsonUtil yields, which every caller null-checks.
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, OfflineResponse.class);
    }

    public boolean hasPrograms() {
        // A null list and an empty list both count as having no programs.
        return programs != null && programs.size() > 0;
    }

    /**
     * 频道是否有替补节目单
     */
    public boolean isChannelAvailable(Channel channel, Context context) {
        // The id must be non-empty and canShowOffline must pass. canShowOffline itself returns
        // true on a mask match, so mask-matched channels return true at the next check without
        // looking at programs.
        if(channel != null && !TextUtils.isEmpty(channel.getId()) && canShowOffline(channel, context)) {
            if(isDeviceMaskMatch(channel, context)) {
                return true;
            }
            if(hasPrograms()) {
                String pkgName = "";
                try {
                    // If the package lookup throws, pkgName stays empty, and time-shift channels
                    // then take the seven-day look-back.
                    pkgName = context.getPackageName();
                } catch(Exception e) {
                }
                for(OfflineProgram program : programs) {
                    if(program != null && channel.getId().equals(program.getChannelId())) {
                        List<OfflineTime> programActiveTime = program.getProgramActiveTime();
                        if(programActiveTime!=null && programActiveTime.size() > 0) {
                            for(OfflineTime activeTime : programActiveTime) {
                                if(activeTime != null) {
                                    // Only the window end is checked, against server time. For
                                    // example, a window ending at 10:00 fails at 12:00 for a
                                    // normal channel but passes for a time-shift channel, since
                                    // 10:00 is later than seven days ago.
                                    long programFloor = ServerTime.getServerTime();
                                    // Time-shift channels look back seven days (604800000 ms = 7 ×
                                    // 24 × 3600 × 1000), except in the one package checked here.
                                    if(channel.canTimeShift() && !"com.belviza.tvlive2".equals(pkgName)) {
                                        programFloor -= 604800000L;
                                    }
                                    // The comparison is strictly greater, so a window ending
                                    // exactly at the floor does not count.
                                    if(activeTime.getEndTime() > programFloor) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the list, possibly with null, then re-marks channels and broadcasts so the UI
     * reloads channel data.
     */
    void applyPrograms(List<OfflineProgram> programs, Context context) {
        // Only the reference is stored, so later changes the caller makes to the same list show
        // through here.
        this.programs = programs;
        notifyChannelsUpdated(context);//重新标记频道是否有创建替补节目单
        // Sent after the tags are updated, so receivers reload channel data that already carries
        // the new import types.
        context.sendBroadcast(new Intent("com.ralredor.base.action.UPDATE_CHANNEL_DATA"));
    }

    /**
     * 标记对应的频道
     */
    public void notifyChannelsUpdated(Context context) {
        // With the alternate flag on, channels are tagged from this list. Otherwise the custom
        // channel manager applies its own marking. Either way, markUnsupportedChannels runs
        // afterwards.
        if(FeatureFlags.getAlternateFlag()) {
            //标记替补
            markOfflineChannels(context);
        } else {
            CustomChannelManager.getInstance(context).applyImportIfEnabled();//标记替补
        }
        //标记下架
        markUnsupportedChannels(context);
    }

    /**
     * 节目单最大类型为0的频道标记为下架
     */
    private void markUnsupportedChannels(Context context) {
        // For each channel id, the highest program type is kept. A channel is marked import type 4
        // only when that maximum is 0. For example, types {0, 2} keep the channel.
        List<Channel> mChannelInfos = ChannelManager.getInstance().getAllChannels();
        // Risk users never have channels marked unsupported.
        if(programs == null || programs.isEmpty() || mChannelInfos == null || mChannelInfos.isEmpty() || RiskUserManager.getInstance(context).isRiskUser()) {
            return;
        }
        // Maps each channel id to the highest program type seen. For example, programs (A,0),
        // (A,2) and (B,0) give {A:2, B:0}, so only B is tagged 4.
        Map<String, Integer> availableChannels = new HashMap<String, Integer>();
        for(OfflineProgram program : programs) {
            if(program != null && !TextUtils.isEmpty(program.getChannelId())) {
                Integer type = availableChannels.get(program.getChannelId());
                if(type == null) {
                    availableChannels.put(program.getChannelId(), program.getType());
                } else {
                    if(program.getType() > type) {
                        availableChannels.put(program.getChannelId(), program.getType());
                    }
                }

            }
        }
        // The map is empty when every program is null or lacks a channel id, and then no channel
        // is touched.
        if(availableChannels == null || availableChannels.isEmpty()) {
            return;
        }
        Channel channel = null;
        Integer type = null;
        for(Iterator<Channel> it = mChannelInfos.iterator(); it.hasNext();) {
            channel = it.next();
            if(channel==null || TextUtils.isEmpty(channel.getId())) {
                continue;
            }
            type = availableChannels.get(channel.getId());
            // The Integer is unboxed for the comparison. Channels absent from the map keep their
            // import type.
            if(type !=null && type == 0) {
                channel.setImportType(4);
            }
        }
    }

    /* 获取频道对应的节目单
    */
    public List<OfflineProgram> getProgramsForChannel(Channel channel)
    {
        // Custom channels are looked up under the matching listed channel's id, as
        // resolveChannelId describes.
        String id = resolveChannelId(channel);
        Logger.debug("OfflineProgramManager", id + "," + programs);
        // Returns null when there is no id or no list. Otherwise it returns the programs for that
        // id in list order, possibly an empty list.
        if(TextUtils.isEmpty(id) || programs == null || programs.size() < 0) return null;
        // A new list is built on each call, so callers may change it without affecting programs.
        List<OfflineProgram> psForId = new ArrayList<OfflineProgram>();
        for(OfflineProgram p : programs) {
            if(p != null && id.equals(p.getChannelId())) {
                psForId.add(p);
            }
        }
        return psForId;
    }

    public boolean hasCurrentProgram(Channel channel, Context context) {
        // Same as calling getProgramAt with the current server time.
        return getCurrentProgram(channel, context) != null;
    }

    /**
     * A mask match always allows display. Third-party channels without a match are refused. Others
     * are hidden when the third push source is set and push stream one is on, or push stream two
     * is on with a specific app installed.
     */
    public boolean canShowOffline(Channel channel, Context context) {
        // A null channel is never shown.
        if(channel != null) {
            if(isDeviceMaskMatch(channel, context)) {
                return true;
            } else if(!channel.isThirdParty()) {
                GlobalSwitchConfig switchConfig = GlobalSwitchConfig.getInstance(context);
                // For example, with the third push source set, push stream one off and push stream
                // two on, the channel is hidden only if the named app is installed.
                boolean isNeedHideOfflineProgramChannel =
                        (AppSettings.getInstance().isThirdPushSource() &&
                                (switchConfig.isPushStreamOne() || (switchConfig.isPushStreamTwo() && AppManager.isAppInstalled(context,
                                        "com.xiaojie.tv"))));
                if(!isNeedHideOfflineProgramChannel) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public OfflineRecommend getRecommend(Channel channel, Context context) {
        // The ad market setting suppresses recommends before any program lookup happens.
        if(CloudConfig.getInstance().isAdMarket()) return null;
        final OfflineProgram curProgram = getCurrentProgram(channel, context);
        return (curProgram != null) ? curProgram.getRecommend() : null;
    }

    public OfflineProgram getCurrentProgram(Channel channel, Context context) {
        // Uses server time, matching the server-based timestamps the active windows are compared
        // with.
        final long timeNow = ServerTime.getServerTime();
        return getProgramAt(channel, context, timeNow);
    }

    /**
     * A mask-matched channel that is not imported, or any mask-matched channel for a risk user,
     * gets a synthetic program open to every area and market, with no time check.
     */
    public OfflineProgram getProgramAt(Channel channel, Context context, long pts) {
        if(channel == null) return null;
        OfflineProgram offprog = null;
        boolean isImportChannel = channel.isImport();
        // A channel counts as listed when ChannelManager finds a category for it. This feeds the
        // strict-level check below together with isImportChannel.
        boolean isInChannelList = ChannelManager.getInstance().findCategoryOfChannel(channel) != null;
        if(isDeviceMaskMatch(channel, context) && (!isImportChannel || RiskUserManager.getInstance(context).isRiskUser())) {
            //当前频道mask支持，并且不是导入频道或为风险用户
            offprog = new OfflineProgram();
            // This program is returned without any pts check, so hasCurrentProgram is true for
            // such channels at every time.
            offprog.setFullArea(1);
            offprog.setFullMarket(1);
            offprog.setCountries("1");
        }
        else if(!canShowOffline(channel, context)) {
            // offprog is still null on this branch.
            return offprog;
        } else {
            List<OfflineProgram> programsForId = getProgramsForChannel(channel);
            Logger.debug("OfflineProgramManager", programsForId + "");
            if(programsForId != null && programsForId.size() > 0) {
                for(OfflineProgram program : programsForId) {
                    List<OfflineTime> programActiveTime = program.getProgramActiveTime();
                    Logger.debug("OfflineProgramManager", programActiveTime + "");
                    if(programActiveTime == null || programActiveTime.size() <= 0) continue;
                    // Imported or listed channels accept only programs whose strict level is 3.
                    if(program.getRealStrict(context)!= 3 && (isImportChannel || isInChannelList)) continue;
                    Logger.debug("OfflineProgramManager", isAreaAllowed(program, context) + "");
                    // isAreaAllowed may overwrite offArea and offMarket with "1" on this shared
                    // program object, and the change persists for later calls.
                    if(!isAreaAllowed(program, context)) {
                        continue;
                    }
                    Logger.debug("OfflineProgramManager", pts + "");
                    for(OfflineTime activeTime : programActiveTime) {
                        if(activeTime != null) {
                            // Strict level 0 also skips windows that start after the last stored
                            // timestamp plus the current server offset.
                            if(program.getRealStrict(context) == 0){
                                // For example, with a last timestamp of 1000 and a server offset
                                // of 50, a window starting at 1100 is skipped even when pts falls
                                // inside it.
                                long currentServerTimeDiff = ServerTime.getServerTimeDiff();
                                long lastServerTime = AppSettings.getLastTimestamp();
                                if(lastServerTime+currentServerTimeDiff < activeTime.getStartTime()) {
                                    continue;
                                }
                            }
                            // The window is half-open: start is included and end excluded.
                            if(pts >= activeTime.getStartTime() && pts < activeTime.getEndTime()) {
                                // The first matching program in list order wins, even if a later
                                // program also covers pts.
                                return program;
                            }
                        }
                    }
                }
            }
        }
        // Null when no window contains pts. On the mask branch, the synthetic program built above.
        return offprog;
    }

    private boolean isDeviceMaskMatch(Channel channel, Context context) {
        boolean ok;
        // Only the low two bits count. 1 means non-mobile only, 2 means mobile only, 3 means both,
        // and 0 means none.
        int deviceMask = channel.getDeviceMask() & 3;
        // Queried on every call. This value decides cases 1 and 2.
        boolean isMoble = SystemInfo.getInstance(context).isMobile();
        switch (deviceMask) {
            case 1:
                ok = !isMoble;
                break;
            case 2:
                ok = isMoble;
                break;
            case 3:
                ok = true;
                break;
            default:
                ok = false;
                break;
        }
        return ok;
    }

    /**
     * Outside the matched countries, the full-area and full-market flags overwrite offArea and
     * offMarket with "1" on the shared program object.
     */
    public boolean isAreaAllowed(OfflineProgram program, Context context) {
        // Inside the matched countries, the program is allowed without looking at area or market.
        if(!ConfigMatcher.matchCountryCode(program.getCountries(), context)) {
            if(program.getFullArea() == 1) {
                program.setOffArea("1");
            }
            if(program.getFullMarket() == 1) {
                program.setOffMarket("1");
            }
            // Both the area-or-city match and the market match must pass.
            return ConfigMatcher.matchAreaOrCity(program.getOffArea(), context) && ConfigMatcher.matchChannelName(program.getOffMarket(), context);
        }
        return true;
    }

    /**
     * Custom channels whose id is "custom_" plus their name, such as "custom_ABC", resolve to the
     * id of the listed channel with the same name.
     */
    private String resolveChannelId(Channel channel) {
        // Returns an empty string for a null channel, which getProgramsForChannel treats as having
        // no id.
        if(channel == null) return "";
        String id = channel.getId();
        if(("custom_" + channel.getName()).equals(id)) {
            Channel chan = ChannelManager.getInstance().getChannelByName(channel.getName());
            // If no listed channel has that name, the original custom id is kept and used for the
            // lookup.
            if(chan != null) {
                id = chan.getId();
            }
        }
        return id;
    }



}
