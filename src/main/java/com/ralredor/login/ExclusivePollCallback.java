package com.ralredor.login;

/**
 * 专享权益轮询结果回调接口
 */
public interface ExclusivePollCallback {
    /**
     * The exclusive equity time has been received and stored.
     */
    void onSuccess();

    /**
     * The ticket expired, or the poll ended without an exclusive time.
     */
    void onFailure();

    /**
     * ExclusiveLoginManager sends this from the poller's onFailed.
     */
    void onCancel();
}
