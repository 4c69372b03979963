package com.ralredor.tvcore.login;

/**
 * Contract LoginPanel drives on its controller: attachView, stop, reload and startQrLogin.
 */
public interface LoginCallback {
    void attachView(LoginStateView view, int qrSize, boolean autoShow);
    void stop();
    void reload();
    void startQrLogin(String source, Object sharedData);
}
