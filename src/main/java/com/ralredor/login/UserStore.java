/*
 * Persists login state in the private USER_INFO shared preferences: a ticket per login type, the
 * saved code, the user id, authorization, first login time and the profile fields. Every write
 * commits at once through one Editor created in the constructor. The several instances made by the
 * managers all read and write the same preferences file. clearSession wipes everything except the
 * code.
 */
package com.ralredor.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralredor.login.model.LoginProfile;

/**
 * 用户数据存储
 */
class UserStore {
    private android.content.SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public UserStore(Context context) {
        prefs = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        // One Editor is reused for all writes; because each put is followed by commit, no change
        // is left pending between calls.
        editor = prefs.edit();
    }

    public void clearSession() {
        // The code is read before the clear and written back afterwards, so it survives logout;
        // for example, stored code C1 and user_id U1 leave only code C1.
        String code = prefs.getString("code", "");
        editor.clear().commit();
        saveCode(code);
    }

    public void saveTicket(String ticket, String type) {
        if (editor != null) {
            // Keys are ticket_ plus the type, with null treated as empty, so saveTicket(t, null)
            // and getTicket(null) both use the key ticket_.
            editor.putString("ticket_" + (null == type ? "" : type), ticket).commit();
        }
    }

    public String getTicket(String type) {
        return (prefs != null) ? prefs.getString("ticket_" + (null == type ? "" : type), "") : "";
    }

    public void saveCode(String code) {
        if (editor != null) {
            editor.putString("code", code).commit();
        }
    }

    public String getCode() {
        return (prefs != null) ? prefs.getString("code", "") : "";
    }

    public void saveAuthorization(String auth) {
        if (editor != null) {
            editor.putString("authorization", auth).commit();
        }
    }

    public String getAuthorization() {
        return (prefs != null) ? prefs.getString("authorization", "") : "";
    }

    public void saveFirstLoginTime(long time) {
        if (editor != null) {
            editor.putLong("first_login_time", time).commit();
        }
    }

    public long getFirstLoginTime() {
        return (prefs != null) ? prefs.getLong("first_login_time", -1) : -1;
    }

    public void saveUserId(String userid) {
        if (editor != null) {
            editor.putString("user_id", userid).commit();
        }
    }

    public String getUserId() {
        return (prefs != null) ? prefs.getString("user_id", "") : "";
    }

    public void saveProfile(LoginProfile profile) {
        if (editor != null) {
            if (profile != null) {
                // Each field is committed on its own. The stored keys follow the server's names
                // rather than the profile's getters, for example sex from vipLevel and equity_time
                // from lastLoginTime, which undoes UserInfoTask's mapping.
                editor.putString("nickname", profile.getNickname()).commit();
                editor.putString("head_img_url", profile.getAvatarUrl()).commit();
                editor.putInt("sex", profile.getVipLevel()).commit();
                editor.putLong("active_time", profile.getVipExpireTime()).commit();
                editor.putInt("active_product", profile.getLoginType()).commit();
                editor.putInt("login_days", profile.getDeviceType()).commit();
                editor.putInt("continuous_login_days", profile.getChannelId()).commit();
                editor.putLong("equity_time", profile.getLastLoginTime()).commit();
                editor.putInt("invite_type", profile.getRetryCount()).commit();
                editor.putLong("ad_equity_time", profile.getLastSyncTime()).commit();
                editor.putInt("get_coin", profile.getStatusCode()).commit();
                saveExclusiveEquityTime(profile.getLastUpdateTime());
            }
        }
    }

    /**
     * 获取用户昵称
     */
    public String getNickname() {
        return (prefs != null) ? prefs.getString("nickname", "") : "";
    }
    
    /**
     * 获取用户头像URL
     */
    public String getHeadImgUrl() {
        return (prefs != null) ? prefs.getString("head_img_url", "") : "";
    }
    
    /**
     * 获取激活的产品ID
     */
    public int getActiveProduct() {
        // Defaults when nothing is stored: -1 for the product and time values, 1 for login days,
        // continuous login days and coins, and empty strings for text.
        return (prefs != null) ? prefs.getInt("active_product", -1) : -1;
    }
    
    /**
     * 获取登录天数
     */
    public int getLoginDays() {
        return (prefs != null) ? prefs.getInt("login_days", 1) : 1;
    }
    
    /**
     * 获取连续登录天数
     */
    public int getContinuousLoginDays() {
        return (prefs != null) ? prefs.getInt("continuous_login_days", 1) : 1;
    }
    
    /**
     * 获取权益时间
     */
    public long getEquityTime() {
        return (prefs != null) ? prefs.getLong("equity_time", -1) : -1;
    }
    
    /**
     * 获取广告权益时间
     */
    public long getAdEquityTime() {
        return (prefs != null) ? prefs.getLong("ad_equity_time", -1) : -1;
    }
    
    /**
     * 获取金币数量
     */
    public int getCoin() {
        return (prefs != null) ? prefs.getInt("get_coin", 1) : 1;
    }

    /**
     * 获取专享权益时间
     */
    public long getExclusiveEquityTime() {
        return (prefs != null) ? prefs.getLong("exclusive_equity_time", -1) : -1;
    }

    public void saveExclusiveEquityTime(long time) {
        if (editor != null) {
            // A negative time is ignored and the stored value is kept, so a negative value from a
            // profile or a poll leaves the earlier time in place.
            if (time >= 0) {
                editor.putLong("exclusive_equity_time", time).commit();
            }
        }
    }


}
