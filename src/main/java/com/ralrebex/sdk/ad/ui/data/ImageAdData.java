package com.ralrebex.sdk.ad.ui.data;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;

import com.ralrebex.sdk.ad.model.AdPlacement;

/**
 * Holds the decoded image. The bitmap may be null or recycled, and the binder rejects both cases.
 */
public class ImageAdData extends AdData {

    private Bitmap bitmap;

    public ImageAdData(@NonNull AdPlacement advertisement) {
        super(advertisement);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
