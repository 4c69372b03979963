package com.ralredor.tvcore.login;

/**
 * Contract LoginPanel drives on its controller: show, hide, reload and report.
 */
public interface LoginCallback {
    void show(LoginStateView ui, int progressSec, boolean retrySeamless);
    void hide();
    void reload();
    void report(String reason, Object extra);
}
