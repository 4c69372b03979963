/*
 * A button that reads an icon padding from its layout attributes, scales it with ScaleHelper and
 * uses it as the gap between its text and its compound drawables. setIconPadding takes unscaled
 * values and requests a new layout, because the gap changes the measured size.
 */
package com.ralredor.newlive.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ralredor.newlive.R;
import com.ralredor.uicompat.scale.ScaleButton;
import com.ralredor.uicompat.scale.ScaleHelper;

public class ScaleDrawablePaddingButton extends ScaleButton {
    public ScaleDrawablePaddingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ScaleDrawablePaddingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    protected void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconButton);

        // A missing attribute gives a padding of 0.
        this.setIconPadding(a.getDimensionPixelSize(0, 0));

        a.recycle();
    }

    public void setIconPadding(int padding) {
        padding = ScaleHelper.getInstance().scaleWidth(padding);
        this.setCompoundDrawablePadding(padding);
        this.requestLayout();
    }
}
