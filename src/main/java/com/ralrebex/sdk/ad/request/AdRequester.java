/*
 * Runs the network work behind ad display: an AsyncTask fetches an ad for a slot, and plain
 * threads prefetch materials into the cache, call monitor URLs and send a show report. requestAd
 * stores the slot in placementType, and the cache thread reads it when it runs, so cacheMaterials
 * prefetches for the most recently requested slot, or the splash slot before any request. Each
 * kind of work keeps only its latest task or thread in a field. release stops downloads and
 * cancels or interrupts those latest ones, and the next requestAd turns downloads back on.
 */
package com.ralrebex.sdk.ad.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralrebex.sdk.ad.api.AdApi;
import com.ralrebex.sdk.ad.download.DownloadManager2;
import com.ralrebex.sdk.ad.log.RalrebexUtils;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.material.AdEventListener;
import com.ralrebex.sdk.ad.material.AdMaterialCache;
import com.ralrebex.sdk.ad.model.AdMaterial;
import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.model.AdSlot;
import com.ralrebex.sdk.ad.model.Advertisement;
import com.ralrebex.sdk.ad.util.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequester implements AdEventListener {
    private static final String TAG = AdRequester.class.getSimpleName();

    /**
     * Default slot, used by the cache thread when cacheMaterials runs before any requestAd.
     */
    private AdSlot placementType = AdSlot.SPLASH_AD;
    /**
     * Only the latest task or thread of each kind is held, because starting another overwrites the
     * field, so release reaches only that latest one.
     */
    private RequestAdTask requestTask = null;
    private PrepareCacheThread cacheThread;
    private SendMonitorsThread monitorThread;
    private ShowReportThread reportThread;


    @Override
    public void requestAd(final AdSlot adSlot, final Callback callback) {
        LogUtil.debug(TAG, "requestAd adPlacementType = " + adSlot);
        // Downloads stopped by release are switched back on before a new request.
        DownloadManager2.getInstance(AdApi.getInstance().getContext()).setStopDownload(false);
        placementType = adSlot;
        // A new task and listener are built for every event, so the adSlot and callback captured
        // in the listener are those of this call. An earlier task is cancelled first.
        if (requestTask != null) {
            // If the old task has not finished, AsyncTask routes it to onCancelled, so the earlier
            // call's callback gets onFailure instead of a result.
            requestTask.cancel(true);
        }
        requestTask = new RequestAdTask(adSlot, new RequestAdTask.AdRequestListener() {
                @Override
                public void onAdLoaded(Advertisement ad) {
                    LogUtil.debug(TAG, "requestAd success : " + ad.toString());
                    // Wraps the ad with the slot value as placement id and the load time in epoch
                    // milliseconds.
                    AdPlacement adPlacement = new AdPlacement();
                    adPlacement.placementId = adSlot.getValue();
                    adPlacement.timeStamp = System.currentTimeMillis();
                    adPlacement.advertisement = ad;
                    callback.onSuccess(adPlacement);
                }

                @Override
                public void onError(Throwable exception) {
                    callback.onFailure(exception);
                }
            });
        // Each run uses the shared AsyncTask thread pool. The second task parameter is the slot value
        // turned into a string.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AdApi.getInstance().getVendor(), adSlot.getValue() + "");
    }

    @Override
    public void cacheMaterials() {
        // Each call starts a new prefetch thread, and an earlier one keeps running but is no
        // longer reachable from release.
        LogUtil.info(TAG, "cacheMaterial");
        cacheThread = new PrepareCacheThread();
        cacheThread.start();
    }

    @Override
    public void sendMonitors(AdMaterial ad) {
        LogUtil.debug(TAG, "sendMonitors");
        monitorThread = new SendMonitorsThread(ad);
        monitorThread.start();
    }

    @Override
    public void onReport(String placementId, String itemId, String adId, long showTime, int endType) {
        // Each report gets its own thread, so reports for several shows can be in flight at once.
        reportThread = new ShowReportThread(placementId, itemId, adId, showTime, endType);
        reportThread.start();
    }

    @Override
    public void release() {
        LogUtil.debug(TAG, "release");
        DownloadManager2.getInstance(AdApi.getInstance().getContext()).setStopDownload(true);
        // Only a task in RUNNING state is cancelled here, while a PENDING or FINISHED task is left
        // alone and stays in the field.
        if (requestTask != null && !requestTask.isCancelled() && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            LogUtil.debug(TAG, "stop requestAdTask");
            requestTask.cancel(true);
            requestTask = null;
        }
        // interrupt only sets the flag, and each thread acts on it at its own isInterrupted checks
        // between requests.
        if (cacheThread != null && !cacheThread.isInterrupted()) {
            LogUtil.debug(TAG, "stop cacheThread");
            cacheThread.interrupt();
            cacheThread = null;
        }
        if (monitorThread != null && !monitorThread.isInterrupted()) {
            LogUtil.debug(TAG, "stop sendMonitorsThread");
            monitorThread.interrupt();
            monitorThread = null;
        }
        if (reportThread != null && !reportThread.isInterrupted()) {
            LogUtil.debug(TAG, "stop sendMonitorsThread");
            reportThread.interrupt();
            reportThread = null;
        }
    }

    private class PrepareCacheThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // placementType is read when the thread runs, not when it was created, so a
                // requestAd in between changes which slot is prefetched.
                String response = HttpClient.request("https://tvsdk.adservice.example/api/tvsdk/prepare",
                        RalrebexUtils.buildRequestParams(AdApi.getInstance().getVendor(), placementType.getValue() + ""));
                LogUtil.info(TAG, "response : " + response);

                // Throwing here jumps to the catch below, which only prints the stack trace and
                // ends the thread without caching anything.
                if (isInterrupted()) {
                    System.out.println("CacheThread已经结束");
                    throw new InterruptedException();
                }

                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);

                    JSONArray mas = json.optJSONArray("mas");
                    // Caching needs code 0 and a "mas" array, and optInt reads a missing code as
                    // 0. For example {"code":0,"mas":[{...},{...}]} yields two materials.
                    if (json.optInt("code") != 0 || mas == null) {
                        // nothing to cache
                    } else {
                        List<AdMaterial> materials = new ArrayList<>();
                        for (int i = 0; i < mas.length(); i++) {
                            materials.add(AdMaterial.parse(mas.getJSONObject(i)));
                        }
                        Advertisement ad = new Advertisement();
                        ad.materials = materials;

                        // Checked again after parsing, so a release during the request or the
                        // parse skips the cache write.
                        if (isInterrupted()) {
                            System.out.println("CacheThread已经结束");
                            throw new InterruptedException();
                        }

                        // No listener is passed, since nothing waits on this prefetch.
                        AdMaterialCache.handleMaterials(placementType, ad, null);
                    }
                } else {
                    LogUtil.info(TAG, "response is empty");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private class SendMonitorsThread extends Thread {
        private AdMaterial material;

        SendMonitorsThread(AdMaterial material) {
            this.material = material;
        }

        @Override
        public void run() {
            super.run();
            // Each URL has its own try, so one failing request does not stop the rest. After an
            // interrupt the flag stays set, so every remaining URL throws and is skipped in turn.
            for (String url : material.monitors) {
                try {
                    if (isInterrupted()) {
                        System.out.println("SendMonitorsThread已经结束");
                        throw new InterruptedException();
                    }
                    // The response is discarded, because only making the request matters.
                    HttpClient.request(url, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private class ShowReportThread extends Thread {
        HashMap<String, String> params = new HashMap<>();

        /**
         * Parameters are gathered on the thread that calls onReport when the report is created,
         * not when the thread later sends it.
         */
        ShowReportThread(String placementId, String itemId, String adId, long showTime, int endType) {
            params.put("p", placementId);
            params.put("i", itemId);
            params.put("vendor_id", AdApi.getInstance().getVendor());
            params.put("device_id", SystemInfo.getLocalIp());
            params.put("w_mac", SystemInfo.getWifiSsid(AdApi.getInstance().getContext()));
            params.put("ad_id", adId);
            // Numbers are sent as decimal strings, for example a showTime of 1500 becomes "1500".
            params.put("show_time", showTime + "");
            params.put("end_type", endType + "");
        }

        @Override
        public void run() {
            super.run();
            try {
                HttpClient.request("https://analysis.adservice.example/q.png", params);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
