package com.ralredor.login;

import com.ralredor.login.model.LoginProfile;

/**
 * 用户信息回调接口
 * 用于在获取用户信息成功或失败时进行回调
 */
public interface UserInfoCallback {
    /**
     * 获取用户信息成功回调
     * @param profile 用户信息对象
     */
    void onSuccess(LoginProfile profile);
    
    /**
     * 获取用户信息业务失败回调
     * @param errorCode 错误码
     */
    void onError(int errorCode);

    /**
     * 获取用户信息异常回调
     */
    void onFailure();
}
