package com.ralredor.tvcore.login;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.tvcore.ui.CancelCallback;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.QRUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenterImpl implements LoginCallback {

    private LoginStateView view;

    private int qrSize;

    private boolean autoShow = true;
    private boolean started = false;
    private String source = "";

    private int sequence = 10;
    private Map<String, String> qrCache;
    private Bitmap qrBitmap;
    private Bitmap defaultQrBitmap;
    private String lastQrUrl;
    private static Object sharedData = null;

    public static Object getSharedData() {
        return sharedData;
    }

    @Override
    public void attachView(LoginStateView view, int qrSize, boolean autoShow) {
        this.view = view;
        this.qrSize = qrSize;
        this.autoShow = autoShow;
    }

    /**
     * Without a FragmentManager no dialog is shown. Cancelling the dialog reloads the QR, which is
     * what the panel's reloadQr does.
     */
    public void showLoginSuccessDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        LoginSuccessDialogFragment fragment = new LoginSuccessDialogFragment();
        fragment.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                reload();
            }
        });
        fragment.showDialog(fragmentManager, "LoginSuccessDialogFragment");
    }

    @Override
    public void startQrLogin(String source, Object sharedData) {
        // sharedData is static, so this value is shared by every instance. getSharedData returns
        // whatever the most recent startQrLogin call passed.
        this.sharedData = sharedData;

        // A repeat startQrLogin call with the same non-empty source is ignored while started. An empty source
        // always runs the full setup.
        if (started && !TextUtils.isEmpty(source) && source.equals(this.source)) {
            return;
        }
        this.source = source;

        started = true;
        String qrUrl = "";
        if (qrCache != null) {
            qrUrl = qrCache.get(source);
        }
        // The cached bitmap is reused only when the URL cached for this source equals the one it
        // was drawn from. Once a real code is shown, the fallback bitmap is released.
        if (qrBitmap != null && !TextUtils.isEmpty(qrUrl) && qrUrl.equals(this.lastQrUrl)) {
            if (view != null) {
                view.showQrCode(qrBitmap);
            }
            recycleDefaultQr();
        } else if (!TextUtils.isEmpty(qrUrl)) {
            Bitmap oldBitmap = qrBitmap;
            lastQrUrl = qrUrl;
            try {
                qrBitmap = QRUtils.createCroppedQrCode(qrUrl, qrSize, 0);
            } catch (Exception e) {
                qrBitmap = null;
            }

            if (view != null) {
                view.showQrCode(qrBitmap);
            }
            recycleDefaultQr();
            recycleBitmap(oldBitmap);
        } else {
            // With no cached URL, a cropped fallback QR for the fixed URL is shown. It is built
            // once and kept until a real code arrives. Clearing lastQrUrl stops the next real URL
            // from being treated as unchanged.
            lastQrUrl = "";
            if (defaultQrBitmap == null) {
                try {
                    defaultQrBitmap = QRUtils.createCroppedQrCode("http://weixin.qq.com/r/YOUR_ACCOUNT_CODE", qrSize, 0);
                } catch (Exception e) {
                    //ignored
                }
            }
            if (view != null) {
                view.showQrCode(defaultQrBitmap);
            }
            recycleBitmap(qrBitmap);
            qrBitmap = null;
        }

        // Removing pending message 1 first collapses several startQrLogin calls within one second into a
        // single QR request, 1000 ms after the last one.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void recycleDefaultQr() {
        recycleBitmap(defaultQrBitmap);
        // Nulling the field makes the next fallback branch build a new bitmap rather than reuse a
        // recycled one.
        defaultQrBitmap = null;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                //ignored
            }
        }
    }

    @Override
    public void stop() {
        // With started false, QR replies still in flight are ignored.
        started = false;
        LoginManager.getInstance().logoutIfSame(source);
    }

    @Override
    public void reload() {
        // When the tab differs from the one last requested, logoutIfSame runs for this source
        // before the new tab's QR is requested.
        if (sequence != view.getCurrentTab()) {
            LoginManager.getInstance().logoutIfSame(source);
        }
        sequence = view.getCurrentTab();
        LoginManager.getInstance().requestLoginQr(qrListener, source, sequence);
    }

    private com.ralredor.login.PollCallback loginListener = new com.ralredor.login.PollCallback() {
        @Override
        public void onSuccess() {
            Log.d("LoginPresenter", "login success");
            if (view != null) {
                view.showLoginSuccess();
            }
            // Message 2 runs the success handling 2000 ms after the poll succeeds.
            handler.sendEmptyMessageDelayed(2, 2 * 1000);
        }

        @Override
        public void onCancel() {
            Log.d("LoginPresenter", "login time out");
            if (view != null) {
                view.showLoginTimeout();
            }
        }

        @Override
        public void onFailure() {
            Log.d("LoginPresenter", "qr invalid");
            if (view != null) {
                view.showAdError();
            }
        }
    };

    private com.ralredor.login.LoginCallback qrListener = new com.ralredor.login.LoginCallback() {
        @Override
        public void onSuccess(String source, String qrUrl) {
            // Every non-empty URL is cached under its source, even when the reply is dropped
            // below. A later startQrLogin for that source can then show the code immediately.
            if (qrCache == null) {
                qrCache = new HashMap<>();
            }
            if (!TextUtils.isEmpty(qrUrl)) {
                qrCache.put(source, qrUrl);
            }

            // The reply is dropped if stop ran or the tab changed since the request. sequence is
            // the tab index read when the request was sent.
            if (!started || sequence != view.getCurrentTab()) {
                return;
            }

            // The URL is unchanged, so the existing bitmap is shown again and polling starts
            // without redrawing.
            if (qrBitmap != null && !TextUtils.isEmpty(lastQrUrl) && lastQrUrl.equals(qrUrl)) {
                if (view != null) {
                    view.showQrCode(qrBitmap);
                }
                LoginManager.getInstance().sendVerifyCode(loginListener, LoginPresenterImpl.this.source, sequence);
                return;
            }

            if (TextUtils.isEmpty(qrUrl)) {
                return;
            }

            Bitmap oldBitmap = qrBitmap;
            try {
                qrBitmap = QRUtils.createCroppedQrCode(qrUrl, qrSize, 0);
                // lastQrUrl moves only when the bitmap was actually built.
                lastQrUrl = qrUrl;
            } catch (Exception e) {
                qrBitmap = null;
            }

            if (qrBitmap != null) {
                if (view != null) {
                    view.showQrCode(qrBitmap);
                }
                LoginManager.getInstance().sendVerifyCode(loginListener, LoginPresenterImpl.this.source, sequence);
                recycleDefaultQr();
                // The old bitmap is recycled only after the view has received the new one.
                recycleBitmap(oldBitmap);
            } else {
                if (view != null) {
                    view.reset();
                }
            }
        }

        @Override
        public void onFailure() {
            Log.d("LoginPresenter", "mGetQrListener fail");
            if (!started || sequence != view.getCurrentTab()) {
                return;
            }

            // With a code already on screen, polling continues on it. With none, the view is
            // reset.
            if (qrBitmap == null) {
                if (view != null) {
                    view.reset();
                }
            } else {
                LoginManager.getInstance().sendVerifyCode(loginListener, LoginPresenterImpl.this.source, sequence);
            }
        }
    };

    // 1: request the login QR code, 2: handle a finished login
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sequence = view.getCurrentTab();
                LoginManager.getInstance().requestLoginQr(qrListener, source, sequence);
            } else if (msg.what == 2) {
                // Only for source "vipCenter" under any app key other than the one compared: the
                // QR reloads, as the panel's reloadQr does, instead of the success dialog.
                if ("vipCenter".equals(LoginPresenterImpl.this.source) && !"com.belviza.tvlive2".equals(AppInfoHolder.getAppKey())) {
                    reload();
                } else {
                    view.onLoadingStart();
                    showLoginSuccessDialog(LoginManager.getInstance().getFragmentManager());
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };
}
