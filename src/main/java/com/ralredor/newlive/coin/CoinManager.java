/*
 * Keeps the last fetched coin info in a process-wide singleton and talks to the coin server
 * through HttpHelper's asynchronous requests. fetchCoinInfo stores a successful result in the
 * shared coinInfo field and then hands it to the caller. getOverdueCoins reads only that field, so
 * it returns 0 until a fetch has succeeded. claimTempCoins sends the ids of temporary coin entries
 * in an exchange request and reports success or failure. Every method accepts a null callback.
 */
package com.ralredor.newlive.coin;

import okhttp3.Call;
import okhttp3.Response;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.coin.entity.CoinResponse;
import com.ralredor.newlive.coin.entity.TempCoinInfo;
import com.ralredor.tvcore.epg.model.BaseJson;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;

import java.io.IOException;
import java.util.List;

public class CoinManager {
    private static CoinManager instance = new CoinManager();
    /**
     * Last successful fetch result; it is null until the first success, and a failed or empty
     * fetch leaves the earlier value in place.
     */
    private CoinInfo coinInfo;

    public static CoinManager getInstance() {
        return instance;
    }

    private CoinManager() {
    }

    public CoinInfo getCoinInfo() {
        return coinInfo;
    }

    public void fetchCoinInfo(final CoinInfoCallback callback) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildTempCoinRequest(), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(Call call, Response response) throws IOException {
                String str = response.body().string();
                // An empty body counts as no data: the caller gets null and the cached coinInfo is
                // kept.
                if (android.text.TextUtils.isEmpty(str)) {
                    deliver(null);
                    return;
                }
                try {
                    CoinResponse coinResponse = JsonUtil.fromJson(str, CoinResponse.class);
                    if (coinResponse != null && coinResponse.getData() != null) {
                        // The cache is updated before the caller is told, so getCoinInfo already
                        // returns the new value inside onCoinInfoLoaded.
                        coinInfo = coinResponse.getData();
                        deliver(coinInfo);
                    } else {
                        deliver(null);
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    deliver(null);
                    Logger.warn("CoinManager", "net:" + e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("CoinManager", "onFailure");
                deliver(null);
            }

            // Single exit for every outcome, so the null check on callback lives in one place;
            // each path calls it exactly once.
            private void deliver(final CoinInfo coinInfo) {
                if (callback != null) {
                    callback.onCoinInfoLoaded(coinInfo);
                }
            }
        });
    }

    /**
     * A null or empty list fails at once without a request. For example, entries with ids 4 and 9
     * build "4,9," and the request is sent with "id=4,9".
     */
    public void claimTempCoins(final List<TempCoinInfo> expiredList, final CoinCallback callback) {
        if (expiredList != null && expiredList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (TempCoinInfo coinInfo : expiredList) {
                buffer.append(coinInfo.getId() + ",");
            }
            String ids = buffer.toString();
            if (android.text.TextUtils.isEmpty(ids)) {
                if (callback != null) {
                    callback.onFailure();
                }
            } else {
                // lastIndexOf finds the trailing comma the loop added, so substring drops only
                // that one comma.
                HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildCoinExchangeRequest("id=" + ids.substring(0, ids.lastIndexOf(","))), new HttpHelper.SafeCallback() {
                    @Override
                    public void onResponseSafely(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        if (android.text.TextUtils.isEmpty(str)) {
                            notifyFailure();
                            return;
                        }
                        try {
                            BaseJson baseJson = JsonUtil.fromJson(str, BaseJson.class);
                            // Only errcode 0 counts as success; any other code, or a body that
                            // parses to null, is a failure.
                            if (baseJson != null && baseJson.getErrcode() == 0) {
                                notifySuccess();
                            } else {
                                notifyFailure();
                            }
                        } catch (com.alibaba.fastjson.JSONException e) {
                            notifyFailure();
                            Logger.warn("CoinManager", "net:" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.warn("CoinManager", "onFailure");
                        notifyFailure();
                    }

                    private void notifySuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    private void notifyFailure() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Sums the coin values of cached entries marked overdue, skipping null entries. For example,
     * entries of 5 (overdue), 3 (not overdue) and 2 (overdue) give 7.
     */
    public int getOverdueCoins() {
        int coins = 0;
        if (coinInfo != null && coinInfo.getTempCoin() != null && !coinInfo.getTempCoin().isEmpty()) {
            // Inside the loop the name coinInfo means the current entry, not the cached field.
            for (TempCoinInfo coinInfo : coinInfo.getTempCoin()) {
                if (coinInfo != null && coinInfo.isOverdue()) {
                    coins += coinInfo.getCoin();
                }
            }
        }
        return coins;
    }
}
