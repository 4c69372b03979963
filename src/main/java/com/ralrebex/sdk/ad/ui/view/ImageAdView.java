/*
 * An AdView whose content is a single ImageView stretched to fill the view. Each constructor calls
 * init, which adds the image view before the base init builds the overlay widgets. setImageBitmap
 * forwards to the image view and does nothing when it is absent.
 */
package com.ralrebex.sdk.ad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Description: Initialize widgets in ImageAdView <br/>
 */
public class ImageAdView extends AdView {

    private ImageView imageView;

    public ImageAdView(Context context) {
        super(context);
        init();
    }

    public ImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void init() {
        Context context = getContext();
        imageView = new ImageView(context);
        // FIT_XY scales the bitmap to the view's exact size and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(
                createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        addView(imageView);
        super.init();
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
