/*
 * Keeps the latest screen-ad list pushed through its data observer. On show it picks the first
 * entry inside its time window that matches the current login capability, loads its image into a
 * lazily created view and attaches it to the container. Only one instance is created, and it keeps
 * the context from the first call. The container must be set through setContainer before show or
 * hide can attach or remove anything.
 */
package com.ralredor.tvcore.ad.screen;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ralredor.tvcore.ad.IAdDate;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.AdScreen;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.util.ServerTime;

import java.util.List;

public class AdScreenManager {
    private Context context;
    private List<AdScreen> screens;

    public IAdDate.AdDataObserver getDataObserver() {
        return dataObserver;
    }

    private AdScreenView screenView;

    private RelativeLayout container;

    private AdScreen pickScreen() {
        // The whole list is skipped when its first element is null, even if later entries would
        // qualify; otherwise entries are scanned in order and the first applicable one wins.
        if(screens != null && !screens.isEmpty() && screens.get(0) != null) {
            for(AdScreen screen : screens) {
                if(screen != null && isScreenApplicable(screen)) {
                    return screen;
                }
            }
        }

        return null;
    }

    private boolean isScreenApplicable(AdScreen screen) {
        boolean applicable = false;
        if(screen != null) {
            long current = ServerTime.getServerTime();

            // Start is inclusive and end exclusive: with start 100 and end 200, time 199 qualifies
            // but 200 does not.
            if(current >= screen.getStartTime() && current < screen.getEndTime()) {
                // With login capability only type 2 applies, and without it only type 1, so a
                // screen of any other type is never shown.
                if(LoginManager.getInstance().hasLoginCapability()) {
                    if(screen.getType() == 2) {
                        applicable = true;
                    }
                } else {
                    if(screen.getType() == 1) {
                        applicable = true;
                    }
                }
            }
        }

        return applicable;
    }

    private static volatile AdScreenManager instance;

    private AdScreenManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field means contexts passed after the first call are
     * ignored.
     */
    public static AdScreenManager getInstance(Context context) {
        if(instance == null) {
            synchronized (AdScreenManager.class) {
                if(instance == null) {
                    instance = new AdScreenManager(context);
                }
            }
        }

        return instance;
    }

    private void clearScreens() {
        screens = null;
    }

    /**
     * Only updates with ad type 1 change the list: a null ad clears it, a non-null ad replaces it
     * with the ad's screens, and other types are ignored.
     */
    IAdDate.AdDataObserver dataObserver = new IAdDate.AdDataObserver() {
        @Override
        public void onAdDataChanged(int adType, Ad ad) {
            if(ad == null) {
                if(adType == 1) {
                    clearScreens();
                }
            } else {
                if(adType == 1) {
                    screens = ad.getScreen();
                }
            }
        }
    };

    /**
     * 显示广告
     */
    public void show() {
        AdScreen screen = pickScreen();

        if(screen != null) {
            // One view is reused across shows, and loadImage clears its previous bitmap before the
            // new load.
            if(screenView == null) {
                screenView = new AdScreenView(context);
            }

            screenView.loadImage(screen);

            screenView.show(container);
        }
    }

    /**
     * 隐藏广告
     */
    public void hide() {
        if(screenView != null) {
            screenView.hide(container);
        }
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }
}
