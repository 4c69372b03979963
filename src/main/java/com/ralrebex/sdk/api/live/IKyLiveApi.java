package com.ralrebex.sdk.api.live;

/**
 * Live-TV events, given by the loaded api.
 */
public interface IKyLiveApi {

    void changeTv(String tvName);

    void leaveLiveTV();

    void release();
}
