/*
 * LoginPanel implements these seven methods and passes itself as this view to its controller's
 * attachView.
 */
package com.ralredor.tvcore.login;

import android.graphics.Bitmap;

public interface LoginStateView {
    void showQrCode(Bitmap bitmap);
    void showLoginSuccess();
    void reset();
    void onLoadingStart();
    void showAdError();
    void showLoginTimeout();
    int getCurrentTab();
}
