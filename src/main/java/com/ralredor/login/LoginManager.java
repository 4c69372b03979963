/*
 * Single entry point that hands QR and mobile login work to two sub-managers and runs logout and
 * profile requests, all backed by UserStore. init must be called first: it creates both
 * sub-managers, each with its own UserStore over the same stored preferences. Before each network
 * request, addAuthParams writes appid, userid and authorization into the one shared params map.
 * That same map object is then passed to the sub-managers and tasks. Starting one kind of polling
 * first stops the other, and the getters read straight from UserStore.
 */
package com.ralredor.login;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.ralredor.login.model.LoginProfile;

/**
 * 登录管理器
 * 单例模式，负责管理二维码登录、手机登录、用户退出登录
 */
public class LoginManager {
    private Context context;
    private QrLoginManager qrLogin;
    private MobileLoginManager mobileLogin;
    /**
     * Shared request parameters. When a map is supplied through setParams, the caller's own map is
     * kept and later receives the auth entries written by addAuthParams.
     */
    private Map<String, String> params;
    private String appId;
    /**
     * Lazily created singleton; volatile for the double-checked locking in getInstance.
     */
    private static volatile LoginManager instance = null;
    private UserStore userStore;

    private LoginManager() {
    }
    public static LoginManager getInstance() {
        if (null == instance) {
            synchronized (LoginManager.class) {
                if (null == instance) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Until this runs, qrLogin and mobileLogin are null, so polling calls report onFailure and
     * ticket requests do nothing.
     */
    public void init(Context context, String appId) {
        this.context = context;
        userStore = new UserStore(context);
        this.appId = appId; 
        qrLogin = new QrLoginManager();
        qrLogin.init(context);
        mobileLogin = new MobileLoginManager();
        mobileLogin.init(context);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * The QR poll relies on a ticket cached by an earlier successful requestQrTicket. Without one,
     * QrLoginManager starts nothing and this callback is never called.
     */
    public void startQrPolling(String pollUrl, PollCallback callback, int interval) {
        // 停止手机轮询
        stopMobilePolling();
        if (null != qrLogin) {
            // 添加身份验证参数
            addAuthParams();
            qrLogin.startPolling(pollUrl, callback, interval, params);
        } else if (null != callback) {
            callback.onFailure();
        }
    }

    /**
     * 启动手机登录轮询
     * @param pollUrl 轮询地址
     * @param callback 轮询结果回调
     * @param interval 轮询间隔
     */
    public void startMobilePolling(String pollUrl, PollCallback callback, int interval) {
        // 停止二维码轮询
        stopQrPolling();
        if (null != mobileLogin) {
            // 添加身份验证参数
            addAuthParams();
            mobileLogin.startPolling(pollUrl, callback, interval, params);
        } else if (null != callback) {
            callback.onFailure();
        }
    }

    /**
     * 添加身份验证参数
     */
    private void addAuthParams() {
        // Values are read fresh on each call, so a login saved by a poll shows up in the next
        // request. Before login, userid and authorization go out as empty strings, and appid is
        // null if init never ran.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("appid", appId);
        params.put("userid", getUserId());
        params.put("authorization", getAuthorization());
    }
    
    /**
     * 停止二维码登录轮询
     */
    public void stopQrPolling() {
        if (null != qrLogin) {
            qrLogin.stopPolling();
        }
    }
    
    /**
     * 停止手机登录轮询
     */
    public void stopMobilePolling() {
        if (null != mobileLogin) {
            mobileLogin.stopPolling();
        }
    }
    
    /**
     * 请求二维码登录Ticket
     * @param ticketUrl 获取Ticket的地址
     * @param loginType 登录类型
     * @param callback Ticket获取结果回调
     */
    public void requestQrTicket(String ticketUrl, String loginType, LoginCallback callback) {
        if (!TextUtils.isEmpty(ticketUrl) && null != qrLogin) {
            // 添加身份验证参数
            addAuthParams();
            qrLogin.fetchTicket(ticketUrl, loginType, callback, params);
        }
    }
    
    /**
     * 请求手机登录Ticket
     * @param ticketUrl 获取Ticket的地址
     * @param loginType 登录类型
     * @param callback Ticket获取结果回调
     */
    public void requestMobileTicket(String ticketUrl, String loginType, LoginCallback callback) {
        if (!TextUtils.isEmpty(ticketUrl) && null != mobileLogin) {
            // 添加身份验证参数
            addAuthParams();
            mobileLogin.fetchTicket(ticketUrl, loginType, callback, params);
        }
    }
    
    /**
     * 退出登录
     * @param logoutUrl 退出登录的地址
     * @param callback 退出登录结果回调
     */
    public void logout(String logoutUrl, final ResultCallback callback) {
        // An empty logoutUrl does nothing and calls no callback.
        if (!TextUtils.isEmpty(logoutUrl)) {
            // 添加身份验证参数
            addAuthParams();
            new LogoutTask()
                    .setUrl(logoutUrl)
                    .setParams(params)
                    .setCallback(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // The local session is cleared whether or not the server confirms the
                            // logout. UserStore keeps the saved code through this clearing.
                            if (userStore != null) {
                                userStore.clearSession();
                            }
                            if (null != callback) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (userStore != null) {
                                userStore.clearSession();
                            }
                            if (null != callback) {
                                callback.onFailure();
                            }
                        }
                    })
                    .start();
        }
    }
    
    /**
     * 获取用户资料
     * @param profileUrl 获取用户资料的地址
     * @param callback 获取用户资料结果回调
     */
    public void fetchUserInfo(String profileUrl, final UserInfoCallback callback) {
        if (!TextUtils.isEmpty(profileUrl)) {
            // 添加身份验证参数
            addAuthParams();
            // After addAuthParams, params is never null, so this check comes down to an empty
            // userid or authorization. In that case the stored session is cleared and the method
            // returns without calling the callback.
            if (params == null || TextUtils.isEmpty(params.get("userid")) || TextUtils.isEmpty(params.get("authorization"))) {
                if (userStore != null) {
                    userStore.clearSession();
                }
                return;
            }
            new UserInfoTask()
                    .setUrl(profileUrl)
                    .setParams(params)
                    .setCallback(new UserInfoCallback() {
                        // A profile arrives here only when its account id is non-empty;
                        // UserInfoTask reports empty ones through onError.
                        @Override
                        public void onSuccess(LoginProfile profile) {
                            userStore.saveProfile(profile);
                            if (null != callback) {
                                callback.onSuccess(profile);
                            }
                        }

                        @Override
                        public void onError(int code) {
                            if (userStore != null) {
                                userStore.clearSession();
                            }
                            if (null != callback) {
                                callback.onError(code);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (null != callback) {
                                callback.onFailure();
                            }
                        }
                    })
                    .start();
        }
    }
    
    /**
     * 获取用户ID
     * @return 用户ID
     */
    public String getUserId() {
        // The fallbacks used when init has not run match UserStore's own defaults: empty strings,
        // -1 for times and the product, and 1 for day counts and coins.
        return (userStore != null) ? userStore.getUserId() : "";
    }
    
    /**
     * 获取授权信息
     * @return 授权信息
     */
    public String getAuthorization() {
        return (userStore != null) ? userStore.getAuthorization() : "";
    }
    
    /**
     * 获取用户昵称
     * @return 用户昵称
     */
    public String getNickname() {
        return (userStore != null) ? userStore.getNickname() : "";
    }
    
    /**
     * 获取头像URL
     * @return 头像URL
     */
    public String getHeadImgUrl() {
        return (userStore != null) ? userStore.getHeadImgUrl() : "";
    }
    
    /**
     * 获取激活的产品ID
     * @return 激活的产品ID
     */
    public int getActiveProduct() {
        return (userStore != null) ? userStore.getActiveProduct() : -1;
    }
    
    /**
     * 获取登录天数
     * @return 登录天数
     */
    public int getLoginDays() {
        return (userStore != null) ? userStore.getLoginDays() : 1;
    }
    
    /**
     * 获取连续登录天数
     * @return 连续登录天数
     */
    public int getContinuousLoginDays() {
        return (userStore != null) ? userStore.getContinuousLoginDays() : 1;
    }
    
    /**
     * 获取首次登录时间
     * @return 首次登录时间戳
     */
    public long getFirstLoginTime() {
        return (userStore != null) ? userStore.getFirstLoginTime() : -1;
    }
    
    /**
     * 获取权益时间
     * @return 权益时间
     */
    public long getEquityTime() {
        return (userStore != null) ? userStore.getEquityTime() : -1;
    }
    
    /**
     * 获取广告权益时间
     * @return 广告权益时间
     */
    public long getAdEquityTime() {
        return (userStore != null) ? userStore.getAdEquityTime() : -1;
    }
    
    /**
     * 获取金币数量
     * @return 金币数量
     */
    public int getCoin() {
        return (userStore != null) ? userStore.getCoin() : 1;
    }

    /**
     * 获取专享权益时间
     * @return 专享权益时间
     */
    public long getExclusiveEquityTime() {
        return (userStore != null) ? userStore.getExclusiveEquityTime() : -1;
    }
    
    /**
     * 检查用户是否已登录
     * @return 如果用户已登录返回true，否则返回false
     */
    public boolean isLoggedIn() {
        // Being logged in here means only that a non-empty user id is stored; authorization is not
        // checked.
        return userStore != null && !TextUtils.isEmpty(userStore.getUserId());
    }
}
