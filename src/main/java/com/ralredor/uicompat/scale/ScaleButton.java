package com.ralredor.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that ScaleHelper scales when it is attached, however it was created.
 */
public class ScaleButton extends Button {

    public ScaleButton(Context context) {
        super(context);
        ScaleHelper.getInstance().applyOnAttach(this);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScaleHelper.getInstance().applyOnAttach(this);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ScaleHelper.getInstance().applyOnAttach(this);
    }
}
