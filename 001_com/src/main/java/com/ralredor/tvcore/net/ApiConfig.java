package com.ralredor.tvcore.net;

import a.e;
import a.x;
import a.y;
import a.z;

import android.content.Context;
import android.content.SharedPreferences;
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
    private static boolean testMode;

    private static ApiConfig apiConfig = new ApiConfig();
    private Context context;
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
        if (!getApiConfigPath().equals(prefs.getString("api_config_path", ""))) {
            prefs.edit().clear().apply();
            prefs.edit().putString("api_config_path", getApiConfigPath()).apply();
        }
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

    public x buildDeviceInfoRequest(y body) {
        x request = new x.a_2()
                .a(body)
                .a(getDeviceInfoUrl())
                .a((Object) ApiEndpoint.API_DEVICE_INFO.getKey())
                .b();
        return request;
    }

    public x buildPcInfoRequest() {
        x request = new x.a_2()
                .a(resolveApiUrl(ApiEndpoint.API_PC_INFO))
                .a((Object) ApiEndpoint.API_PC_INFO.getKey())
                .a().b();
        return request;
    }

    public x buildCoinExchangeRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_COIN_EXCHAGE);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        x request = new x.a_2()
                .a(url)
                .a((Object) ApiEndpoint.API_COIN_EXCHAGE.getKey())
                .a()
                .b();
        return request;
    }


    public x buildGoodsExchangeRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_GOODS_EXCHAGE);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        x request = new x.a_2()
                .a(url)
                .a((Object) ApiEndpoint.API_GOODS_EXCHAGE.getKey())
                .a()
                .b();
        return request;
    }

    public x buildTempCoinRequest() {
        String url = resolveApiUrl(ApiEndpoint.API_TEMP_COIN);
        x request = new x.a_2()
                .a(url)
                .a((Object) ApiEndpoint.API_TEMP_COIN.getKey())
                .a()
                .b();
        return request;
    }

    public x buildGetTasksRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_GET_TASKS);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        x request = new x.a_2()
                .a(url)
                .a((Object) ApiEndpoint.API_GET_TASKS.getKey())
                .a()
                .b();
        return request;
    }

    public x buildGetCoinRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_GET_COIN);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        x request = new x.a_2()
                .a(url)
                .a((Object) ApiEndpoint.API_GET_COIN.getKey())
                .a()
                .b();
        return request;
    }

    public x buildCompleteTaskRequest(String param) {
        String url = resolveApiUrl(ApiEndpoint.API_COMPLETE_TASK);
        url = url.contains("?") ? url + "&" + param : url + "?" + param;
        x request = new x.a_2()
                .a(url)
                .a((Object) ApiEndpoint.API_COMPLETE_TASK.getKey())
                .a()
                .b();
        return request;
    }

    public String getRalrebexHotUrl() {
        return resolveApiUrl(ApiEndpoint.API_RALREBEX_HOT);
    }

    public x buildRalrebexHotRequest() {
        x request = new x.a_2()
                .a(getRalrebexHotUrl())
                .a((Object) ApiEndpoint.API_RALREBEX_HOT.getKey())
                .a()
                .b();
        return request;
    }

    public x buildAdSdkRequest() {
        x request = new x.a_2()
                .a(resolveApiUrl(ApiEndpoint.API_AD_SDK))
                .a((Object) ApiEndpoint.API_AD_SDK.getKey())
                .a().b();
        return request;
    }

    public x buildActivationCheckRequest(String code) {
        x request = new x.a_2()
                .a(resolveApiUrl(ApiEndpoint.API_ACTIVATION_CHECK) + code)
                .a((Object) ApiEndpoint.API_ACTIVATION_CHECK.getKey())
                .a().b();
        return request;
    }

    /**
     * 获取频道列表地址
     *
     * @return 频道列表请求地址
     */
    public String getChannelsUrl() {
        return resolveApiUrl(ApiEndpoint.API_CHANNELS)
                + "?ts=" + ServerTime.getServerTime();
    }

    public String getCachedChannelsUrl() {
        return prefs.getString("cache_" + ApiEndpoint.API_CHANNELS.getKey(),
                getChannelsUrl());
    }

    public x buildChannelsRequest() {
        x request = new x.a_2()
                .a(getChannelsUrl())
                .a((Object) ApiEndpoint.API_CHANNELS.getKey())
                .a().b();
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

    public x buildOfflineRequest() {
        x request = new x.a_2()
                .a(getOfflineUrl())
                .a((Object) ApiEndpoint.API_OFFLINE.getKey())
                .b();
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

    public x buildCloudConfigRequest() {
        x request = new x.a_2()
                .a(getCloudConfigUrl())
                .a((Object) ApiEndpoint.API_CLOUD_CONFIG.getKey())
                .a().b();
        return request;
    }

    public String getRiskUserUrl() {
        return resolveApiUrl(ApiEndpoint.API_RISK_USER);
    }

    public x buildRiskUserRequest(y body) {
        x request = new x.a_2()
                .a(body)
                .a(getRiskUserUrl())
                .a((Object) ApiEndpoint.API_RISK_USER.getKey())
                .b();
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

    public x buildInjectRequest(String param) {
        x request = new x.a_2()
                .a(getInjectUrl() + param)
                .a((Object) ApiEndpoint.API_INJECT.getKey())
                .a().b();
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

    public x buildCustomCheckRequest() {
        x request = new x.a_2()
                .a(getCustomCheckUrl())
                .a((Object) ApiEndpoint.API_CUSTOM_CHECK.getKey())
                .a().b();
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

    public x buildSwitchConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_SWITCH_CONFIG) == 2 ? new x.a_2()
                .a(getSwitchConfigUrl())
                .a((Object) ApiEndpoint.API_SWITCH_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getSwitchConfigUrl())
                .a((Object) ApiEndpoint.API_SWITCH_CONFIG.getKey())
                .b();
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

    public x buildAdConfigRequest(String param) {
        x request = new x.a_2()
                .a(getAdConfigUrl() + param + "&ts=" + ServerTime.getServerTime())
                .a((Object) ApiEndpoint.API_AD_CONFIG.getKey())
                .a()
                .b();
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

    public x buildPlayConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_PLAY_CONFIG) == 2 ? new x.a_2()
                .a(getPlayConfigUrl())
                .a((Object) ApiEndpoint.API_PLAY_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getPlayConfigUrl())
                .a((Object) ApiEndpoint.API_PLAY_CONFIG.getKey())
                .b();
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

    public x buildRiskConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_RISK_CONFIG) == 2 ? new x.a_2()
                .a(getRiskConfigUrl())
                .a((Object) ApiEndpoint.API_RISK_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getRiskConfigUrl())
                .a((Object) ApiEndpoint.API_RISK_CONFIG.getKey())
                .b();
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

    public x buildExitNewPromptConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_EXIT_NEW_PROMPT_CONFIG) == 2 ? new x.a_2()
                .a(getExitNewPromptConfigUrl())
                .a((Object) ApiEndpoint.API_EXIT_NEW_PROMPT_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getExitPromptConfigUrl())
                .a((Object) ApiEndpoint.API_EXIT_NEW_PROMPT_CONFIG.getKey())
                .b();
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

    public x buildGwRecommondConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_GW_RECOMMOND_CONFIG) == 2 ? new x.a_2()
                .a(getGwRecommondConfigUrl())
                .a((Object) ApiEndpoint.API_GW_RECOMMOND_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getGwRecommondConfigUrl())
                .a((Object) ApiEndpoint.API_GW_RECOMMOND_CONFIG.getKey())
                .b();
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

    public x buildHotChannelRequest(String param) {
        x request = new x.a_2()
                .a(getHotChannelUrl() + param)
                .a((Object) ApiEndpoint.API_HOT_CHANNEL.getKey())
                .a()
                .b();
        return request;
    }

    /**
     * 获取插件接口
     *
     * @return 插件接口
     */
    public String getPluginUpdateUrl() {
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

    public x buildOfflineConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_OFFLINE_CONFIG) == 2 ? new x.a_2()
                .a(getOfflineConfigUrl())
                .a((Object) ApiEndpoint.API_OFFLINE_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getOfflineConfigUrl())
                .a((Object) ApiEndpoint.API_OFFLINE_CONFIG.getKey())
                .b();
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

    public x buildLoginConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_LOGIN_CONFIG) == 2 ? new x.a_2()
                .a(getLoginConfigUrl())
                .a((Object) ApiEndpoint.API_LOGIN_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getLoginConfigUrl())
                .a((Object) ApiEndpoint.API_LOGIN_CONFIG.getKey())
                .b();
        return request;
    }

    /**
     * 获取任务配置
     *
     * @param body 请求体
     * @return 请求
     */
    public x buildWatchTaskTipRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_WATCH_TASK_TIP) == 2 ? new x.a_2()
                .a(resolveApiUrl(ApiEndpoint.API_WATCH_TASK_TIP))
                .a((Object) ApiEndpoint.API_WATCH_TASK_TIP.getKey())
                .a()
                .b() : new x.a_2()
                .a(body)
                .a(resolveApiUrl(ApiEndpoint.API_WATCH_TASK_TIP))
                .a((Object) ApiEndpoint.API_WATCH_TASK_TIP.getKey())
                .b();
        return request;
    }

    /**
     * 获取进入提示配置
     *
     * @param body 请求体
     * @return 请求
     */
    public x buildEnterTipRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_WATCH_TASK_TIP) == 2 ? new x.a_2()
                .a(resolveApiUrl(ApiEndpoint.API_ENTER_TIP))
                .a((Object) ApiEndpoint.API_ENTER_TIP.getKey())
                .a()
                .b() : new x.a_2()
                .a(body)
                .a(resolveApiUrl(ApiEndpoint.API_ENTER_TIP))
                .a((Object) ApiEndpoint.API_ENTER_TIP.getKey())
                .b();
        return request;
    }

    public x buildEventConfigRequest(y body) {
        x request = getEndpointType(ApiEndpoint.API_EVENT_CONFIG) == 2 ? new x.a_2()
                .a(getLoginConfigUrl())
                .a((Object) ApiEndpoint.API_EVENT_CONFIG.getKey())
                .a().b() : new x.a_2()
                .a(body)
                .a(getLoginConfigUrl())
                .a((Object) ApiEndpoint.API_EVENT_CONFIG.getKey())
                .b();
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

    public x buildFavoriteAddRequest(String channelId, String channelName, y body) {
        String url = getFavoriteAddUrl();
        url = url + "?channelId=" + channelId + "&channelName=" + channelName;
        x request = new x.a_2()
                .a(body)
                .a(url)
                .a((Object) ApiEndpoint.API_FAVORITE_ADD.getKey())
                .b();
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

    public x buildFavoriteSyncRequest(y body) {
        x request = new x.a_2()
                .a(body)
                .a(getFavoriteSyncUrl())
                .a((Object) ApiEndpoint.API_FAVORITE_SYNC.getKey())
                .b();
        return request;
    }

    /**
     * @return 收藏获取
     */
    private String getFavoriteGetUrl() {
        return resolveApiUrl(ApiEndpoint.API_FAVORITE_GET);
    }

    public x buildFavoriteGetRequest() {
        x request = new x.a_2()
                .a()
                .a(getFavoriteGetUrl())
                .a((Object) ApiEndpoint.API_FAVORITE_GET.getKey())
                .b();
        return request;
    }

    /**
     * @return 收藏删除
     */
    private String getFavoriteDelUrl() {
        return resolveApiUrl(ApiEndpoint.API_FAVORITE_DEL);
    }

    public x buildFavoriteDelRequest(y body, String channelIds) {
        String url = getFavoriteDelUrl();
        url = url + "?channelIds=" + channelIds;
        x request = new x.a_2()
                .a(body)
                .a(url)
                .a((Object) ApiEndpoint.API_FAVORITE_DEL.getKey())
                .b();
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

    public x buildPlayControlRequest() {
        x request = new x.a_2()
                .a(getPlayControlUrl())
                .a((Object) ApiEndpoint.API_PLAY_CONTROL.getKey())
                .a().b();
        return request;
    }

    /**
     * 获取CDN配置
     *
     * @return 插件配置
     */
    public String getPluginBackupUrl() {
        return resolveCdnUrl(ApiEndpoint.API_PLUGIN_BACKUP);
    }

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

    private int getEndpointType(ApiEndpoint endpoint) {
        int type = 1;
        if (prefs != null && endpoint != null) {
            type = prefs.getInt("type_" + endpoint.getKey(), type);
        }
        return type;
    }

    boolean isEndpointDisabled(String key) {
        return prefs.getInt("status_" + key, 1) == 0;
    }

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
        x request = new x.a_2()
                .a(buildApiConfigUrl())
                .a().b();
        HttpHelper.enqueueWithCallback(request, new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(e call, z response) {
                InputStream inputStream = response.h().d();
                ApiConfigResponse.Body body;
                try {
                    body = ApiConfigResponse.Body.parse(inputStream);
                } catch (Exception e) {
                    return;
                }
                if (body.getCode() != 0 || body.getEntries() == null ||
                        body.getEntries().isEmpty()) {
                    return;
                }
                Map<String, ApiConfigResponse.Entry> configMap = body.getEntries();
                SharedPreferences.Editor editor = prefs.edit();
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
                editor.apply();
            }

            @Override
            public void onFailure(e call, IOException e) {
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
            if (apiHost == null || apiHost.length() == 0) {
                apiHost = "203.0.113.10";
            }
            sb.append(apiHost).append(path);
        }
        return sb.toString();
    }

    private String getApiConfigPath() {
        return "/api/v8/apiConfig";
    }

    private static String resolveApiHost() {
        String hostName = "203.0.113.10";
        String[] HOSTS = new String[]{
                "prime.tvapp.example",
                "api.tvapp.example",
                "api.mirror-one.example",
                "api.tvapp.example",
                "api.mirror-two.example",
                "api.mirror-three.example"
        };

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
