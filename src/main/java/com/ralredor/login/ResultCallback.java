/*
 * Two-outcome callback, used for logout by LogoutTask and LoginManager.
 */
package com.ralredor.login;

/**
 * 结果回调接口
 */
public interface ResultCallback {
    void onSuccess();
    void onFailure();
}
