package com.ralredor.newlive.splash;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.ad.IAdDate;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.SplashAdInfo;
import com.ralredor.tvcore.glide.GlideLoader;
import com.ralredor.tvcore.util.ScreenUtils;

/**
 * Fetches the pictures of the startup ads the network sends into Glide's disk cache, so the next
 * launch's boot ad (picked from the cached ad data) shows without waiting for the download.
 */
public class SplashAdAgent {
    private static SplashAdAgent instance;
    private Context context;

    private IAdDate.AdDataObserver adObserver = new IAdDate.AdDataObserver() {
        @Override
        public void onAdDataChanged(@IAdDate.AdDataObserver.LoadType int loadType, Ad ad) {
            if (loadType != 1 || ad == null || ad.getStartup() == null) {
                return;
            }
            for (SplashAdInfo info : ad.getStartup()) {
                if (info != null && !TextUtils.isEmpty(info.getPicUrl())) {
                    GlideLoader.with(context).load(info.getPicUrl())
                            .preload(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
                }
            }
        }
    };

    private SplashAdAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SplashAdAgent getInstance(Context context) {
        if (instance == null) {
            instance = new SplashAdAgent(context);
        }
        return instance;
    }

    public IAdDate.AdDataObserver getAdObserver() {
        return adObserver;
    }
}
