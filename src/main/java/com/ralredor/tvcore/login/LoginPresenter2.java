/*
 * Runs a QR-code login for one source. start shows a cached or fallback QR bitmap at once, and one
 * second later the handler asks LoginManager for a fresh login QR URL, which comes back through
 * qrListener. When a reply still matches the current tab, its URL is drawn if it changed and
 * shown, and verification polling starts with loginListener. A poll success refreshes the view,
 * and two seconds later either a new QR is requested or the success dialog is shown. qrCache,
 * qrBitmap, lastQrUrl and sequence are shared by start, both listeners and the handler, and stop
 * clears started so late replies are dropped.
 */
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

public class LoginPresenter2 {

    /**
     * Most calls null-check view, but refresh and the handler call it directly, so init must run
     * before start or refresh.
     */
    private LoginPresenter view;

    private int qrSize;

    private boolean autoShow = true;
    private boolean started = false;
    private String source = "";
    /**
     * Tab index read when a QR request is sent. A reply is used only while it still equals the
     * view's current tab, and 10 holds only until the first request.
     */
    private int sequence = 10;
    /**
     * Maps each source to the last non-empty QR URL received. It is created on the first reply,
     * and lets start draw a code without waiting for the network.
     */
    private Map<String, String> qrCache;
    /**
     * qrBitmap is always drawn from lastQrUrl. defaultQrBitmap is the fallback shown while no URL
     * is cached, and it is recycled once a real code is shown.
     */
    private Bitmap qrBitmap;
    private Bitmap defaultQrBitmap;
    private String lastQrUrl;
    /**
     * Static, so every instance sees the value from the most recent start call.
     */
    private static Object sharedData = null;

    /**
     * Without a FragmentManager no dialog is shown. Cancelling the dialog requests a new QR.
     */
    public void showLoginSuccessDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        LoginSuccessDialogFragment fragment = new LoginSuccessDialogFragment();
        fragment.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                refresh();
            }
        });
        fragment.showDialog(fragmentManager, "LoginSuccessDialogFragment");
    }

    public void init(LoginPresenter view, int qrSize, boolean autoShow) {
        this.view = view;
        this.qrSize = qrSize;
        this.autoShow = autoShow;
    }

    public void start(String source, Object sharedData) {
        LoginPresenter2.sharedData = sharedData;

        // sharedData is stored before this check, so even an ignored repeat call replaces it.
        if (started && !TextUtils.isEmpty(source) && source.equals(this.source)) {
            return;
        }
        this.source = source;

        started = true;
        String qrUrl = "";
        if (qrCache != null) {
            qrUrl = qrCache.get(source);
        }
        // The cached URL equals the one already drawn, for example after stop and start with the
        // same source, so the existing bitmap is shown again without redrawing.
        if (qrBitmap != null && !TextUtils.isEmpty(qrUrl) && qrUrl.equals(this.lastQrUrl)) {
            if (view != null) {
                view.showQrCode(qrBitmap);
            }
            recycleDefaultQr();
        } else if (!TextUtils.isEmpty(qrUrl)) {
            // The old bitmap is recycled only after the view has been handed its replacement,
            // which may be null if drawing failed.
            Bitmap oldBitmap = qrBitmap;
            try {
                qrBitmap = QRUtils.createQrCode(qrUrl, qrSize, 0);
                lastQrUrl = qrUrl;
            } catch (Exception e) {
                // The old bitmap is recycled below, so it must not stay the one shown.
                qrBitmap = null;
            }

            if (view != null) {
                view.showQrCode(qrBitmap);
            }
            recycleDefaultQr();
            recycleBitmap(oldBitmap);
        } else {
            // Clearing lastQrUrl makes the next reply with any URL count as new and get drawn. The
            // fallback is built once and reused until a real code recycles it.
            lastQrUrl = "";
            if (defaultQrBitmap == null) {
                try {
                    defaultQrBitmap = QRUtils.createQrCode("http://weixin.qq.com/r/YOUR_ACCOUNT_CODE", qrSize, 0);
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

        // Dropping any pending message 1 means several start calls within one second lead to one
        // request, sent 1000 ms after the last call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void recycleDefaultQr() {
        // The field is nulled after recycling, so the next start without a cached URL builds a new
        // fallback instead of reusing a recycled bitmap.
        recycleBitmap(defaultQrBitmap);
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

    public void stop() {
        // With started false, any QR reply that is still in flight is dropped by qrListener.
        started = false;
        LoginManager.getInstance().logoutIfSame(source);
    }

    public void refresh() {
        // Reading the tab again ties the coming reply to the tab that is current now. The dialog's
        // cancel callback and handler message 2 also call this.
        sequence = view.getCurrentTab();
        LoginManager.getInstance().requestLoginQr(qrListener, source, sequence);
    }

    /**
     * Receives the results of the polling started by sendVerifyCode. Success schedules message 2
     * after 2000 ms, cancel reports a timeout and failure an invalid code.
     */
    private com.ralredor.login.PollCallback loginListener = new com.ralredor.login.PollCallback() {
        @Override
        public void onSuccess() {
            Log.d("LoginPresenter", "login success");
            if (view != null) {
                view.refresh();
            }
            handler.sendEmptyMessageDelayed(2, 2 * 1000);
        }

        @Override
        public void onCancel() {
            Log.d("LoginPresenter", "login time out");
            if (view != null) {
                view.onLoginFailed();
            }
        }

        @Override
        public void onFailure() {
            Log.d("LoginPresenter", "qr invalid");
            if (view != null) {
                view.onAdFailed();
            }
        }
    };

    private com.ralredor.login.LoginCallback qrListener = new com.ralredor.login.LoginCallback() {
        @Override
        public void onSuccess(String source, String qrUrl) {
            // The URL is cached before the staleness check, so a reply for a tab the user has left
            // still speeds up a later start for that source.
            if (qrCache == null) {
                qrCache = new HashMap<>();
            }
            if (!TextUtils.isEmpty(qrUrl)) {
                qrCache.put(source, qrUrl);
            }

            // For example, a request sent on tab 1 is ignored if the view now reports tab 2.
            if (!started || sequence != view.getCurrentTab()) {
                return;
            }

            // Same URL as the bitmap on screen: nothing is redrawn, and only polling is restarted.
            if (qrBitmap != null && !TextUtils.isEmpty(lastQrUrl) && lastQrUrl.equals(qrUrl)) {
                if (view != null) {
                    view.showQrCode(qrBitmap);
                }
                LoginManager.getInstance().sendVerifyCode(loginListener, LoginPresenter2.this.source, sequence);
                return;
            }

            // An empty URL that does not match the current bitmap changes nothing and starts no
            // polling.
            if (TextUtils.isEmpty(qrUrl)) {
                return;
            }

            Bitmap oldBitmap = qrBitmap;
            try {
                qrBitmap = QRUtils.createQrCode(qrUrl, qrSize, 0);
                lastQrUrl = qrUrl;
            } catch (Exception e) {
                // The old code is not shown again, and then recycled, for the new URL: the view
                // is cancelled below.
                qrBitmap = null;
            }

            // Polling starts only when a bitmap could be drawn. Otherwise the view is told to
            // cancel.
            if (qrBitmap != null) {
                if (view != null) {
                    view.showQrCode(qrBitmap);
                }
                LoginManager.getInstance().sendVerifyCode(loginListener, LoginPresenter2.this.source, sequence);
                recycleDefaultQr();
                recycleBitmap(oldBitmap);
            } else {
                if (view != null) {
                    view.cancel();
                }
            }
        }

        @Override
        public void onFailure() {
            Log.d("LoginPresenter", "mGetQrListener fail");
            if (!started || sequence != view.getCurrentTab()) {
                return;
            }

            // On failure the current code stays in use and polling continues. The view is
            // cancelled only when there is no bitmap to poll against.
            if (qrBitmap == null) {
                if (view != null) {
                    view.cancel();
                }
            } else {
                LoginManager.getInstance().sendVerifyCode(loginListener, LoginPresenter2.this.source, sequence);
            }
        }
    };

    // 1: request the login QR code, 2: handle a finished login
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from start's one-second delay, and message 2 from loginListener two
            // seconds after a login success.
            if (msg.what == 1) {
                sequence = view.getCurrentTab();
                LoginManager.getInstance().requestLoginQr(qrListener, source, sequence);
            } else if (msg.what == 2) {
                // Only for source "vipCenter" under any app key other than the one compared: the
                // QR is requested again and the success dialog is not shown.
                if ("vipCenter".equals(LoginPresenter2.this.source) && !"com.belviza.tvlive2".equals(AppInfoHolder.getAppKey())) {
                    refresh();
                } else {
                    // Cancelling this dialog calls refresh, which requests a new QR code.
                    view.onLoginSuccess();
                    showLoginSuccessDialog(LoginManager.getInstance().getFragmentManager());
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

}
