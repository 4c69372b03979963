/*
 * Builds OkHttp requests and URLs for the endpoints listed in ApiEndpoint, and lets a
 * cloud-delivered configuration replace each endpoint's default address. init opens the api.prefs
 * store and starts a background fetch. fetchApiConfig writes an override URL, a status and a type
 * into that store, keyed by endpoint key. resolveApiUrl and getEndpointType read those values back
 * whenever a request is built. Each request is tagged with its endpoint key, which
 * NetworkCacheInterceptor passes to isEndpointDisabled when it picks a cache policy. Until init
 * runs, prefs is null and URLs fall back to the ApiEndpoint defaults.
 */
package com.ralredor.tvcore.net;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.net.model.ApiConfigResponse;
import com.ralredor.tvcore.util.ServerTime;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * 存放请求API地址
 */
public class ApiConfig {
    /**
     * Makes buildApiConfigUrl use the fixed test host instead of resolving one. The fetch reads
     * this flag on the thread that init starts, so it only affects that fetch when it is set
     * before init.
     */
    private static boolean testMode;

    /**
     * The single instance, created when the class loads. resolveApiHost is static and reaches the
     * context through this instance.
     */
    private static ApiConfig apiConfig = new ApiConfig();
    /**
     * Set by init and used by resolveApiHost to open the LIVE_CONFIG store. Null until init runs.
     */
    private Context context;
    /**
     * Holds the cloud overrides under each endpoint key, the status_ and type_ prefixed ints, the
     * cached channels URL and the recorded config path. The resolve methods treat null as no
     * overrides, but isEndpointDisabled, getCachedChannelsUrl and cacheChannelsUrl read it without
     * a null check.
     */
    private SharedPreferences prefs;

    private ApiConfig() {

    }

    public static ApiConfig getInstance() {
        return apiConfig;
    }

    /**
     * 初始化配置，并在后台线程拉取云端API配置
     *
     * @param context 上下文
     */
    public void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE);
        // Stored overrides are tied to the config path they were fetched from. On first run
        // (nothing stored, so the empty default never matches) or after getApiConfigPath changes,
        // every key is wiped and the new path is recorded, so old URLs, statuses and types are not
        // reused.
        if (!getApiConfigPath().equals(prefs.getString("api_config_path", ""))) {
            // apply updates the in-memory map at once, so the second edit runs after the clear and
            // the recorded path survives it.
            prefs.edit().clear().apply();
            prefs.edit().putString("api_config_path", getApiConfigPath()).apply();
        }
        // The fetch runs on its own thread because resolveApiHost may do several blocking DNS
        // lookups before any request is sent, and these would otherwise block the caller of init.
        new Thread() {
            @Override
            public void run() {
                fetchApiConfig();
            }
        }.start();

    }

    /**
     * 打开线上测试
     */
    public static void setTestMode(boolean testMode) {
        ApiConfig.testMode = testMode;
    }

    private String getDeviceInfoUrl() {
        return resolveApiUrl(ApiEndpoint.API_DEVICE_INFO);
    }

    /**
     * Always a POST with the given body; unlike the document builders below, it ignores the cloud
     * type flag.
     */
    public Request buildDeviceInfoRequest(RequestBody body) {
        Request request = new Request.Builder()
                .post(body)
                .url(getDeviceInfoUrl())
                .tag(ApiEndpoint.API_DEVICE_INFO.getKey())
                .build();
        return request;
    }

    public Request buildPcInfoRequest() {
        Request request = new Request.Builder()
                .url(resolveApiUrl(ApiEndpoint.API_PC_INFO))
                .tag(ApiEndpoint.API_PC_INFO.getKey())
                .get().build();
        return request;
    }

    public Request buildCoinExchangeRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_COIN_EXCHAGE);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        Request request = new Request.Builder()
                .url(url)
                .tag((Object) ApiEndpoint.API_COIN_EXCHAGE.getKey())
                .get()
                .build();
        return request;
    }


    /**
     * Uses the same '?' or '&' joining rule as buildCoinExchangeRequest, so param must already be
     * encoded query text.
     */
    public Request buildGoodsExchangeRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_GOODS_EXCHAGE);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        Request request = new Request.Builder()
                .url(url)
                .tag((Object) ApiEndpoint.API_GOODS_EXCHAGE.getKey())
                .get()
                .build();
        return request;
    }

    public Request buildTempCoinRequest() {
        String url = resolveApiUrl(ApiEndpoint.API_TEMP_COIN);
        Request request = new Request.Builder()
                .url(url)
                .tag((Object) ApiEndpoint.API_TEMP_COIN.getKey())
                .get()
                .build();
        return request;
    }

    /**
     * The joining rule here is the same as in buildCoinExchangeRequest, and so are the next two
     * builders'.
     */
    public Request buildGetTasksRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_GET_TASKS);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        Request request = new Request.Builder()
                .url(url)
                .tag(ApiEndpoint.API_GET_TASKS.getKey())
                .get()
                .build();
        return request;
    }

    public Request buildGetCoinRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_GET_COIN);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        Request request = new Request.Builder()
                .url(url)
                .tag(ApiEndpoint.API_GET_COIN.getKey())
                .get()
                .build();
        return request;
    }

    public Request buildCompleteTaskRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_COMPLETE_TASK);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        Request request = new Request.Builder()
                .url(url)
                .tag(ApiEndpoint.API_COMPLETE_TASK.getKey())
                .get()
                .build();
        return request;
    }

    public String getRalrebexHotUrl() {
        return resolveApiUrl(ApiEndpoint.API_RALREBEX_HOT);
    }

    /**
     * The URL is resolved again on every call, so a cloud override that arrives after startup
     * applies to the next request.
     */
    public Request buildRalrebexHotRequest() {
        Request request = new Request.Builder()
                .url(getRalrebexHotUrl())
                .tag(ApiEndpoint.API_RALREBEX_HOT.getKey())
                .get()
                .build();
        return request;
    }

    public Request buildAdSdkRequest() {
        Request request = new Request.Builder()
                .url(resolveApiUrl(ApiEndpoint.API_AD_SDK))
                .tag(ApiEndpoint.API_AD_SDK.getKey())
                .get().build();
        return request;
    }

    /**
     * The default path ends in '?', so code is appended directly as the query text, with no
     * encoding.
     */
    public Request buildActivationCheckRequest(String code) {
        Request request = new Request.Builder()
                .url(resolveApiUrl(ApiEndpoint.API_ACTIVATION_CHECK) + code)
                .tag((Object) ApiEndpoint.API_ACTIVATION_CHECK.getKey())
                .get().build();
        return request;
    }

    /**
     * 获取频道列表地址
     *
     * @return 频道列表请求地址
     */
    public String getChannelsUrl() {
        // Appends ?ts= with ServerTime's current value, so every call builds a new URL and never
        // returns the cached one.
        return resolveApiUrl(ApiEndpoint.API_CHANNELS)
                + "?ts=" + ServerTime.getServerTime();
    }

    /**
     * Prefers the URL last stored by cacheChannelsUrl and otherwise builds a fresh one with the
     * current timestamp. prefs is read directly, so init must have run first.
     */
    public String getCachedChannelsUrl() {
        return prefs.getString("cache_" + ApiEndpoint.API_CHANNELS.getKey(),
                getChannelsUrl());
    }

    /**
     * Builds from getChannelsUrl with a fresh timestamp, not from the cached URL.
     */
    public Request buildChannelsRequest() {
        Request request = new Request.Builder()
                .url(getChannelsUrl())
                .tag(ApiEndpoint.API_CHANNELS.getKey())
                .get().build();
        return request;
    }

    /**
     * 获取离线节目单请求地址
     *
     * @return 地址
     */
    public String getOfflineUrl() {
        return resolveApiUrl(ApiEndpoint.API_OFFLINE);
    }

    /**
     * No method is set, so the OkHttp builder's default of GET applies.
     */
    public Request buildOfflineRequest() {
        Request request = new Request.Builder()
                .url(getOfflineUrl())
                .tag(ApiEndpoint.API_OFFLINE.getKey())
                .build();
        return request;
    }

    /**
     * 获取更新请求地址
     *
     * @return 接口
     */
    public String getApkUpdateUrl() {
        return resolveApiUrl(ApiEndpoint.API_APK_UPDATE);
    }

    public String getCloudConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_CLOUD_CONFIG);
    }

    public Request buildCloudConfigRequest() {
        Request request = new Request.Builder()
                .url(getCloudConfigUrl())
                .tag(ApiEndpoint.API_CLOUD_CONFIG.getKey())
                .get().build();
        return request;
    }

    public String getRiskUserUrl() {
        return resolveApiUrl(ApiEndpoint.API_RISK_USER);
    }

    /**
     * Always a POST with body, whatever type the cloud config stored.
     */
    public Request buildRiskUserRequest(RequestBody body) {
        Request request = new Request.Builder()
                .post(body)
                .url(getRiskUserUrl())
                .tag(ApiEndpoint.API_RISK_USER.getKey())
                .build();
        return request;
    }

    /**
     * 获取注入数据接口
     *
     * @return 接口
     */
    public String getInjectUrl() {
        return resolveApiUrl(ApiEndpoint.API_INJECT);
    }

    /**
     * param follows the endpoint path directly and no separator is added, so the caller supplies
     * any '?' or '/' it needs.
     */
    public Request buildInjectRequest(String param) {
        Request request = new Request.Builder()
                .url(getInjectUrl() + param)
                .tag(ApiEndpoint.API_INJECT.getKey())
                .get().build();
        return request;
    }

    /**
     * 获取自定义检测接口
     *
     * @return 接口
     */
    public String getCustomCheckUrl() {
        return resolveApiUrl(ApiEndpoint.API_CUSTOM_CHECK);
    }

    public Request buildCustomCheckRequest() {
        Request request = new Request.Builder()
                .url(getCustomCheckUrl())
                .tag(ApiEndpoint.API_CUSTOM_CHECK.getKey())
                .get().build();
        return request;
    }

    /**
     * 获取内置节目单
     *
     * @return 接口
     */
    public String getCustomSharedUrl() {
        return resolveApiUrl(ApiEndpoint.API_CUSTOM_SHARED);
    }

    /**
     * 获取开关配置接口地址
     *
     * @return 接口
     */
    public String getSwitchConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_SWITCH_CONFIG);
    }

    /**
     * A stored type of 2 switches the request to GET and drops body. Any other stored type, or the
     * default 1 when nothing is stored, posts body. Every builder that calls getEndpointType makes
     * the same choice.
     */
    public Request buildSwitchConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_SWITCH_CONFIG) == 2 ? new Request.Builder()
                .url(getSwitchConfigUrl())
                .tag(ApiEndpoint.API_SWITCH_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(getSwitchConfigUrl())
                .tag(ApiEndpoint.API_SWITCH_CONFIG.getKey())
                .build();
        return request;
    }


    /**
     * 获取广告配置接口地址
     *
     * @return 接口
     */
    public String getAdConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_AD_CONFIG);
    }

    /**
     * param and the ts suffix are appended as given. With the default URL .../api/v4/ad/config,
     * param must open the query (for example ?a=1) for &ts=<server time> to become a second
     * parameter.
     */
    public Request buildAdConfigRequest(String param) {
        Request request = new Request.Builder()
                .url(getAdConfigUrl() + param + "&ts=" + ServerTime.getServerTime())
                .tag(ApiEndpoint.API_AD_CONFIG.getKey())
                .get()
                .build();
        return request;
    }

    /**
     * 获取播控配置接口地址
     *
     * @return 接口
     */
    public String getPlayConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_PLAY_CONFIG);
    }

    public Request buildPlayConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_PLAY_CONFIG) == 2 ? new Request.Builder()
                .url(getPlayConfigUrl())
                .tag(ApiEndpoint.API_PLAY_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(getPlayConfigUrl())
                .tag(ApiEndpoint.API_PLAY_CONFIG.getKey())
                .build();
        return request;
    }

    /**
     * 获取风险账户配置接口地址
     *
     * @return 接口
     */
    public String getRiskConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_RISK_CONFIG);
    }

    public Request buildRiskConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_RISK_CONFIG) == 2 ? new Request.Builder()
                .url(getRiskConfigUrl())
                .tag(ApiEndpoint.API_RISK_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(getRiskConfigUrl())
                .tag(ApiEndpoint.API_RISK_CONFIG.getKey())
                .build();
        return request;
    }

    /**
     * 获取新的退出提示配置接口地址
     *
     * @return 接口
     */
    public String getExitNewPromptConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_EXIT_NEW_PROMPT_CONFIG);
    }

    public Request buildExitNewPromptConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_EXIT_NEW_PROMPT_CONFIG) == 2 ? new Request.Builder()
                .url(getExitNewPromptConfigUrl())
                .tag(ApiEndpoint.API_EXIT_NEW_PROMPT_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(getExitNewPromptConfigUrl())
                .tag(ApiEndpoint.API_EXIT_NEW_PROMPT_CONFIG.getKey())
                .build();
        return request;
    }

    /**
     * 获取gw推荐配置接口地址
     *
     * @return 接口
     */
    public String getGwRecommondConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_GW_RECOMMOND_CONFIG);
    }

    public Request buildGwRecommondConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_GW_RECOMMOND_CONFIG) == 2 ? new Request.Builder()
                .url(getGwRecommondConfigUrl())
                .tag(ApiEndpoint.API_GW_RECOMMOND_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(getGwRecommondConfigUrl())
                .tag(ApiEndpoint.API_GW_RECOMMOND_CONFIG.getKey())
                .build();
        return request;
    }

    /**
     * 获取退出提示配置接口地址
     *
     * @return 接口
     */
    public String getExitPromptConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_EXIT_PROMPT_CONFIG);
    }

    /**
     * 获取热门频道配置信息
     *
     * @return 接口
     */
    public String getHotChannelUrl() {
        return resolveApiUrl(ApiEndpoint.API_HOT_CHANNEL);
    }

    /**
     * The default path ends in '?', so param is the query text: hotchannels? plus a=1 gives
     * .../hotchannels?a=1.
     */
    public Request buildHotChannelRequest(String param) {
        Request request = new Request.Builder()
                .url(getHotChannelUrl() + param)
                .tag(ApiEndpoint.API_HOT_CHANNEL.getKey())
                .get()
                .build();
        return request;
    }

    /**
     * 获取频道一天的节目单
     *
     * @param channelId 频道id
     * @param date      日期 yyyyMMdd
     */
    public Request buildProgramRequest(String channelId, String date) {
        // The endpoint URL is a format template whose two %s slots are filled in order by
        // channelId and date. An override URL without placeholders is used unchanged, because
        // String.format ignores surplus arguments.
        Request request = new Request.Builder()
                .url(String.format(resolveApiUrl(ApiEndpoint.API_PROGRAM), channelId, date))
                .tag(ApiEndpoint.API_PROGRAM.getKey())
                .get()
                .build();
        return request;
    }

    /**
     * 获取插件接口
     *
     * @return 插件接口
     */
    public String getPluginUpdateUrl() {
        // Returned unformatted: the default path still holds the module and verCode %s slots for
        // the caller to fill.
        return resolveApiUrl(ApiEndpoint.API_PLUGIN_UPDATE);
    }

    /**
     * 获取离线提示配置接口
     *
     * @return 接口
     */
    private String getOfflineConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_OFFLINE_CONFIG);
    }

    public Request buildOfflineConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_OFFLINE_CONFIG) == 2 ? new Request.Builder()
                .url(getOfflineConfigUrl())
                .tag(ApiEndpoint.API_OFFLINE_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(getOfflineConfigUrl())
                .tag(ApiEndpoint.API_OFFLINE_CONFIG.getKey())
                .build();
        return request;
    }

    /**
     * 获取登录配置接口
     *
     * @return 接口
     */
    private String getLoginConfigUrl() {
        return resolveApiUrl(ApiEndpoint.API_LOGIN_CONFIG);
    }

    public Request buildLoginConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_LOGIN_CONFIG) == 2 ? new Request.Builder()
                .url(getLoginConfigUrl())
                .tag(ApiEndpoint.API_LOGIN_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(getLoginConfigUrl())
                .tag(ApiEndpoint.API_LOGIN_CONFIG.getKey())
                .build();
        return request;
    }

    /**
     * 获取任务配置
     *
     * @param body 请求体
     * @return 请求
     */
    public Request buildWatchTaskTipRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_WATCH_TASK_TIP) == 2 ? new Request.Builder()
                .url(resolveApiUrl(ApiEndpoint.API_WATCH_TASK_TIP))
                .tag(ApiEndpoint.API_WATCH_TASK_TIP.getKey())
                .get()
                .build() : new Request.Builder()
                .post(body)
                .url(resolveApiUrl(ApiEndpoint.API_WATCH_TASK_TIP))
                .tag(ApiEndpoint.API_WATCH_TASK_TIP.getKey())
                .build();
        return request;
    }

    /**
     * 获取进入提示配置
     *
     * @param body 请求体
     * @return 请求
     */
    public Request buildEnterTipRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_ENTER_TIP) == 2 ? new Request.Builder()
                .url(resolveApiUrl(ApiEndpoint.API_ENTER_TIP))
                .tag(ApiEndpoint.API_ENTER_TIP.getKey())
                .get()
                .build() : new Request.Builder()
                .post(body)
                .url(resolveApiUrl(ApiEndpoint.API_ENTER_TIP))
                .tag(ApiEndpoint.API_ENTER_TIP.getKey())
                .build();
        return request;
    }

    public Request buildEventConfigRequest(RequestBody body) {
        Request request = getEndpointType(ApiEndpoint.API_EVENT_CONFIG) == 2 ? new Request.Builder()
                .url(resolveApiUrl(ApiEndpoint.API_EVENT_CONFIG))
                .tag(ApiEndpoint.API_EVENT_CONFIG.getKey())
                .get().build() : new Request.Builder()
                .post(body)
                .url(resolveApiUrl(ApiEndpoint.API_EVENT_CONFIG))
                .tag(ApiEndpoint.API_EVENT_CONFIG.getKey())
                .build();
        return request;
    }

    /**
     * 收藏新增
     *
     * @return 接口
     */
    public String getFavoriteAddUrl() {
        return resolveApiUrl(ApiEndpoint.API_FAVORITE_ADD);
    }

    /**
     * Only channelName is percent-encoded with Uri.encode; channelId is appended as given.
     */
    public Request buildFavoriteAddRequest(String channelId, String channelName, RequestBody body) {
        String url = getFavoriteAddUrl();
        url = url + "?channelId=" + channelId + "&channelName=" + Uri.encode(channelName);
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .tag(ApiEndpoint.API_FAVORITE_ADD.getKey())
                .build();
        return request;
    }

    /**
     * 收藏同步
     *
     * @return 接口
     */
    private String getFavoriteSyncUrl() {
        return resolveApiUrl(ApiEndpoint.API_FAVORITE_SYNC);
    }

    public Request buildFavoriteSyncRequest(RequestBody body) {
        Request request = new Request.Builder()
                .post(body)
                .url(getFavoriteSyncUrl())
                .tag(ApiEndpoint.API_FAVORITE_SYNC.getKey())
                .build();
        return request;
    }

    /**
     * @return 收藏获取
     */
    private String getFavoriteGetUrl() {
        return resolveApiUrl(ApiEndpoint.API_FAVORITE_GET);
    }

    /**
     * get() is called before url(); the order of builder calls does not change the request.
     */
    public Request buildFavoriteGetRequest() {
        Request request = new Request.Builder()
                .get()
                .url(getFavoriteGetUrl())
                .tag(ApiEndpoint.API_FAVORITE_GET.getKey())
                .build();
        return request;
    }

    /**
     * @return 收藏删除
     */
    private String getFavoriteDelUrl() {
        return resolveApiUrl(ApiEndpoint.API_FAVORITE_DEL);
    }

    /**
     * channelIds goes into the query unencoded, and body is still sent as a POST.
     */
    public Request buildFavoriteDelRequest(RequestBody body, String channelIds) {
        String url = getFavoriteDelUrl();
        url = url + "?channelIds=" + channelIds;
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .tag(ApiEndpoint.API_FAVORITE_DEL.getKey())
                .build();
        return request;
    }


    /**
     * 获取微信二维码ID地址
     *
     * @return 二维码
     */
    public String getWxQrcodeUrl() {
        return resolveApiUrl(ApiEndpoint.API_WX_QRCODE);
    }

    /**
     * 获取微信登录地址
     *
     * @return 登录地址
     */
    public String getWxLoginUrl() {
        return resolveApiUrl(ApiEndpoint.API_WX_LOGIN);
    }

    /**
     * 获取手机扫码登录地址
     *
     * @return 扫码登录地址
     */
    public String getMobileQrcodeUrl() {
        return resolveApiUrl(ApiEndpoint.API_MOBILE_QRCODE);
    }

    /**
     * 获取手机登录扫码结果
     *
     * @return 手机扫码登录结果
     */
    public String getMobileLoginUrl() {
        return resolveApiUrl(ApiEndpoint.API_MOBILE_LOGIN);
    }

    /**
     * 获取专属信息地址
     *
     * @return 专属信息地址
     */
    public String getExclusiveUrl() {
        return resolveApiUrl(ApiEndpoint.API_EXCLUSIVE);
    }

    /**
     * 获取微信注销地址
     *
     * @return 注销地址
     */
    public String getWxLogoutUrl() {
        return resolveApiUrl(ApiEndpoint.API_WX_LOGOUT);
    }

    /**
     * 获取微信用户信息地址
     *
     * @return 地址
     */
    public String getWxUserInfoUrl() {
        return resolveApiUrl(ApiEndpoint.API_WX_USER_INFO);
    }

    /**
     * 播控
     *
     * @return 获取播控地址
     */
    public String getPlayControlUrl() {
        return resolveApiUrl(ApiEndpoint.API_PLAY_CONTROL);
    }

    public Request buildPlayControlRequest() {
        Request request = new Request.Builder()
                .url(getPlayControlUrl())
                .tag(ApiEndpoint.API_PLAY_CONTROL.getKey())
                .get().build();
        return request;
    }

    /**
     * 获取CDN配置
     *
     * @return 插件配置
     */
    public String getPluginBackupUrl() {
        // Falls back to the CDN default instead of the API default. A cloud override stored under
        // the same key still wins.
        return resolveCdnUrl(ApiEndpoint.API_PLUGIN_BACKUP);
    }

    /**
     * Works like resolveApiUrl but falls back to getCdnUrl. A null endpoint yields an empty
     * string.
     */
    private String resolveCdnUrl(ApiEndpoint endpoint) {
        if (endpoint == null) {
            return "";
        }
        return prefs == null ? endpoint.getCdnUrl() : prefs.getString(endpoint.getKey(),
                endpoint.getCdnUrl());
    }

    private String resolveApiUrl(ApiEndpoint endpoint) {
        if (endpoint == null) {
            return "";
        }
        return prefs == null ? endpoint.getUrl() : prefs.getString(endpoint.getKey(),
                endpoint.getUrl());
    }

    /**
     * Yields 1 when prefs or endpoint is null or the cloud sent no type. Only a stored 2 changes
     * how requests are built.
     */
    private int getEndpointType(ApiEndpoint endpoint) {
        int type = 1;
        if (prefs != null && endpoint != null) {
            type = prefs.getInt("type_" + endpoint.getKey(), type);
        }
        return type;
    }

    /**
     * Package-private so NetworkCacheInterceptor can call it. An endpoint counts as disabled only
     * when the cloud stored status 0 for its key; a missing status reads as 1. An unknown or empty
     * key therefore never counts as disabled.
     */
    boolean isEndpointDisabled(String key) {
        return prefs.getInt("status_" + key, 1) == 0;
    }

    /**
     * Null or empty URLs are ignored, so an earlier cached URL stays in place.
     */
    public void cacheChannelsUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cache_" + ApiEndpoint.API_CHANNELS.getKey(), url);
            editor.apply();
        }
    }


    /**
     * 请求云端配置
     */
    private void fetchApiConfig() {
        // The request carries no endpoint tag. Building it may block on DNS inside
        // buildApiConfigUrl, which is why it runs on init's thread.
        Request request = new Request.Builder()
                .url(buildApiConfigUrl())
                .get().build();
        HttpHelper.enqueueWithCallback(request, new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(Call call, Response response) {
                InputStream inputStream = response.body().byteStream();
                ApiConfigResponse.Body body;
                try {
                    // Any parse error drops this update and keeps the overrides stored earlier.
                    body = ApiConfigResponse.Body.parse(inputStream);
                } catch (Exception e) {
                    return;
                }
                // A non-zero code or an empty entry map also leaves the store untouched, so a bad
                // reply never erases existing overrides.
                if (body.getCode() != 0 || body.getEntries() == null ||
                        body.getEntries().isEmpty()) {
                    return;
                }
                Map<String, ApiConfigResponse.Entry> configMap = body.getEntries();
                SharedPreferences.Editor editor = prefs.edit();
                // Only keys that match an ApiEndpoint are read, and other map entries are ignored.
                // Endpoints missing from the map keep whatever was stored before.
                for (ApiEndpoint endpoint : ApiEndpoint.values()) {
                    ApiConfigResponse.Entry entry = configMap.get(endpoint.getKey());
                    if (entry != null) {
                        //检查URL的合法性
                        if (!TextUtils.isEmpty(entry.getUrl()) && URLUtil.isNetworkUrl(entry.getUrl())) {
                            editor.putString(endpoint.getKey(), entry.getUrl());
                            //保存接口状态
                            editor.putInt("status_" + endpoint.getKey(), entry.getStatus());
                            //接口类型，为2时以GET方式请求
                            editor.putInt("type_" + endpoint.getKey(), entry.getType());
                        }
                    }
                }
                // All accepted entries are committed by a single apply, so readers see either none
                // or all of this batch.
                editor.apply();
            }

            // A network failure is silent; earlier overrides, or the defaults, stay in use.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    private String buildApiConfigUrl() {
        StringBuilder sb = new StringBuilder();
        String path = getApiConfigPath();
        if (testMode) {
            sb.append("http://test.tvapp.example").append(path);
        } else {
            sb.append("http://");
            String apiHost = resolveApiHost();
            // resolveApiHost may return null (a URL with no authority) or an empty string, and
            // both fall back to the fixed host.
            if (apiHost == null || apiHost.length() == 0) {
                apiHost = "203.0.113.10";
            }
            sb.append(apiHost).append(path);
        }
        return sb.toString();
    }

    /**
     * A constant path; changing it makes init discard every stored override on the next start.
     */
    private String getApiConfigPath() {
        return "/api/v8/apiConfig";
    }

    /**
     * Static, and may block on network lookups, so it is only called from the fetch thread started
     * by init. Before init, the context is null and the stored domain is skipped.
     */
    private static String resolveApiHost() {
        // The api_domain that CloudConfig keeps (an http URL, or host[:port]) is used before any
        // lookup.
        Context context = apiConfig.context;
        String apiDomain = context == null ? "" : context.getSharedPreferences("LIVE_CONFIG", Context.MODE_PRIVATE).getString("api_domain", "");
        if (!TextUtils.isEmpty(apiDomain)) {
            return URLUtil.isNetworkUrl(apiDomain) ? Uri.parse(apiDomain).getAuthority() : apiDomain;
        }
        // Returned when none of the candidates below resolves.
        String hostName = "203.0.113.10";
        String[] HOSTS = new String[]{
                "prime.tvapp.example",
                "api.tvapp.example",
                "api.mirror-one.example",
                "api.tvapp.example",
                "api.mirror-two.example",
                "api.mirror-three.example"
        };

        // Candidates are tried in order, and the first name that resolves is used. Each lookup
        // blocks until it succeeds or fails. Unresolvable names are logged as warnings and other
        // errors with their stack, and in both cases the loop moves on.
        for (String host : HOSTS) {
            try {
                InetAddress.getByName(host);
                hostName = host;
                break;
            } catch (UnknownHostException unknownHostException) {
                Logger.warn("ApiConfig", "Unknown host " + host);
            } catch (Exception e) {
                Logger.errorWithThrowable("ApiConfig", "", e);
            }
        }
        return hostName;
    }
}
