/*
 * Picks a corner ad and shows it in a menu container. updateCorners sorts incoming ads into a
 * primary list (delivery type 1) and a secondary list. showCorner draws one ad at random,
 * preferring the primary list, and falls back to a RiskQrCodeView when no usable ad exists. The
 * two views are created lazily and reused, and currentView tracks the attached one for hideCorner,
 * showCorner and dismiss.
 */
package com.ralredor.tvcore.ad.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.AdReporter;
import com.ralredor.tvcore.ad.model.AdMenuCorner;
import com.ralredor.tvcore.riskuser.RiskQrCodeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MenuAdManager {
    private Context context;

    private long lastShownTime = 0L;

    private List<AdMenuCorner> primaryCorners;

    private List<AdMenuCorner> secondaryCorners;

    private Random random;

    private MenuAdView currentView;

    public MenuAdManager(Context context) {
        this.context = context;
    }

    /**
     * A replace value of 1 drops both lists first; any other value appends to them. A list is only
     * created right before an add, so a non-null list always holds at least one ad, which keeps
     * the nextInt calls in showCorner valid.
     */
    public void updateCorners(List<AdMenuCorner> ads, int replace) {
        if (replace == 1) {
            primaryCorners = null;
            secondaryCorners = null;
        }
        if (ads == null || ads.isEmpty()) {
            return;
        }
        for (AdMenuCorner ad: ads) {
            if (ad == null || !ad.isValid()) {
                continue;
            }
            // Ads of type 2 or 3 are never kept.
            if (ad.getType() == 2 || ad.getType() == 3) {
                continue;
            }
            if (ad.getDeliveryType() == 1) {
                if (primaryCorners == null) {
                    primaryCorners = new ArrayList<>();
                }
                primaryCorners.add(ad);
            } else {
                if (secondaryCorners == null) {
                    secondaryCorners = new ArrayList<>();
                }
                secondaryCorners.add(ad);
            }
        }
    }

    public void showCorner(FrameLayout container, int type) {
        // A view hidden by hideCorner still reports isVisible, because only its view visibility
        // changed, so it is made visible again instead of a new ad being chosen.
        if (currentView != null && currentView.isVisible()) {
            currentView.setVisibility(View.VISIBLE);
            return;
        }
        if (random == null) {
            random = new Random();
        }
        AdMenuCorner ad = null;
        // The secondary list is only used when the primary list is null.
        if (primaryCorners != null) {
            int index = random.nextInt(primaryCorners.size());
            ad = primaryCorners.get(index);
        }
        if (ad == null && secondaryCorners != null) {
            int index = random.nextInt(secondaryCorners.size());
            ad = secondaryCorners.get(index);
        }

        // An ad needs a QR code and a positive background width and height; otherwise the risk QR
        // view is shown with no ad.
        if (ad == null || TextUtils.isEmpty(ad.getQrCode()) || ad.getBgHeight() <= 0 || ad.getBgWidth() <= 0) {
            if (riskView == null) {
                riskView = new RiskQrCodeView(context, type);
            }
            riskView.show(null, container);
            currentView = riskView;
        } else {
            if (cornerView == null) {
                cornerView = new MenuCornerAdView(R.layout.ad_menu_corner, context);
            }
            // The ad's name is reported each time it is shown.
            AdReporter.report(context, ad.getName());
            cornerView.show(ad, container);
            currentView = cornerView;
        }
    }

    /**
     * Unlike hideCorner, this detaches the view and forgets it, so the next showCorner picks a
     * fresh ad.
     */
    public void dismiss() {
        if (currentView != null) {
            currentView.hide();
        }
        currentView = null;
    }

    public void hideCorner() {
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
        }
    }

    private MenuCornerAdView cornerView;

    private RiskQrCodeView riskView;

}
