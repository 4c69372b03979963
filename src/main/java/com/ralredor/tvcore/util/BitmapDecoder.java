/*
 * Decodes a drawable resource at reduced size in two passes. The first pass reads only the image
 * bounds. The second decodes the pixels with a sample size chosen so the result stays near the
 * requested size.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    /**
     * Decode Bitmap from specific resource.
     */
    public static Bitmap decodeSampledBitmap(Context context,
                                              int resourceId,
                                              int scaleWidth,
                                              int scaleHeight) {
        // A target of zero or less falls back to the screen width or height.
        if (scaleWidth <= 0) scaleWidth = ScreenUtils.getScreenWidth(context);
        if (scaleHeight <= 0) scaleHeight = ScreenUtils.getScreenHeight(context);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Set before the bounds pass and kept for the pixel pass, so the final bitmap uses 16-bit
        // RGB without alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The smaller rounded ratio is used so both sides stay near or above their targets. For
        // example, 1000x500 into 400x400 gives width ratio round(2.5)=3 and height ratio
        // round(1.25)=1, so the sample size is 1.
        if (height > scaleHeight || width > scaleWidth) {
            final int heightRatio = Math.round((float) height / (float) scaleHeight);
            final int widthRatio = Math.round((float) width / (float) scaleWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap temp = null;
        try {
            // Running out of memory returns null instead of throwing.
            temp = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        } catch (OutOfMemoryError e) {
        }

        return temp;
    }
}
