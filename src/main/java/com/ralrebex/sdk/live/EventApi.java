/*
 * Forwards live TV events from callers to the live API held by ApiManager, through one eagerly
 * created instance. The API is looked up again on every call. A null API makes the call a no-op,
 * and any Throwable from the API is logged and swallowed, so callers never see a failure.
 */
package com.ralrebex.sdk.live;

import androidx.annotation.Keep;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.api.live.IKyLiveApi;
import com.ralrebex.sdk.bootstrap.ApiManager;

public class EventApi
{
    private static EventApi instance = new EventApi();

    @Keep
    public static EventApi getInstance()
    {
        return instance;
    }

    private IKyLiveApi getLiveApi()
    {
        // Not cached, so each call sees whatever live API ApiManager holds at that moment,
        // including null.
        return ApiManager.getInstance().getLiveApi();
    }

    public void releaseApi()
    {
        IKyLiveApi liveApi = getLiveApi();
        if (liveApi != null)
        {
            try
            {
                liveApi.release();
            }
            catch (Throwable t)
            {
                LogUtil.logException(t);
            }
        }
    }

    @Keep
    public void leaveLiveTV()
    {
        LogUtil.debug("EventApi", "leaveLiveTV");
        IKyLiveApi liveApi = getLiveApi();
        if (liveApi != null)
        {
            try
            {
                liveApi.leaveLiveTV();
            }
            catch (Throwable t)
            {
                LogUtil.logException(t);
            }
        }
    }

    @Keep
    public void setCurrentTVName(String tvName)
    {
        LogUtil.debug("EventApi", "setCurrentTVName: " + tvName);
        IKyLiveApi liveApi = getLiveApi();
        if (liveApi != null)
        {
            try
            {
                // The TV name is passed on unchanged, null included.
                liveApi.changeTv(tvName);
            }
            catch (Throwable t)
            {
                LogUtil.logException(t);
            }
        }
    }
}
