package com.ixraren.protocols.iplayer;

/**
 * SDK认证成功后交出认证数据
 */
public interface OnAuthCallback {

    void onAuthSuccessCallback(Object authData);
}
