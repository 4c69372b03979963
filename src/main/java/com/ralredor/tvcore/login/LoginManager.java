/*
 * init must run first; it stores the context, opens the "USER_INFO" prefs and initializes the
 * underlying login library. loadLoginConfig then sets common headers, refreshes the user when
 * login is possible and separately fetches the login config document. sendVerifyCode and logout
 * wrap the caller's callback so that each login-state change first pushes user id and
 * authorization into PluginManager and then tells the registered panel. loggingIn, currentSource,
 * equityFlag and loginConfig are mutable state shared by these paths, and the equity, VIP and
 * login checks compare library timestamps against ServerTime.
 */
package com.ralredor.tvcore.login;

import okhttp3.RequestBody;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.login.PollCallback;
import com.ralredor.login.UserInfoCallback;
import com.ralredor.login.model.LoginProfile;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.login.entity.LoginConfigResponse;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.HttpUtils;
import com.ralredor.tvcore.util.PartnerUtils;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;

/**
 * Process-wide singleton over com.ralredor.login.LoginManager. It supplies URLs from ApiConfig,
 * syncs plugin params and notifies the registered LoginStateCallback.
 */
public class LoginManager {

    /**
     * Login type codes: only MOBILE selects the mobile endpoints in sendVerifyCode and
     * requestLoginQr, and WX or any other value takes the WeChat/QR path.
     */
    public static final int WX = 10;
    public static final int MOBILE = 20;
    private static final String TAG = "LoginManager";
    /**
     * Local broadcast sent after each of the three refresh outcomes in loadLoginConfig, once the
     * pending channel source has been applied.
     */
    private static final String ACTION_EVENT_STATE = "com.ralredor.base.action.EVENT_STATE";
    /**
     * Preference key under which saveEquityTime stores the isEquity() result.
     */
    private static final String PRE_IS_EQUITY_TIME = "pre_is_equity_time";

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but its fields stay
     * unset until init.
     */
    private static LoginManager instance = new LoginManager();

    private Context appContext;
    private PrefsHelper userPrefs;
    private LoginStateCallback loginPanel;
    /**
     * Set true when a user-info refresh succeeds or fails, and false on a refresh error or a
     * successful logout; a failed logout leaves it unchanged.
     */
    private boolean loggingIn = false;
    /**
     * Set by sendVerifyCode and compared by logoutIfSame to decide whether polling belongs to the
     * caller.
     */
    private String currentSource = "";
    private int loginType = -1;
    private boolean equityFlag = false;
    private FragmentManager fragmentManager=null;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Must run first: appContext and userPrefs are null until then. saveEquityTime requires
     * userPrefs; isPreEquity returns false without it.
     */
    public void init(Context context, String appKey) {
        appContext = context;
        userPrefs = new PrefsHelper(appContext, "USER_INFO");
        com.ralredor.login.LoginManager.getInstance().init(context, appKey);
    }

    /**
     * Common headers are set on the library before either request, so both the user refresh and
     * later library calls carry them. The refresh runs only when hasLoginCapability is true, while
     * the config fetch is issued on every call.
     */
    public void loadLoginConfig(final UserInfoCallback callback) {
        com.ralredor.login.LoginManager.getInstance().setParams(HttpUtils.buildCommonHeaders(appContext));

        if (hasLoginCapability()) {
            refreshUser(new UserInfoCallback() {
                @Override
                public void onSuccess(LoginProfile value) {
                    // Each outcome forwards to the caller first, then applies the pending channel
                    // source and broadcasts, so listeners of the broadcast see the caller's
                    // handling already done.
                    if (callback!= null) callback.onSuccess(value);
                    ChannelManager.getInstance().applyPendingSource();
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_EVENT_STATE));
                }

                @Override
                public void onFailure() {
                    if (callback!= null) callback.onFailure();
                    ChannelManager.getInstance().applyPendingSource();
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_EVENT_STATE));
                }

                @Override
                public void onError(int code) {
                    // On a refresh error, the plugin params are re-synced before the caller sees
                    // the error code.
                    syncUserInfo();
                    if (callback!= null) callback.onError(code);
                    ChannelManager.getInstance().applyPendingSource();
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_EVENT_STATE));
                }
            });
        }

        // Fixed JSON body naming the login-config document; it carries no user data.
        RequestBody body = RequestBody.create(ApiConstants.jsonMediaType, "{\"document\":\"loginConfig\"}");
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildLoginConfigRequest(body), LoginConfigResponse.class, new ResultCallback() {
            @Override
            public void onSuccess(Object value) {
                // A null or wrongly typed result is ignored, leaving the previous loginConfig in
                // place, which is null until the first success.
                if (value == null) return;
                if (!(value instanceof LoginConfigResponse)) return;
                loginConfig = (LoginConfigResponse) value;
            }

            @Override
            public void onFailure(Exception exception) {
                Logger.errorWithThrowable(TAG, "", exception);
            }
        });
    }

    /**
     * Records the source for logoutIfSame, then starts polling. The wrapper syncs plugin params on
     * success before calling the caller and only then notifies the panel's onLogin. Failure and
     * cancel pass straight through without touching shared state.
     */
    public void sendVerifyCode(final PollCallback callback, String source, int type) {
        currentSource = source;
        PollCallback wrapper = new PollCallback() {
            @Override
            public void onSuccess() {
                syncUserInfo();
                if (callback!= null) callback.onSuccess();
                if (loginPanel != null) {
                    loginPanel.onLogin();
                }
            }

            @Override
            public void onFailure() {
                if (callback!= null) callback.onFailure();
            }

            @Override
            public void onCancel() {
                if (callback!= null) callback.onCancel();
            }
        };
        if (MOBILE == type) {
            com.ralredor.login.LoginManager.getInstance().startMobilePolling(ApiConfig.getInstance().getMobileLoginUrl(), wrapper, 3);
        } else {
            com.ralredor.login.LoginManager.getInstance().startQrPolling(ApiConfig.getInstance().getWxLoginUrl(), wrapper, 3);
        }
    }

    /**
     * Stops both QR and mobile polling only when the source matches the one recorded by
     * sendVerifyCode. For example, after sendVerifyCode with "home", a call with "home" stops
     * polling and a call with "menu" does nothing.
     */
    public void logoutIfSame(String source) {
        // This branch covers the case where both the stored and the given source are null.
        if (null == currentSource && source == currentSource) {
            com.ralredor.login.LoginManager.getInstance().stopQrPolling();
            com.ralredor.login.LoginManager.getInstance().stopMobilePolling();
        }
        if (currentSource != null && currentSource.equals(source)) {
            com.ralredor.login.LoginManager.getInstance().stopQrPolling();
            com.ralredor.login.LoginManager.getInstance().stopMobilePolling();
        }
    }

    /**
     * Stops both kinds of polling unconditionally and leaves currentSource as it was.
     */
    public void clearLoginState() {
        com.ralredor.login.LoginManager.getInstance().stopQrPolling();
        com.ralredor.login.LoginManager.getInstance().stopMobilePolling();
    }

    /**
     * Only MOBILE requests a mobile ticket; every other type requests a QR ticket, passing user_id
     * through unchanged.
     */
    public void requestLoginQr(com.ralredor.login.LoginCallback callback, String user_id, int type) {
        if (type == MOBILE) {
            com.ralredor.login.LoginManager.getInstance().requestMobileTicket(ApiConfig.getInstance().getMobileQrcodeUrl(), user_id, callback);
        } else {
            com.ralredor.login.LoginManager.getInstance().requestQrTicket(ApiConfig.getInstance().getWxQrcodeUrl(), user_id, callback);
        }
    }

    /**
     * On success it syncs params, calls back, notifies the panel's onLogout and clears loggingIn.
     * On failure it syncs params and calls back only, so the panel is not told and loggingIn keeps
     * its value.
     */
    public void logout(final com.ralredor.login.ResultCallback callback) {
        com.ralredor.login.LoginManager.getInstance().logout(ApiConfig.getInstance().getWxLogoutUrl(), new com.ralredor.login.ResultCallback() {
            @Override
            public void onSuccess() {
                syncUserInfo();
                if (callback!= null) callback.onSuccess();
                if (loginPanel != null) {
                    loginPanel.onLogout();
                }
                loggingIn = false;
            }

            @Override
            public void onFailure() {
                syncUserInfo();
                if (callback!= null) callback.onFailure();
            }
        });
    }

    /**
     * Copies the library's current user id and authorization into PluginManager; it runs after
     * every login, logout and refresh error handled here, so plugins see the new values.
     */
    private void syncUserInfo() {
        PluginManager.addParams("userid", getInstance().getUserId());
        PluginManager.addParams("authorization", getInstance().getAuthorization());
    }

    /**
     * isPreEquity reads this stored flag, so it reflects isEquity() as of the last save, not live
     * state.
     */
    public void saveEquityTime() {
        // Needs init to have run, because userPrefs is created there.
        userPrefs.putBoolean(PRE_IS_EQUITY_TIME, isEquity());
    }

    /**
     * Only onError clears loggingIn; both success and failure set it, and the caller is called
     * after the flag changes.
     */
    public void refreshUser(final UserInfoCallback callback) {
        com.ralredor.login.LoginManager.getInstance().fetchUserInfo(ApiConfig.getInstance().getWxUserInfoUrl(), new UserInfoCallback() {
            @Override
            public void onSuccess(LoginProfile value) {
                loggingIn = true;
                if (callback!= null) callback.onSuccess(value);
            }

            @Override
            public void onFailure() {
                loggingIn = true;
                if (callback!= null) callback.onFailure();
            }

            @Override
            public void onError(int code) {
                loggingIn = false;
                if (callback!= null) callback.onError(code);
            }
        });
    }

    public String getUserId() {
        return com.ralredor.login.LoginManager.getInstance().getUserId();
    }

    public String getAuthorization() {
        return com.ralredor.login.LoginManager.getInstance().getAuthorization();
    }

    public String getNickname() {
        return com.ralredor.login.LoginManager.getInstance().getNickname();
    }

    public String getAvatarUrl() {
        return com.ralredor.login.LoginManager.getInstance().getHeadImgUrl();
    }

    public long getEquityTime() {
        return com.ralredor.login.LoginManager.getInstance().getEquityTime();
    }

    /**
     * Restricted devices always count as having equity. Otherwise the equity end time must be
     * strictly later than server time: an end of 2000 against server time 1500 is true, while
     * equal values are false.
     */
    public boolean isEquity() {
        if(PartnerUtils.isRestrictedDevice(appContext)){

            return true;
        }
        return getEquityTime() > ServerTime.getServerTime();
    }

    public long getVipTime() {
        return com.ralredor.login.LoginManager.getInstance().getAdEquityTime();
    }

    /**
     * Uses the same strict comparison as isEquity but without the restricted-device shortcut.
     */
    public boolean isVip() {
        return getVipTime() > ServerTime.getServerTime();
    }

    public long getWxVipTime() {
        return com.ralredor.login.LoginManager.getInstance().getExclusiveEquityTime();
    }

    /**
     * Uses the same strict comparison, against the exclusive equity time.
     */
    public boolean isWxVip() {
        return getWxVipTime() > ServerTime.getServerTime();
    }

    public int getCoin() {
        return com.ralredor.login.LoginManager.getInstance().getCoin();
    }

    /**
     * isEquity() as of the last saveEquityTime; false before init.
     */
    public boolean isPreEquity() {
        return userPrefs != null ? userPrefs.getBoolean(PRE_IS_EQUITY_TIME, false) : false;
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    public int getActiveProduct() {
        return com.ralredor.login.LoginManager.getInstance().getActiveProduct();
    }

    public int getLoginDays() {
        return com.ralredor.login.LoginManager.getInstance().getLoginDays();
    }

    public int getContinuousLoginDays() {
        return com.ralredor.login.LoginManager.getInstance().getContinuousLoginDays();
    }
    /**
     * Written only by a successful loadLoginConfig response; it is null before that.
     */
    private LoginConfigResponse loginConfig;
    public LoginConfigResponse getLoginConfig(){
        return loginConfig;
    }

    public boolean isEquityFlag() {
        return equityFlag;
    }


    /**
     * Restricted devices report true whether or not a user is logged in; otherwise this returns
     * the library's login state.
     */
    public boolean hasLoginCapability() {

        if(PartnerUtils.isRestrictedDevice(appContext)){

            return true;
        }
        return com.ralredor.login.LoginManager.getInstance().isLoggedIn();
    }

    /**
     * Restricted devices always need login. Otherwise it is true only when equityFlag is false and
     * hasLoginCapability holds: logged in with equityFlag false gives true, and equityFlag true
     * gives false.
     */
    public boolean needsLogin() {
        if(PartnerUtils.isRestrictedDevice(appContext)){

            return true;
        }
        return !equityFlag && hasLoginCapability();
    }

    public long getLastLoginTime() {
        return com.ralredor.login.LoginManager.getInstance().getFirstLoginTime();
    }

    /**
     * Stores both values together; equityFlag feeds needsLogin.
     */
    public void setEquityFlag(boolean equityFlag, int loginType) {
        this.equityFlag = equityFlag;
        this.loginType = loginType;
    }

    /**
     * Held for other callers to fetch; nothing in this class uses it.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Receives onLogin after a successful sendVerifyCode and onLogout after a successful logout;
     * onRefresh is not called from this class.
     */
    public interface LoginStateCallback {

        void onLogout();
        void onLogin();
        void onRefresh();
    }

    public LoginStateCallback getLoginPanel() {
        return loginPanel;
    }

    /**
     * A single slot: a new panel replaces the previous one, and null stops the notifications.
     */
    public void setLoginPanel(LoginStateCallback loginPanel) {
        this.loginPanel = loginPanel;
    }
}
