/*
 * An ImageSpan for bitmaps that adds an ALIGN_CENTER mode alongside the inherited bottom and
 * baseline alignments. All three placements are computed in draw by translating the canvas before
 * drawing the drawable.
 */
package com.ralrebex.sdk.ad.ui.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.text.style.ImageSpan;
import android.util.Log;

public class VerticalAlignImageSpan extends ImageSpan {

    /**
     * The value 2 keeps it distinct from ImageSpan's ALIGN_BOTTOM and ALIGN_BASELINE, which draw
     * compares against.
     */
    public static final int ALIGN_CENTER = 2;

    public VerticalAlignImageSpan(@NonNull Context context, @NonNull Bitmap b) {
        this(context, b, ALIGN_BOTTOM);
    }

    public VerticalAlignImageSpan(@NonNull Context context, @NonNull Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                            float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        // save and restore keep the translation below from shifting anything drawn after this
        // span.
        canvas.save();

        Log.d("CustomImageSpan", "x = " + x
                + ", y = " + y
                + ", top = " + top
                + ", bottom = " + bottom);

        int drawableBottom = drawable.getBounds().bottom;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        Log.d("CustomImageSpan", "ascent = " + fontMetricsInt.ascent
                + ", descent = " + fontMetricsInt.descent
                + ", drawableBottom = " + drawableBottom);

        // Bottom alignment puts the image's bottom on the line bottom; baseline alignment raises
        // it further by the descent so it sits on the baseline.
        int transY = bottom - drawableBottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fontMetricsInt.descent;
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            // The text's centre is y plus half of ascent + descent. With y 100, ascent -30,
            // descent 8 and a 40 px image, this gives 89 - 20 = 69, so the image spans 69 to 109
            // around 89.
            transY = (y + y + fontMetricsInt.ascent + fontMetricsInt.descent) / 2 - drawableBottom / 2;
        }

        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
