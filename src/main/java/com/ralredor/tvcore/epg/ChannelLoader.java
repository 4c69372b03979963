/*
 * Gets the channel groups from three sources: a bundled asset named "channels", a cached response,
 * and a network request. The first two parse a ChannelGroupOuterClass.Response through loaders
 * inherited from DataLoader. The network path hands the raw result to the caller's callback.
 */
package com.ralredor.tvcore.epg;

import android.content.Context;

import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;

import java.util.List;

public class ChannelLoader extends DataLoader {

    private static final String TAG = "ChannelLoader";

    public List<ChannelGroupOuterClass.ChannelGroup> loadFromAsset(Context context) {
        ChannelGroupOuterClass.Response response = loadFromAsset(context, "channels", ChannelGroupOuterClass.Response.parser());
        // Unlike the cache path, the asset's errCode is not checked; null comes back only when the
        // asset load itself returns null.
        return response != null ? response.getDataList() : null;
    }

    public List<ChannelGroupOuterClass.ChannelGroup> loadFromCache(Context context) {
        ChannelGroupOuterClass.Response response = loadFromCache(context, ApiConfig.getInstance().getCachedChannelsUrl(), ChannelGroupOuterClass.Response.parser());
        // A cached response with a non-zero errCode is treated the same as no cache at all, giving
        // null.
        return response != null && response.getErrCode() == 0 ? response.getDataList() : null;
    }

    /**
     * Returns the live channels URL; the cache lookup above uses getCachedChannelsUrl instead.
     */
    public static String getUrl() {
        return ApiConfig.getInstance().getChannelsUrl();
    }

    /**
     * Nothing is parsed here; the response reaches only the given callback.
     */
    public void loadFromNetwork(final HttpHelper.SafeCallback callback) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildChannelsRequest(), callback);
    }

}
