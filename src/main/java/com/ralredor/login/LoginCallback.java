package com.ralredor.login;

/**
 * 登录回调接口
 * 用于在获取Ticket成功或失败时进行回调
 */
public interface LoginCallback {
    /**
     * 获取Ticket成功回调
     * @param type 登录类型
     * @param url 返回的地址
     */
    void onSuccess(String type, String url);
    
    /**
     * 获取Ticket失败回调
     */
    void onFailure();
}
