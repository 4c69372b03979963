/*
 * Decodes a drawable resource scaled to an ImageView's size and shows it, holding the last decoded
 * bitmap so recycle() can free it later; loadInto may be called repeatedly, and each call replaces
 * the held bitmap.
 */
package com.ralredor.tvcore.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ralredor.tvcore.util.BitmapDecoder;

public class BitmapLoader {

    private Bitmap bitmap;

    public void loadInto(final ImageView imageView, final int resId) {
        // Posting defers the decode to a later UI-thread pass, so the view's width and height are
        // read then rather than now; any exception from decoding or setting the image is caught
        // and dropped.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bitmap = BitmapDecoder.decodeSampledBitmap(imageView.getContext(), resId, imageView.getWidth(), imageView.getHeight());
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                }
            }
        });
        // The view turns visible right away, before the posted decode has set its bitmap.
        imageView.setVisibility(View.VISIBLE);
    }

    public void recycle() {
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
        }
    }
}
