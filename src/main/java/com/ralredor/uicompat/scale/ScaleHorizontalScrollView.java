package com.ralredor.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that ScaleHelper scales when it is attached, however it was created.
 */
public class ScaleHorizontalScrollView extends HorizontalScrollView {

    public ScaleHorizontalScrollView(Context context) {
        super(context);
        ScaleHelper.getInstance().applyOnAttach(this);
    }

    public ScaleHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScaleHelper.getInstance().applyOnAttach(this);
    }

    public ScaleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ScaleHelper.getInstance().applyOnAttach(this);
    }
}
