/*
 * Holds one eagerly built manager that fetches an app recommendation from a config endpoint and
 * decides whether to offer it for the device's region. fetchRecommend posts a fixed JSON body only
 * when the geo string is non-empty and does not start with "CN.", and stores the parsed result
 * when the callback arrives; failures keep the earlier value. getAvailableRecommend returns null
 * until a fetch has succeeded, then matches the geo against the dash-separated prefixes in area
 * according to areaType.
 */
package com.ralredor.tvcore.gw.recommend;

import okhttp3.RequestBody;

import android.text.TextUtils;

import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.tvcore.gw.entity.GwRecommend;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ApiConstants;

/**
 * Function: 海外推荐相关管理器
 */
public class GwRecommendManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static GwRecommendManager instance = new GwRecommendManager();
    /**
     * 海外回流推荐
     */
    private GwRecommend recommend;

    private GwRecommendManager() {

    }

    public static GwRecommendManager getInstance() {
        return instance;
    }


    /**
     * 获取回流推荐
     */
    public void fetchRecommend() {
        if (isOverseasRegion()) {
            RequestBody body = RequestBody.create(ApiConstants.jsonMediaType,
                    "{\"document\":\"gwRecommend\"}");

            HttpHelper.enqueueClass(ApiConfig.getInstance().buildGwRecommondConfigRequest(body), GwRecommend.class, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Results of any other type are ignored, leaving the earlier recommendation in
                    // place.
                    if (result != null && result instanceof GwRecommend) {
                        GwRecommend gwRecommendResponse = (GwRecommend) result;
                        //赋值
                        recommend = gwRecommendResponse;
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        }
    }

    /**
     * 获取地区匹配的回流信息
     */
    public GwRecommend getAvailableRecommend() {
        if (recommend == null) {
            return null;
        }
        if (!isOverseasRegion()) {
            return null;
        }
        //匹配地区
        String geo = PluginManager.getGeo();
        if (TextUtils.isEmpty(geo) || TextUtils.isEmpty(recommend.getArea())) {
            return null;
        }
        // For example area "US-CA" gives ["US","CA"]; a geo of "US.NY" starts with "US", so an
        // allow list returns the recommendation and a deny list returns null.
        String[] contries = recommend.getArea().split("-");
        if (contries == null || contries.length <= 0) {
            return null;
        }

        if (GwRecommend.TYPE_POSITIVE.equals(recommend.getAreaType())) {
            //白名单
            for (String area : contries) {
                // Empty segments, as from "US--CA", are skipped so they cannot match every geo.
                if (!TextUtils.isEmpty(area) && PluginManager.getGeo().startsWith(area)) {
                    return recommend;
                }
            }
        } else if (GwRecommend.TYPE_RESERVE.equals(recommend.getAreaType())) {
            //黑名单
            for (String area : contries) {
                if (!TextUtils.isEmpty(area) && geo.startsWith(area)) {
                    return null;
                }
            }
            return recommend;
        }
        // Reached for an unknown areaType, or when no allow-list prefix matched.
        return null;
    }


    /**
     * 是否海外地区
     */
    private boolean isOverseasRegion() {
        // The geo is read again on every call, so a region change affects both fetching and
        // matching.
        if (TextUtils.isEmpty(PluginManager.getGeo())) {
            return false;
        }
        return !PluginManager.getGeo().startsWith("CN.");
    }
}
