package com.ralrebex.sdk.ad.ui.binder;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrebex.sdk.ad.ui.data.ImageAdData;
import com.ralrebex.sdk.ad.ui.view.ImageAdView;

/**
 * An image is visible as soon as it is bound, so the countdown starts right after binding.
 */
public class ImageViewBinder extends AdViewBinder<ImageAdView, ImageAdData> {

    public ImageViewBinder() {
    }

    @Override
    @Nullable
    public ImageAdView createView(@NonNull Context context) {
        return createImageView(context);
    }

    @Nullable
    public ImageAdView createImageView(@NonNull Context context) {
        return new ImageAdView(context);
    }

    @Override
    protected boolean bindViewData(ImageAdView view, ImageAdData data) {
        return bindImage(view, data);
    }

    /**
     * Returns false for a null or recycled bitmap, which makes bind report a failure.
     */
    protected boolean bindImage(ImageAdView view, ImageAdData data) {
        if (view == null || data == null) {
            return false;
        }

        Bitmap bitmap = data.getBitmap();

        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        view.setImageBitmap(bitmap);
        return true;
    }

    @Override
    protected void onBound() {

        if (listener != null) {
            listener.onAdDisplay();
        }

        startCountDown();
    }

    @Override
    public void releaseView(ImageAdView view) {
        releaseImage(view);
    }

    /**
     * Clears the bitmap from the view before releasing its widgets.
     */
    public void releaseImage(ImageAdView view) {
        if (view != null) {
            view.setImageBitmap(null);
            view.releaseWidgets();
        }
    }
}
