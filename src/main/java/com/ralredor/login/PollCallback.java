package com.ralredor.login;

/**
 * 轮询结果回调接口
 */
public interface PollCallback {
    /**
     * Login data has been received and stored.
     */
    void onSuccess();   // 轮询成功
    void onFailure();   // 轮询失败
    /**
     * The managers send this from the poller's onFailed.
     */
    void onCancel();    // 轮询被取消
}
