/*
 * Callbacks through which ExclusivePresenter hands QR bitmaps and login outcomes to the screen.
 */
package com.ralredor.tvcore.exclusive;

import android.graphics.Bitmap;

public interface ExclusiveView {

    void showQrCode(Bitmap bitmap);

    void onLoginStateReset();

    void onLoginSuccess();

    void onLoginFail();

    void onQrInvalid();

    void onWxLoginFail();

}
