/*
 * Drives the QR login flow for the exclusive screen and reports each state change to an
 * ExclusiveView. A caller first calls configure, then requestQr, which draws a QR bitmap from a
 * cached ticket value or from a fallback URL and queues a ticket fetch one second later. The fetch
 * result arrives in qrCallback, which redraws the QR if the value changed and starts polling. The
 * poll outcome arrives in loginCallback, and success later opens a dialog through the handler.
 * qrRequested gates the whole cycle until stopLogin clears it.
 */
package com.ralredor.tvcore.exclusive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.login.ExclusiveLoginManager;
import com.ralredor.login.ExclusivePollCallback;
import com.ralredor.login.LoginCallback;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.LoginSuccessDialogFragment;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.ui.CancelCallback;
import com.ralredor.tvcore.util.HttpUtils;
import com.ralredor.tvcore.util.QRUtils;

import java.util.HashMap;
import java.util.Map;

public class ExclusivePresenter {

    /**
     * Static, so every presenter shares it: it holds the last object given to requestQr and is
     * read through getSharedData.
     */
    private static Object sharedData = null;

    private ExclusiveView view;
    private Context context;
    private Handler handler;

    private Bitmap qrBitmap;
    private Bitmap defaultQrBitmap;
    /**
     * Filled by qrCallback with ticket values by key; requestQr uses its url argument as the key
     * into this map.
     */
    private Map<String, String> loginParams;

    /**
     * The text encoded in qrBitmap, compared with new values so an unchanged ticket reuses the
     * bitmap instead of drawing it again.
     */
    private String qrUrl;
    private int qrSize;
    /**
     * True from the first requestQr until stopLogin, so later requestQr calls return early.
     */
    private boolean qrRequested = false;

    private boolean autoRefresh = true;

    public static Object getSharedData() {
        return sharedData;
    }

    public ExclusivePresenter(Context context) {
        this.context = context;

        // The no-argument Handler binds to the Looper of the constructing thread, so the presenter
        // has to be built on a thread that has one, such as the main thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Message 1, queued by requestQr, fetches a new login ticket.
                    ExclusiveLoginManager.getInstance().fetchTicket(ApiConfig.getInstance().getWxQrcodeUrl(),
                            qrCallback, HttpUtils.buildCommonHeaders(ExclusivePresenter.this.context));
                } else if (msg.what == 2) {
                    // Message 2 is sent two seconds after a poll succeeds.
                    view.onLoginStateReset();
                    showLoginSuccessDialog(LoginManager.getInstance().getFragmentManager());
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    public void configure(ExclusiveView view, int qrSize, boolean autoRefresh) {
        this.view = view;
        this.qrSize = qrSize;
        this.autoRefresh = autoRefresh;
    }

    public void showLoginSuccessDialog(FragmentManager fragmentManager) {
        // With a null FragmentManager no dialog is shown.
        if (fragmentManager != null) {
            LoginSuccessDialogFragment successDialog = new LoginSuccessDialogFragment();
            successDialog.setCancelCallback(new CancelCallback() {
                @Override
                public void onCancel() {
                    Intent playChannelIntent = new Intent("com.ralredor.base.action.PLAY_CHANNEL");
                    playChannelIntent.putExtra("com.ralredor.base.param.PLAY_CHANNEL", 2);
                    context.sendBroadcast(playChannelIntent);
                    ChannelManager.getInstance().setFirstPlayEnabled(false);
                }
            });
            successDialog.showDialog(fragmentManager, "LoginSuccessDialogFragment");
        }
    }

    /**
     * Example: requestQr("", channel) with no ticket cached under "" gives a null realUrl, so the
     * default-QR branch runs.
     */
    public void requestQr(String url, Object sharedData) {

        // Stored before the qrRequested check, so a repeated call still replaces the shared data.
        this.sharedData = sharedData;

        if (qrRequested) {
            return;
        } else {
            qrRequested = true;
        }

        String realUrl = "";
        if (loginParams != null) {
            realUrl = loginParams.get(url);
        }

        Bitmap oldQrBitmap;
        // The cached ticket matches the bitmap already drawn, so it is shown again and only the
        // placeholder is freed.
        if (this.qrBitmap != null && !TextUtils.isEmpty(realUrl) && realUrl.equals(qrUrl)) {
            if (view != null) {
                view.showQrCode(qrBitmap);
            }
            restoreDefaultQr();
        } else if (!TextUtils.isEmpty(realUrl)){
            oldQrBitmap = this.qrBitmap;
            this.qrUrl = realUrl;
            try {
                this.qrBitmap = QRUtils.createQrCode(qrUrl, qrSize, 0);
            } catch (Exception e) {
                // If generation fails, the view is handed a null bitmap.
                this.qrBitmap = null;
            }
            if (view != null) {
                view.showQrCode(qrBitmap);
            }
            restoreDefaultQr();
            // The old bitmap is recycled only after the view has switched to the new one.
            recycleBitmap(oldQrBitmap);
        } else {
            this.qrUrl = "";
            // The placeholder is drawn once and reused. If it fails it stays null, and the next
            // call tries again.
            if (defaultQrBitmap == null) {
                try {
                    defaultQrBitmap = QRUtils.createQrCode("http://weixin.qq.com/r/EXAMPLE_QR_ID", qrSize, 0);
                } catch (Exception e) {

                }
            }
            if (view != null) {
                view.showQrCode(defaultQrBitmap);
            }
            // Clearing the bitmap and qrUrl makes the next ticket value always draw a fresh QR.
            recycleBitmap(this.qrBitmap);
            this.qrBitmap = null;
        }

        // Any pending fetch is removed first, so at most one is queued.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void restoreDefaultQr() {
        recycleBitmap(defaultQrBitmap);
        defaultQrBitmap = null;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Exception e) {

            }
        }
    }

    public void stopLogin() {
        // Clearing the flag lets the next requestQr run in full again.
        qrRequested = false;
        ExclusiveLoginManager.getInstance().stopPolling();
    }

    /**
     * Same fetch as message 1, but immediate; ExclusiveViewImpl uses it for its delayed retries.
     */
    public void requestLoginQr() {
        ExclusiveLoginManager.getInstance().fetchTicket(ApiConfig.getInstance().getWxQrcodeUrl(), qrCallback, HttpUtils.buildCommonHeaders(this.context));
    }

    /**
     * Receives the outcome of the polling started by qrCallback.
     */
    private ExclusivePollCallback loginCallback = new ExclusivePollCallback() {
        @Override
        public void onSuccess() {
            Log.d("ExclusivePresenter", "login success");
            if (view != null) {
                view.onLoginSuccess();
            }

            // The view shows its success state first; two seconds later message 2 resets it and
            // opens the success dialog.
            handler.sendEmptyMessageDelayed(2, 2000);
        }

        @Override
        public void onFailure() {
            Log.d("ExclusivePresenter", "login time out");
            if (view != null) {
                view.onQrInvalid();
            }
        }

        @Override
        public void onCancel() {
            Log.d("ExclusivePresenter", "qr invalid");
            if (view != null) {
                view.onWxLoginFail();
            }
        }
    };

    /**
     * Receives each fetched ticket; key and value are cached before the qrRequested check.
     */
    private LoginCallback qrCallback = new LoginCallback() {
        @Override
        public void onSuccess(String key, String value) {

            if (loginParams == null) {
                loginParams = new HashMap<>();
            }

            if (!TextUtils.isEmpty(value)) {
                // Empty values are not stored, so an earlier value under the same key stays.
                loginParams.put(key, value);
            }

            // With no active request the value is only cached, for a later requestQr to use.
            if (!qrRequested) {
                return;
            }

            Bitmap oldQrBitmap;

            // Same ticket as the bitmap on screen: it is redisplayed and polling starts without
            // drawing again.
            if (qrBitmap != null && !TextUtils.isEmpty(qrUrl) && qrUrl.equals(value)) {
                if (view != null) {
                    view.showQrCode(qrBitmap);
                }
                ExclusiveLoginManager.getInstance().startPolling(ApiConfig.getInstance().getExclusiveUrl(), loginCallback, 3, HttpUtils.buildCommonHeaders(context));
            } else if (!TextUtils.isEmpty(value)){
                oldQrBitmap = qrBitmap;
                try {
                    qrBitmap = QRUtils.createQrCode(value, qrSize, 0);
                    // qrUrl changes only after the bitmap was created, so a failure leaves the
                    // previous value.
                    qrUrl = value;
                } catch (Exception e) {
                    qrBitmap = null;
                }
                if (qrBitmap != null) {
                    if (view != null) {
                        view.showQrCode(qrBitmap);
                    }
                    ExclusiveLoginManager.getInstance().startPolling(ApiConfig.getInstance().getExclusiveUrl(), loginCallback, 3, HttpUtils.buildCommonHeaders(context));
                    // The placeholder and previous bitmap are freed only once the new QR is on
                    // screen.
                    restoreDefaultQr();
                    recycleBitmap(oldQrBitmap);
                } else {
                    if (view != null) {
                        view.onLoginFail();
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            Log.d("ExclusivePresenter", "mGetQrListener fail");
            if (qrRequested) {
                // A failed fetch still polls when a QR is already shown; only having no bitmap at
                // all counts as a login failure.
                if (qrBitmap == null) {
                    if (view != null) {
                        view.onLoginFail();
                    }
                } else {
                    ExclusiveLoginManager.getInstance().startPolling(ApiConfig.getInstance().getExclusiveUrl(), loginCallback, 3, HttpUtils.buildCommonHeaders(context));
                }
            }
        }
    };

}
