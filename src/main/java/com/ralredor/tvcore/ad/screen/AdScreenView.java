/*
 * Wraps one ImageView that shows a screen ad inside a RelativeLayout. loadImage fills it through
 * Glide with right-side rounded corners, and show and hide attach it to the container or detach
 * it, updating an attached flag. The image comes from the screen's picture URL, or from a bundled
 * login drawable when the URL is empty and the type is 1.
 */
package com.ralredor.tvcore.ad.screen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.model.AdScreen;
import com.ralredor.tvcore.glide.RoundedCornersTransformation;
import com.ralredor.tvcore.util.ScaleUtils;

public class AdScreenView {
    private Context context;

    private ImageView imageView;
    private boolean attached;

    public AdScreenView(Context context) {
        this.context = context;

        imageView = new ImageView(this.context);
        // FIT_XY stretches the bitmap to the view bounds, which show makes match the container.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void hide(RelativeLayout container) {
        if(container != null) {
            container.removeView(imageView);
        }
        attached = false;
    }

    public void show(RelativeLayout container) {
        if(container != null) {
            container.removeView(container);

            try {
                // A view can have only one parent, so it is detached from any earlier parent
                // before addView; exceptions in this step are swallowed.
                if(imageView.getParent() != null) { // 移除自身之前剩余的元素
                    ((ViewGroup)imageView.getParent()).removeView(imageView);
                }
            } catch (Exception e) {

            }

            // The image fills the whole container, pinned to its top-right corner with zero
            // margins.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.topMargin = 0;
            lp.rightMargin = 0;
            container.addView(imageView, lp);
            imageView.setVisibility(View.VISIBLE);
            attached = true;
        }
    }

    public void loadImage(AdScreen screen) {
        // Clearing first keeps the previous ad from showing while the new request loads, and
        // leaves the view blank when no source applies.
        imageView.setImageBitmap(null);

        if(screen != null) {
            try {
                // The p_50 dimension, adjusted by ScaleUtils, feeds the right-corner
                // transformation. Memory caching is skipped, and only the transformed resource is
                // cached on disk.
                int width = ScaleUtils.nearestScaledSize((int) context.getResources().getDimension(R.dimen.p_50));
                RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).transform(new RoundedCornersTransformation(width, 0,RoundedCornersTransformation.Corner.RIGHT)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // An empty URL with a type other than 1 loads nothing, so the view stays blank.
                if(TextUtils.isEmpty(screen.getPicUrl())) {
                    if(screen.getType() == 1) {
                        Glide.with(context).load(R.drawable.ad_login).apply(requestOptions).into(imageView);
                    }
                } else {
                    Glide.with(context).load(screen.getPicUrl()).apply(requestOptions).into(imageView);
                }
            } catch (Exception ex) {

            }
        }
    }
}
