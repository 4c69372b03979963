/*
 * Fetches the exit-prompt configuration from the server, keeps it, and hands out its texts and
 * links, choosing the logged-in variant where one exists. fetchExitInfo posts a JSON request
 * asynchronously and, on success, stores the parsed ExitResponse in the shared exitResponse field.
 * Until a response arrives, each getter returns an empty string, except getExitQrUrl, which falls
 * back to a fixed default address. The login variant is picked from LoginManager's state at the
 * moment each getter is called.
 */
package com.ralredor.newlive.exit;

import okhttp3.RequestBody;

import android.text.TextUtils;

import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.SystemInfo;

public class ExitManager {
    /**
     * volatile is required by the double-checked locking in getInstance, so a thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile ExitManager instance;
    /**
     * Written from the network callback and read by every getter; it stays null until the first
     * successful fetch.
     */
    public ExitResponse exitResponse;

    private ExitManager() {

    }

    public static ExitManager getInstance() {
        if (instance == null) {
            synchronized (ExitManager.class) {
                // Checked a second time under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new ExitManager();
                }
            }
        }
        return instance;
    }

    public void fetchExitInfo() {
        RequestBody requestBody = RequestBody.create(ApiConstants.jsonMediaType, "{\"document\":\"exitDoc\"}");
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildExitNewPromptConfigRequest(requestBody), ExitResponse.class, new ResultCallback() {
            @Override
            public void onFailure(Exception ex) {

            }

            @Override
            public void onSuccess(Object t) {
                // instanceof already rejects null, and any other result type is ignored.
                if (t != null && t instanceof ExitResponse) {
                    ExitResponse response = (ExitResponse) t;
                    ExitManager.this.exitResponse = response;
                }
            }
        });
    }

    public String getDisplayTitle() {
        if (exitResponse == null) {
            return "";
        } else {
            // Login state is read on every call, so the same stored response yields different text
            // after the user logs in or out.
            if (LoginManager.getInstance().hasLoginCapability()) {
                return exitResponse.getLoginTitle();
            } else {
                return exitResponse.getTitle();
            }
        }
    }

    public String getDisplaySubtitle() {
        if (exitResponse == null) {
            return "";
        } else {
            if (LoginManager.getInstance().hasLoginCapability()) {
                return exitResponse.getLoginSubtitle();
            } else {
                return exitResponse.getSubtitle();
            }
        }
    }

    public String getOkText() {
        // The OK button text has no login variant.
        return exitResponse == null ? "" : exitResponse.getBtnOk();
    }

    public String getCancelText() {
        if (exitResponse == null) {
            return "";
        } else {
            if (LoginManager.getInstance().hasLoginCapability()) {
                return exitResponse.getLoginBtnCancel();
            } else {
                return exitResponse.getBtnCancel();
            }
        }
    }

    public String getCancelJumpUrl() {
        if (exitResponse == null) {
            return "";
        } else {
            if (LoginManager.getInstance().hasLoginCapability()) {
                return exitResponse.getLoginCancelJump();
            } else {
                return exitResponse.getCancelJump();
            }
        }
    }

    public String getNoAdPicUrl() {
        return exitResponse == null ? "" : exitResponse.getNoAdPic();
    }

    public String getQrInfo() {
        return exitResponse == null ? "" : exitResponse.getQrInfo();
    }

    /**
     * Device info from SystemInfo.buildInfo() is appended as the query, using "&" when the address
     * already has a "?"; for example "a?x=1" becomes "a?x=1&" plus the info, while "a" becomes
     * "a?" plus the info.
     */
    public synchronized String getExitQrUrl() {
        String url;
        if (exitResponse == null || TextUtils.isEmpty(exitResponse.getRealExitQr())) {
            url = "http://weixin.qq.com/r/YOUR_ACCOUNT_ID?" + SystemInfo.buildInfo();
        } else {
            String realUrl = exitResponse.getRealExitQr();
            if (realUrl.contains("?")) {
                url = realUrl + "&" + SystemInfo.buildInfo();
            } else {
                url = realUrl + "?" + SystemInfo.buildInfo();
            }
        }
        return url;
    }
}
