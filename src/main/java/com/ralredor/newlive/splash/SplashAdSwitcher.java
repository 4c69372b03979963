package com.ralredor.newlive.splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralredor.newlive.entry.SplashPresenter;
import com.ralredor.tvcore.ad.IAdDate;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.SplashAdInfo;

import java.util.List;

/**
 * Picks the boot ad of this launch from the startup ads of the first ad data AdManager publishes
 * (the cached data, so it is known at once), taking the valid ad after the one shown last time, and
 * hands it to the splash view. The view counts the ad down and tells the presenter; without an ad
 * the finish listener is told at once.
 */
public class SplashAdSwitcher {
    /**
     * True from handing an ad to the view until its AdDoneCallback runs.
     */
    private static volatile boolean sAdShowing = false;

    private Context mContext;
    private AdFinishListener mFinishListener;
    private SplashPresenter.SplashView mView;
    private List<SplashAdInfo> mAds;
    private boolean mAdDataReady = false;
    private boolean mShowRequested = false;
    private AdDoneCallback mActiveHandler;

    public static boolean isAdShowing() {
        return sAdShowing;
    }

    /**
     * Only the first notification counts: AdManager sends the cached data before the network's.
     */
    private IAdDate.AdDataObserver mStartupObserver = new IAdDate.AdDataObserver() {
        @Override
        public void onAdDataChanged(@IAdDate.AdDataObserver.LoadType int loadType, Ad ad) {
            if (mAdDataReady) {
                return;
            }
            mAds = ad == null ? null : ad.getStartup();
            mAdDataReady = true;
            if (mShowRequested) {
                showAd();
            }
        }
    };

    public IAdDate.AdDataObserver getStartupObserver() {
        return mStartupObserver;
    }

    public void init(Context context, AdFinishListener finishListener, SplashPresenter.SplashView view) {
        mContext = context;
        mFinishListener = finishListener;
        mView = view;
    }

    /**
     * Shows the ad once the ad data is there; called before that, the ad follows the data.
     */
    public void showNextAd() {
        mShowRequested = true;
        if (mAdDataReady) {
            showAd();
        }
    }

    /**
     * Null until an ad is shown.
     */
    public AdDoneCallback getActiveHandler() {
        return mActiveHandler;
    }

    private void showAd() {
        mShowRequested = false;
        SplashAdInfo info = pickNextAd();
        if (info == null) {
            mFinishListener.onFinished();
            return;
        }
        sAdShowing = true;
        mActiveHandler = new AdDoneCallback() {
            @Override
            public void onFinished() {
                sAdShowing = false;
            }
        };
        mView.onSplashAdInfo(info);
    }

    /**
     * Starts after the index shown last time and returns the first ad inside its time window, or
     * null; the chosen index is kept for the next launch.
     */
    private SplashAdInfo pickNextAd() {
        if (mAds == null || mAds.isEmpty()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("splash_ad", Context.MODE_PRIVATE);
        int last = prefs.getInt("last_index", -1);
        for (int i = 1; i <= mAds.size(); i++) {
            int index = (last + i) % mAds.size();
            SplashAdInfo info = mAds.get(index);
            if (info != null && info.isValid()) {
                prefs.edit().putInt("last_index", index).apply();
                return info;
            }
        }
        return null;
    }

    /**
     * Told when the shown ad is over, also when the splash closes before its countdown ends.
     */
    public interface AdDoneCallback {
        void onFinished();
    }
}
