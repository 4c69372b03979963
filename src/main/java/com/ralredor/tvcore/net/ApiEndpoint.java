/*
 * Lists each server endpoint with its default base host, its key and its path. The key names the
 * cloud override, status and type entries in ApiConfig's store and is also used as the request
 * tag. ApiConfig calls getKey and getUrl or getCdnUrl when it builds requests, and fetchApiConfig
 * walks values() to match cloud entries by key. In debug mode both URL getters swap the base host
 * for a test host and keep the path. Paths ending in '?' expect the caller to append a query, and
 * paths with %s are format templates.
 */
package com.ralredor.tvcore.net;

import com.ralredor.tvcore.util.SystemInfo;

/**
 * 端点枚举类
 */

enum ApiEndpoint {
  //离线节目单
  API_OFFLINE("http://offline.tvapp.example",
      "offline", "/api/v2/offProgram", "GET", ""),
  //风控用户节点相关
  API_RISK_USER("http://offline.tvapp.example",
      "riskUser", "/api/v1/user_risk_device/getUserRiskUid", "POST", ""),
  /**
   * The key shin must match the key in the cloud config map for an override to apply.
   */
  API_INJECT("http://offline.tvapp.example",
      "shin", "/api/v1/shin", "GET", ""),
  //内置节目单
  API_CUSTOM_SHARED("http://offline.tvapp.example",
      "channelShared", "/api/v2/channelShared", "GET", ""),

  //频道相关
  API_CHANNELS("http://prime.tvapp.example",
      "channels", "/api/v3/channels", "GET", ""),
  //apk更新
  API_APK_UPDATE("http://prime.tvapp.example",
      "apkUpdate", "/api/update/new_version", "GET", ""),
  //插件更新
  API_PLUGIN_UPDATE("http://prime.tvapp.example",
      "pluginUpdate", "/api/v1/plugin?module=%s&verCode=%s", "GET", ""),
  //云控制
  API_CLOUD_CONFIG("http://api.tvapp.example",
      "cloudConfig", "/api/v1/cloudConfig", "GET", ""),
  API_CUSTOM_CHECK("http://api.tvapp.example",
      "customChecked", "/api/custom/checked", "GET", ""),
  API_AD_CONFIG("http://api.tvapp.example",
      "adConfig", "/api/v4/ad/config", "GET", ""),
  /**
   * The trailing '?' lets buildHotChannelRequest append its query text directly.
   */
  API_HOT_CHANNEL("http://api.tvapp.example",
      "hotChannel", "/api/tv/v1/hotchannels?", "GET", ""),
  API_PLAY_CONTROL("http://api.tvapp.example",
      "playControl", "/api/v1/play/control", "GET", ""),
  /**
   * The same base host as its neighbours; only key and path tell these constants apart.
   */
  API_LUNBO("http://api.tvapp.example",
      "lunbo", "/api/v1/lunbo/play", "GET", ""),
  //节目单
  API_PROGRAM("http://api.tvapp.example",
      "program", "/api/v1/program?channelId=%s&date=%s", "GET", ""),

  /**
   * The document endpoints share one path and differ only by key. Each one therefore gets its own
   * override, status and type in ApiConfig's store and its own cache decision in
   * NetworkCacheInterceptor.
   */
  API_SWITCH_CONFIG("http://api.tvapp.example",
      "switchConfigDocument", "/api/pay/documents", "POST", ""),
  API_BOTTOM_DIALOG_CONFIG("http://api.tvapp.example",
      "bottomDialogConfigDocument", "/api/pay/documents", "POST", ""),
  API_PLAY_CONFIG("http://api.tvapp.example",
      "playConfigDocument", "/api/pay/documents", "POST", ""),
  API_RISK_CONFIG("http://api.tvapp.example",
      "riskDocument", "/api/pay/documents", "POST", ""),

  API_EXIT_PROMPT_CONFIG("http://api.tvapp.example",
      "exitPromptDocument", "/api/pay/documents", "POST", ""),

  API_EXIT_NEW_PROMPT_CONFIG("http://api.tvapp.example",
      "exitNewPromptDocument", "/api/pay/documents", "POST", ""),

  API_GW_RECOMMOND_CONFIG("http://api.tvapp.example",
      "gwRecommond", "/api/pay/documents", "POST", ""),

  API_EVENT_CONFIG("http://api.tvapp.example",
      "eventConfig", "/api/pay/documents", "POST", ""), // 获取event信息

  API_OFFLINE_CONFIG("http://api.tvapp.example",
      "offlineConfigDocument", "/api/pay/documents", "POST", ""),
  API_LOGIN_CONFIG("http://api.tvapp.example",
      "loginConfigDocument", "/api/pay/documents", "POST", ""),


  //三方数据
  API_RALREBEX_HOT("http://api.tvapp.example",
      "ralrebexHot", "/api/ralrebex/list", "GET", ""),
  API_AD_SDK("http://api.tvapp.example",
      "configAdSdk", "/api/config/adsdk", "GET", ""),
  /**
   * The trailing '?' lets buildActivationCheckRequest append the code as the query text.
   */
  API_ACTIVATION_CHECK("http://api.tvapp.example",
      "activationCode", "/api/activation-code/activate?", "GET", ""),
  API_DEVICE_INFO("http://user.tvapp.example",
      "devideInfo", "/api/device/info", "POST", ""),
  /**
   * The trailing '?' leaves the query for the caller to append.
   */
  API_WX_QRCODE("http://user.tvapp.example",
      "wxQrcode", "/api/v2/user/wx/qrcode?", "GET", ""),
  API_WX_LOGIN("http://user.tvapp.example",
      "wxLogin", "/api/v1/user/wx/login?", "GET", ""),
  API_MOBILE_QRCODE("http://user.tvapp.example",
      "mobileQrcode", "/api/scan/qrcode?", "GET", ""),
  API_MOBILE_LOGIN("http://user.tvapp.example",
      "mobileLogin", "/api/scan/monitor?", "GET", ""),
  API_EXCLUSIVE("http://user.tvapp.example",
      "exclusive", "/api/user/exclusive/get", "GET", ""),
  API_WX_USER_INFO("http://user.tvapp.example",
      "wxUserInfo", "/api/v1/user/info", "GET", ""),
  API_WX_LOGOUT("http://user.tvapp.example",
      "wxLogout", "/api/v1/user/logout", "POST", ""),
  // 收藏
  API_FAVORITE_ADD("http://user.tvapp.example",
      "favoriteAdd", "/api/v1/user/favorite/add", "POST", ""),
  API_FAVORITE_SYNC("http://user.tvapp.example",
      "favoriteSync", "/api/v1/user/favorite/sync", "POST", ""),
  API_FAVORITE_DEL("http://user.tvapp.example",
      "favoriteDel", "/api/v1/user/favorite/del", "POST", ""),
  API_FAVORITE_GET("http://user.tvapp.example",
      "favoriteGet", "/api/v1/user/favorite/get", "GET", ""),

  API_PC_INFO("http://api.tvapp.example",
      "pcList", "/api/pc/v2/list", "GET", ""),
  API_COMPLETE_TASK("http://api.tvapp.example",
      "taskComplte", "/api/task/complete", "GET", ""),
  API_GET_COIN("http://api.tvapp.example",
      "coinGet", "/api/task/gainRewards", "GET", ""),
  API_GET_TASKS("http://api.tvapp.example",
      "taskFetch", "/api/task/get", "GET", ""),
  API_TEMP_COIN("http://api.tvapp.example",
      "tempCoinInfo", "/api/coin/info", "GET", ""),
  API_COIN_EXCHAGE("http://api.tvapp.example",
      "exchangeCoin", "/api/coin/temp/exchange", "GET", ""),
  API_GOODS_EXCHAGE("http://api.tvapp.example",
      "exchangeGoods", "/api/product/exchange", "GET", ""),
  //新增提示
  API_WATCH_TASK_TIP("http://api.tvapp.example",
      "watchTaskDocument", "/api/pay/documents", "POST", ""),
  API_ENTER_TIP("http://api.tvapp.example",
      "enterTipDocument", "/api/pay/documents", "POST", ""),
  // 会员中心配置接口
  API_MEMBER_DOC("http://api.tvapp.example",
      "memberCenterDocument", "/api/pay/documents", "POST", ""),
  //插件备用地址
  API_PLUGIN_BACKUP("http://cdn.tvapp.example",
      "pluginBackup", "/assets/plugin/%s.json", "GET", "");

  /**
   * Base host used outside debug mode, by both getUrl and getCdnUrl.
   */
  private String baseUrl;
  /**
   * One string serves as the SharedPreferences key, the cloud map key and the request tag.
   * Renaming it orphans overrides that are already stored.
   */
  private String key;
  private String path;
  private String httpMethod;
  private String extra;

  ApiEndpoint(String baseUrl, String key, String path,
              String httpMethod, String extra) {
    this.baseUrl = baseUrl;
    this.key = key;
    this.path = path;
    this.httpMethod = httpMethod;
    this.extra = extra;
  }

  public String getKey() {
    return key;
  }

  public String getUrl() {
    if (SystemInfo.isDebugMode()) {
      return "http://test.tvapp.example" + path;
    }
    return baseUrl + path;
  }

  public String getCdnUrl() {
    if (SystemInfo.isDebugMode()) {
      return "http://test.cdn.tvapp.example" + path;
    }
    return baseUrl + path;
  }
}
