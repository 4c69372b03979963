package com.ralrebex.sdk.ad.download;

import com.ralrebex.sdk.ad.model.AdMaterial;

/**
 * Outcome of one DownloadTask2.
 */
interface DownloadCallback {

    void onSuccess(String url);

    void onError(String url, Exception e);

    void onFailure(AdMaterial material, int failureState, String errorMessage, Exception e);
}
