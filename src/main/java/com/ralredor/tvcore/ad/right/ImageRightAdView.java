/*
 * Shows a material's background picture as a fixed-width panel pinned to the top-right of a
 * RelativeLayout and filling its height. One ImageView is created in the constructor and reused.
 * bindMaterial loads the picture into it, show attaches it after detaching it from any earlier
 * parent, and hide removes it. Loading and attaching are separate, so bindMaterial works whether
 * it runs before or after show.
 */
package com.ralredor.tvcore.ad.right;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.model.AdRightMaterial;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.uicompat.scale.ScaleHelper;

public class ImageRightAdView implements RightAdView {
    private Context context;
    private ImageView imageView;
    private boolean visible;

    public ImageRightAdView(Context context) {
        this.context = context;
        this.imageView = new ImageView(this.context);
        // FIT_XY stretches the loaded picture to the view's bounds, so it fills the whole panel
        // without keeping its aspect ratio.
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void hide(RelativeLayout layout) {
        layout.removeView(this.imageView);
        this.visible = false;
    }

    @Override
    public void show(RelativeLayout layout) {
        // A null layout makes show do nothing, so visible keeps its old value.
        if (layout != null) {
            layout.removeView(layout);

            try {
                // addView throws if the view still has a parent, so it is detached from any
                // earlier container first.
                if (this.imageView.getParent() != null) {
                    ((ViewGroup) this.imageView.getParent()).removeView(this.imageView);
                }
            } catch (Exception e) {
            }

            // The width is the p_650 dimension in pixels, passed through ScaleHelper so it adapts
            // to the screen. The height follows the parent through MATCH_PARENT.
            int width = ScaleHelper.getInstance().scaleWidth((int) this.context.getResources().getDimension(R.dimen.p_650));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = 0;
            params.rightMargin = 0;
            layout.addView(this.imageView, params);
            this.visible = true;
        }
    }

    @Override
    public void bindMaterial(AdRightMaterial material) {
        // Cleared first so the previous material's image does not stay while the new one loads; a
        // null material leaves the view empty.
        this.imageView.setImageBitmap(null);
        if (material != null) {
            ImageLoader.load(this.context, this.imageView, material.getBgPicUrl());
        }

    }
}
