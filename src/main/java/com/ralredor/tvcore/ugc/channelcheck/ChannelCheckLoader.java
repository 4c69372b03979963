/*
 * Requests channel-check data over HTTP and, when the asynchronous callback yields a
 * ChannelCheckData object, hands it to the ChannelCheckManager singleton, which stores it and
 * re-filters the current channel list. Network failures are ignored, so whatever check data was
 * applied earlier stays in effect.
 */
package com.ralredor.tvcore.ugc.channelcheck;

import okhttp3.Request;

import android.content.Context;

import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.ugc.entity.ChannelCheckData;

public class ChannelCheckLoader {
    private Context context;

    public ChannelCheckLoader(Context context) {
        this.context = context;
    }

    public void refresh() {
        fetchCheckData();
    }

    private void fetchCheckData() {
        Request request = ApiConfig.getInstance().buildCustomCheckRequest();
        HttpHelper.enqueueClass(request, ChannelCheckData.class, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(Object obj) {
                // Any other result type or a null result is dropped without notice.
                if(obj != null && obj instanceof ChannelCheckData) {
                    applyCheckData((ChannelCheckData)obj);
                }
            }
        });
    }

    /**
     * Can also be called directly with data obtained elsewhere; null is ignored. The lock is on
     * this loader instance only, not on the manager it forwards to.
     */
    public synchronized void applyCheckData(ChannelCheckData data) {
        if(data != null) {
            ChannelCheckManager.getInstance(context).updateCheckData(data);
        }
    }
}
