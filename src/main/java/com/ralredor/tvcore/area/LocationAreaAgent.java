/*
 * Finds the device's area by asking an IP lookup service over HTTP on a new thread. It then stores
 * country, region and city codes plus ISP details in AppSettings and reports the outcome to the
 * event tracker as 0 for success or 1 for failure. scheduleAreaReport arms a handler on the main
 * looper; when its message fires, the handler runs a lookup and rearms itself, so once started the
 * lookup repeats about every three minutes. The lookup callbacks run on the worker thread, not the
 * main thread.
 */
package com.ralredor.tvcore.area;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.entity.AddressResponseSina;
import com.ralredor.tvcore.entity.AddressResponseTaobao;
import com.ralredor.tvcore.entity.CountryDataEntity;
import com.ralredor.tvcore.entity.ISPInfo;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class LocationAreaAgent {
    private Context context;
    private AreaReportHandler reportHandler;
    private String countryId;
    private String regionId;
    private String cityId;

    /**
     * Saves the names only when at least one of city, country or province is non-empty; the other
     * fields are written as they come, possibly empty.
     */
    AreaCallback sinaCallback = new AreaCallback<AddressResponseSina>() {

        @Override
        public void onSuccess(AddressResponseSina model) {
            if (model != null && (!TextUtils.isEmpty(model.getCity()) || !TextUtils.isEmpty(model.getCountry()) || !TextUtils.isEmpty(model.getProvince()))) {
                AppSettings settings = AppSettings.getInstance();
                settings.setCountryName(model.getCountry());
                settings.setProvinceName(model.getProvince());
                settings.setCityName(model.getCity());
            }
        }

        @Override
        public void onError() {
        }
    };

    public LocationAreaAgent(Context context) {
        this.context = context;
        reportHandler = new AreaReportHandler();
    }

    /**
     * onSuccess and onError run on the thread started by fetchIpInfo. A reply that parsed but
     * carries no data is tracked as failure, the same as onError.
     */
    public void requestAreaInfo() {
        fetchIpInfo(new AreaCallback<AddressResponseTaobao>() {

            @Override
            public void onSuccess(AddressResponseTaobao model) {
                if (model != null && model.getData() != null) {
                    Logger.debug("LocationAreaAgent", "taobao success");
                    UmengEventTracker.reportValueIfNotEmpty(context, "taobao_get_area_result", String.valueOf(0));
                    CountryDataEntity entity = model.getData();
                    if (entity != null) {
                        saveAreaCodes(entity.getCountry_id(), entity.getRegion_id(), entity.getCity_id());
                        saveIspInfo(entity);
                    }
                } else {
                    UmengEventTracker.reportValueIfNotEmpty(context, "taobao_get_area_result", String.valueOf(1));
                    Logger.debug("LocationAreaAgent", "tapobao get ip info : " + null);
                }
            }


            @Override
            public void onError() {
                UmengEventTracker.reportValueIfNotEmpty(context, "taobao_get_area_result", String.valueOf(1));
                Logger.debug("LocationAreaAgent", "taobao ip info error: ");
            }
        });
    }

    public void scheduleAreaReport() {
        Logger.debug("LocationAreaAgent", "updateReportAreaInfo");
        // Removing the pending message first keeps a single timer even if this is called
        // repeatedly. 3 * 60 * 1000 is 180000 ms, so the first lookup comes three minutes after
        // the call, not at once.
        reportHandler.removeMessages(1);
        reportHandler.sendEmptyMessageDelayed(1, 3 * 60 * 1000);
    }


    /**
     * Starts a fresh thread for each call and sends a browser-style User-Agent header. A missing,
     * empty or unparseable body gives null and so leads to onError.
     */
    private void fetchIpInfo(final AreaCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko");
                String content = HttpUtils.fetchText("http://ip.taobao.com/service/getIpInfo.php?ip=myip", headers);
                Logger.debug("LocationAreaAgent", "taobao content:" + content);
                AddressResponseTaobao entity = parseJson(AddressResponseTaobao.class, content);
                if (entity == null) {
                    callback.onError();
                } else {
                    callback.onSuccess(entity);
                }
            }
        }).start();

    }

    /**
     * Returns null for empty content or for any parse exception, which is logged; callers treat
     * null as failure.
     */
    private <T> T parseJson(Class<T> clazz, String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                return JsonUtil.fromJson(content, clazz);
            } catch (Exception e) {
                Logger.errorWithThrowable("LocationAreaAgent", "", e);
            }
        }

        return null;
    }

    public void flushPendingArea() {
        // Acts only when both country and region ids are set; the city id may be null and is
        // passed to getCityCode together with the region. The ids are converted to codes through
        // RegionManager, saved and then cleared, so the same pending area is saved only once.
        if (!TextUtils.isEmpty(countryId) && !TextUtils.isEmpty(regionId)) {
            saveAreaCodes(RegionManager.getInstance(context).getCountryCode(countryId), RegionManager.getInstance(context).getRegionCode(regionId), RegionManager.getInstance(context).getCityCode(cityId, regionId));
            regionId = null;
            countryId = null;
            cityId = null;
        }
    }

    private void saveIspInfo(CountryDataEntity entity) {
        if (entity != null) {
            ISPInfo info = new ISPInfo();
            info.setCity(entity.getCity());
            info.setCity_id(entity.getCity_id());
            info.setRegion(entity.getRegion());
            info.setRegion_id(entity.getRegion_id());
            info.setIsp(entity.getIsp());
            info.setIsp_id(entity.getIsp_id());
            // The ISP record is stored as a single JSON string.
            AppSettings.getInstance().setIspInfo(JSON.toJSONString(info));
        }
    }

    /**
     * The second argument is stored as the address code; callers pass the region id or region code
     * there.
     */
    private void saveAreaCodes(String countryId, String addressCode, String cityCode) {
        AppSettings settings = AppSettings.getInstance();
        settings.setCountryCode(countryId);
        settings.setAddressCode(addressCode);
        settings.setCityCode(cityCode);
    }

    public class AreaReportHandler extends Handler {
        AreaReportHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Message 1 runs a lookup and rearms the delay, which forms the repeating loop; other
         * messages are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    requestAreaInfo();
                    scheduleAreaReport();
                }
                break;

                default: {
                }
                break;
            }
        }
    }


    /**
     * fetchIpInfo takes this interface raw, so the model type passed to onSuccess is not checked
     * at compile time.
     */
    interface AreaCallback<T> {

        void onSuccess(T model);

        void onError();
    }
}
