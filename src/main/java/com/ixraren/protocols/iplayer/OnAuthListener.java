package com.ixraren.protocols.iplayer;

/**
 * SDK认证结果
 */
public interface OnAuthListener {

    void onAuthSuccess(int code, String msg);

    void onAuthError(int code, String msg);
}
