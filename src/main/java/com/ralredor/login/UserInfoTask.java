/*
 * Fetches the user profile with a GET request and reports one of three outcomes through
 * UserInfoCallback: a profile, a server error code, or a failure. request parses the reply into a
 * LoginProfile or null and records errCode in errorCode. deliverResult, reached through
 * onPostExecute, then picks the callback from the result and that shared field.
 */
package com.ralredor.login;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.ralredor.login.model.LoginProfile;
import ralredor.com.tvqrpolling.task.SafeTask;
import ralredor.com.tvqrpolling.net.HttpUtils;

/**
 * 获取用户信息异步任务
 */
class UserInfoTask extends SafeTask {
    private UserInfoCallback callback;
    private String url;
    /**
     * Written by request and read by deliverResult; it stays 0 unless the server sent a non-zero
     * errCode.
     */
    private int errorCode;
    private Map<String, String> params;

    public UserInfoTask setCallback(UserInfoCallback callback) {
        this.callback = callback;
        return this;
    }

    public UserInfoTask setUrl(String url) {
        this.url = url;
        return this;
    }
    
    /**
     * 设置请求参数
     */
    public UserInfoTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Object doInBackground() {
        return request();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((LoginProfile) result);
    }

    /**
     * 请求获取用户信息API
     * @return 用户信息对象
     */
    protected LoginProfile request() {
        LoginProfile userInfo = null;
            if (!TextUtils.isEmpty(url)) { // 检查URL是否为空
            LoginProfile profile;
            JSONObject obj;
            try {
                String response = HttpUtils.get(url, params);
                // An empty body, invalid JSON, a missing errCode or a missing data object all end
                // as null, which deliverResult reports as onFailure.
                if (TextUtils.isEmpty(response)) {
                    return null;
                }

                JSONObject json = new JSONObject(response);
                if (json == null) {
                    return null;
                }
                errorCode = json.getInt("errCode");
                profile = new LoginProfile();
                // A non-zero errCode returns an empty profile rather than null. This lets
                // deliverResult tell a server error from a failure and report onError with this
                // code.
                if (errorCode != 0) {
                    return profile;
                }
                obj = json.getJSONObject("data");
                if (obj == null) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

            // Each field is read on its own, so a missing one keeps the new profile's default. The
            // key-to-setter pairing here, for example sex to vipLevel and equityTime to
            // lastLoginTime, is mirrored by UserStore.saveProfile, so the two must change
            // together.
            try { profile.setAccountId(obj.getString("userid")); } catch (Exception e) {}
            try { profile.setNickname(obj.getString("nickname")); } catch (Exception e) {}
            try { profile.setAvatarUrl(obj.getString("headImgUrl")); } catch (Exception e) {}
            try { profile.setVipLevel(obj.getInt("sex")); } catch (Exception e) {}
            try { profile.setVipExpireTime(obj.getLong("activeTime")); } catch (Exception e) {}
            try { profile.setLoginType(obj.getInt("activeProduct")); } catch (Exception e) {}
            try { profile.setDeviceType(obj.getInt("loginDays")); } catch (Exception e) {}
            try { profile.setChannelId(obj.getInt("continuousLoginDays")); } catch (Exception e) {}
            try { profile.setLastLoginTime(obj.getLong("equityTime")); } catch (Exception e) {}
            try { profile.setRetryCount(obj.getInt("inviteType")); } catch (Exception e) {}
            try { profile.setLastSyncTime(obj.getLong("adEquityTime")); } catch (Exception e) {}
            try { profile.setStatusCode(obj.getInt("getCoin")); } catch (Exception e) {}
            try { profile.setLastUpdateTime(obj.getLong("exclusiveTime")); } catch (Exception e) {}
            userInfo = profile;
        }
        return userInfo;
    }

    /**
     * 处理获取用户信息结果
     * @param result 用户信息对象
     */
    protected void deliverResult(LoginProfile result) {
        if (result != null) {
            // An empty account id counts as a server error. Either errCode was non-zero, or
            // errCode was 0 with an empty userid, which gives onError(0).
            if (TextUtils.isEmpty(result.getAccountId())) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
                return;
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
