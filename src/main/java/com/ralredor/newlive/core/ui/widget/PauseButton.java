/*
 * Draws a solid right-pointing triangle. Its color follows the view's drawable state through a
 * color state list and falls back to white when no state matches.
 */
package com.ralredor.newlive.core.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ralredor.newlive.R;

public class PauseButton extends View {

    private ColorStateList colorList;

    public PauseButton(Context context) {
        this(context, null);
    }

    public PauseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PauseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorList = getResources().getColorStateList(R.color.selector_bg_triangle_pause);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int wDraw = this.getWidth();
        int hDraw = this.getHeight();
        // The triangle spans a third of the width and height, and integer division truncates
        // before the multiply. For a 90×90 view, wdit and hdit are 30, left is 60 / 10 * 6 = 36
        // and top is 30, giving the points (36,30), (66,45) and (36,60).
        int wdit = wDraw / 3;
        int hdit = hDraw / 3;
        int left = (wDraw - wdit) / 10 * 6;
        int top = (hDraw - hdit) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorList.getColorForState(getDrawableState(), Color.WHITE));
        Path triangle = new Path();
        triangle.moveTo(left, top);
        triangle.lineTo(left + wdit, hDraw / 2);
        triangle.lineTo(left, top + hdit);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}
