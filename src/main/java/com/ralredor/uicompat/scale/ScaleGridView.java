package com.ralredor.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that ScaleHelper scales when it is attached, however it was created.
 */
public class ScaleGridView extends GridView {

    public ScaleGridView(Context context) {
        super(context);
        ScaleHelper.getInstance().applyOnAttach(this);
    }

    public ScaleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScaleHelper.getInstance().applyOnAttach(this);
    }

    public ScaleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ScaleHelper.getInstance().applyOnAttach(this);
    }
}
