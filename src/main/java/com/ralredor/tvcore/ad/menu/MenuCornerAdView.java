/*
 * Shows a corner ad as a background image, sized from the ad, with a generated QR code on top,
 * anchored to the bottom-right of the given container.
 */
package com.ralredor.tvcore.ad.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.model.AdMenuCorner;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.riskuser.RiskQrCodeView;
import com.ralredor.uicompat.scale.ScaleHelper;

public class MenuCornerAdView extends MenuAdView {
    private ImageView bgImage;
    private ImageView qrImage;

    private FrameLayout qrContainer;

    private int qrSize;

    public MenuCornerAdView(int res, Context context) {
        super(res, context);
    }

    @Override
    protected void initViews() {
        bgImage = (ImageView) view.findViewById(R.id.iv_ad_menu_bg);
        qrImage = (ImageView) view.findViewById(R.id.iv_ad_menu_qr);
        qrContainer = (FrameLayout) view.findViewById(R.id.frame_ad_menu_qr_container);

        // QR side length: the p_274 dimension scaled by ScaleHelper's width factor, computed once.
        qrSize = ScaleHelper.getInstance().scaleWidth(context.getResources().getDimensionPixelSize(R.dimen.p_274));
    }

    @Override
    public void show(final AdMenuCorner ad, FrameLayout container) {
        super.show(ad, container);
        // MenuAdManager only calls this with positive background sizes and a non-empty QR code;
        // the sizes are scaled before use.
        final int height = ScaleHelper.getInstance().scaleHeight(ad.getBgHeight());
        final int width = ScaleHelper.getInstance().scaleWidth(ad.getBgWidth());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        this.container = container;
        // The view is first removed from this container and from any other parent, because addView
        // rejects a child that already has a parent.
        this.container.removeView(view);
        try {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        } catch (Exception e) {
            Logger.warnWithThrowable("MenuAdView", "", e);
        }
        // Index 0 places the ad behind the container's existing children.
        this.container.addView(view, 0, params);

        // Deferred with post, so loading starts from the view's message queue after the view has
        // been added.
        bgImage.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.load(context, bgImage, ad.getBgPicUrl());
            }
        });

        // The QR bitmap is built at once at qrSize, then set, along with its white background, in
        // a posted task.
        final Bitmap bitmap = RiskQrCodeView.createQrBitmap(null, context, ad.getQrCode(), qrSize, 0);

        qrImage.post(new Runnable() {
            @Override
            public void run() {
                qrContainer.setBackgroundResource(R.color.white);
                qrImage.setImageBitmap(bitmap);
            }
        });

    }
}
