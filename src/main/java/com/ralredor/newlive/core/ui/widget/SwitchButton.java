/*
 * A two-state toggle drawn as a button whose background switches between an on and an off selector
 * drawable. Each click flips the state through setChecked, which updates the background and calls
 * the CheckChangeListener only when the value really changes. The state starts unchecked, and the
 * button text is cleared at construction.
 */
package com.ralredor.newlive.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralredor.newlive.R;
import com.ralredor.uicompat.scale.ScaleButton;

public class SwitchButton extends ScaleButton {

    private boolean checked;
    private CheckChangeListener checkChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setText("");
        updateBackground();
        // Clicks go through setChecked, so they follow the same change check and callback path as
        // calls from code.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Setting the current value again fires no callback; when the value changes, the listener runs
     * after the background is updated.
     */
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            updateBackground();
            if (checkChangeListener != null) {
                checkChangeListener.onCheckChanged(checked);
            }
        }
    }

    public void setOnCheckChangeListener(CheckChangeListener onCheckChangeListener) {
        this.checkChangeListener = onCheckChangeListener;
    }

    private void updateBackground() {
        if (isChecked()) {
            setBackgroundResource(R.drawable.selector_btn_switch_on);
        } else {
            setBackgroundResource(R.drawable.selector_btn_switch_off);
        }
    }

    public interface CheckChangeListener {
        void onCheckChanged(boolean checked);
    }
}
