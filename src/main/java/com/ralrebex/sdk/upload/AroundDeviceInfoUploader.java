/*
 * Uploads a string map of device info through the info API taken from ApiManager and retries once
 * after ten seconds if that attempt fails. One main-thread Handler and one reusable retry Runnable
 * are shared, so each call cancels any pending retry first. A null API, a false result or a thrown
 * error all count as failure.
 */
package com.ralrebex.sdk.upload;

import android.os.Handler;
import android.os.Looper;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.api.info.IKyInfoApi;
import com.ralrebex.sdk.bootstrap.ApiManager;

import java.util.HashMap;

public class AroundDeviceInfoUploader {
    private static final String TAG = AroundDeviceInfoUploader.class.getSimpleName();

    private static AroundDeviceInfoUploader INSTANCE = new AroundDeviceInfoUploader();

    private Handler handler = new Handler(Looper.getMainLooper());
    private UploadTask retryTask = new UploadTask();
    private static final long UPLOAD_RETRY_DELAY = 10 * 1000L;

    public static AroundDeviceInfoUploader getInstance() {
        return INSTANCE;
    }

    private IKyInfoApi getInfoApi() {
        return ApiManager.getInstance().getInfoApi();
    }

    public void upload(HashMap<String, String> info) {
        LogUtil.debug(TAG, "uploadAroundDeviceInfo...: " + info);

        //取消可能前次没有成功的上传
        IKyInfoApi infoApi = getInfoApi();
        // Cancelling first stops a retry carrying an older map from firing after this newer
        // upload.
        cancelUpload();
        if (!doUpload(infoApi, info)) {
            scheduleUpload(info);
        }
    }

    private void cancelUpload() {
        LogUtil.debug(TAG, "clearUploadAroundDeviceInfoTask");
        handler.removeCallbacks(retryTask);
    }

    private void scheduleUpload(HashMap<String, String> info) {
        LogUtil.debug(TAG, "delayUploadAroundDeviceInfo: " + info);
        retryTask.setInfo(info);
        // retryTask is a single object, so scheduling again replaces its map before the post.
        handler.postDelayed(retryTask, UPLOAD_RETRY_DELAY);
    }

    private boolean doUpload(IKyInfoApi infoApi, HashMap<String, String> info) {
        // A null API falls through to false, which leads upload to schedule the retry.
        if (infoApi != null) {
            try {
                boolean result = infoApi.uploadAroundDeviceInfo(info);
                LogUtil.debug(TAG, "call uploadAroundDeviceInfo result: " + result);
                return result;
            } catch (Throwable e) {
                LogUtil.logException(e);
            }
        }
        return false;
    }

    private class UploadTask implements Runnable {
        private HashMap<String, String> info;

        public void setInfo(HashMap<String, String> info) {
            this.info = info;
        }

        @Override
        public void run() {
            IKyInfoApi infoApi = getInfoApi();
            // The retry's result is ignored, so one failure leads to at most one retry until
            // upload is called again.
            doUpload(infoApi, info);
        }
    }
}
