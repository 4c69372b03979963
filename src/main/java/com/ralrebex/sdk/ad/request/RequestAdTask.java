/*
 * Fetches one ad for a slot in the background and reports it through an AdRequestListener.
 * doInBackground posts two string parameters to the check endpoint and parses the "ad" object.
 * AdRequester passes the vendor and the slot value as those parameters. Any failure along the way
 * yields null. onPostExecute hands the ad straight to the listener when the first material's files
 * already exist locally. Otherwise it starts a thread that gives the ad to AdMaterialCache and
 * posts the cache's outcome back through MainThreadExecutor.
 */
package com.ralrebex.sdk.ad.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralrebex.sdk.ad.download.FileUtils;
import com.ralrebex.sdk.ad.log.RalrebexUtils;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.log.MainThreadExecutor;
import com.ralrebex.sdk.ad.material.AdMaterialCache;
import com.ralrebex.sdk.ad.model.AdSlot;
import com.ralrebex.sdk.ad.model.Advertisement;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdTask extends AsyncTask<String, Integer, Advertisement> {
    private static final String TAG = RequestAdTask.class.getSimpleName();

    /**
     * Never null, because the constructor rejects null, so every callback path calls it without a
     * check.
     */
    private AdRequestListener listener;
    /**
     * Passed to AdMaterialCache when the materials still have to be fetched.
     */
    private AdSlot placementType;

    public interface AdRequestListener {
        void onAdLoaded(Advertisement ad);

        void onError(Throwable exception);
    }

    public RequestAdTask(AdSlot placementType, AdRequestListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("RequestAdTask, listener can not be null");
        }
        LogUtil.info(TAG, "RequestAdTask");
        this.listener = listener;
        this.placementType = placementType;
    }

    @Override
    protected Advertisement doInBackground(String... params) {
        LogUtil.info(TAG, "RequestAdTask doInBackground");
        String response = null;
        Advertisement ad = null;
        // Exactly two parameters are required, and any other count returns null, which
        // onPostExecute reports as "advertisement == null".
        if (params == null || params.length != 2) {
            return ad;
        }
        LogUtil.info(TAG, "RequestAdTask appId = " + params[0]);
        LogUtil.info(TAG, "RequestAdTask placeId = " + params[1]);
        try {
            LogUtil.info(TAG, "开始请求网络");
            response = HttpClient.request("https://tvsdk.adservice.example/api/tvsdk/check", RalrebexUtils.buildRequestParams(params[0], params[1]));
            LogUtil.info(TAG, "请求网络结束");
            LogUtil.info(TAG, "request ad result =" + response);
        } catch (Throwable t) {
            t.printStackTrace();
            return ad;
        }

        // Cancellation is checked only after the request returns, so a cancel does not cut the
        // request short here.
        if (isCancelled() || TextUtils.isEmpty(response)) {
            return ad;
        }

        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 for a missing code, so a body like {"ad":{...}} with no code is still
            // parsed.
            if (json.optInt("code") != 0 || json.optJSONObject("ad") == null) {
                // no ad in the response
            } else {
                ad = Advertisement.parse(json.getJSONObject("ad"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ad;
    }

    @Override
    protected void onCancelled(Advertisement ad) {
        super.onCancelled(ad);
        LogUtil.info(TAG, "RequestAdTask onCancelled");
        listener.onError(new Exception("task cancel"));
    }

    @Override
    protected void onPostExecute(final Advertisement ad) {
        super.onPostExecute(ad);
        LogUtil.info(TAG, "RequestAdTask onPostExecute");
        if (isCancelled()) {
            listener.onError(new Exception("task cancel"));
            return;
        }
        if (ad != null) {
            LogUtil.info(TAG, "RequestAdTask onPostExecute advertisement != null");
        } else {
            listener.onError(new Throwable("advertisement == null"));
            return;
        }
        // Assumes the parsed ad has at least one material, and only the first is checked. Type 2
        // needs both the md5 file and the coverMd5 file, while any other type needs only the md5
        // file. For example, a type 2 material whose md5 file exists but whose cover file does not
        // falls through to the cache.
        if (ad.materials.get(0).type == 2) {
            if (FileUtils.isFileExist(ad.materials.get(0).md5) && FileUtils.isFileExist(ad.materials.get(0).coverMd5)) {
                listener.onAdLoaded(ad);
                return;
            }
        } else if (FileUtils.isFileExist(ad.materials.get(0).md5)) {
            listener.onAdLoaded(ad);
            return;
        }

        // Materials are not all present locally: hand them to the cache on a worker thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keeps the cache work off the thread that runs onPostExecute. Both outcomes are
                // posted through MainThreadExecutor, so the listener is not called from this
                // worker thread.
                AdMaterialCache.handleMaterials(placementType, ad, new RequestAdTask.AdRequestListener() {
                    @Override
                    public void onAdLoaded(final Advertisement result) {
                        LogUtil.info(TAG, "GET DATA SUCCESS");
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdLoaded(result);
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable reason) {
                        LogUtil.info(TAG, "GET DATA FAIL");
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(reason);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
