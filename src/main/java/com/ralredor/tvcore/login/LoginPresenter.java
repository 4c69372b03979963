/*
 * Declares seven callbacks covering QR display, login results, refresh, cancel and reading the
 * current tab.
 */
package com.ralredor.tvcore.login;

import android.graphics.Bitmap;

public interface LoginPresenter {
    void showQrCode(Bitmap bitmap);
    void onLoginSuccess();
    void refresh();
    void cancel();
    int getCurrentTab();
    void onAdFailed();
    void onLoginFailed();
}
