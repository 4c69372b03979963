/*
 * A setting row that shows one option from a string list between left and right arrow images. The
 * D-pad or a tap on either arrow cycles through the list. Options and the starting index come from
 * layout attributes or from setOptions and setItem, and selectedIndex always names the text on
 * screen. Each move wraps around both ends and passes the new index to an ItemChangeListener. With
 * fewer than two options nothing changes: the listener gets onEmptyItemClick and the row plays a
 * slide animation.
 */
package com.ralredor.newlive.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.utils.SlideAnimationUtils;
import com.ralredor.uicompat.scale.ScaleLinearLayout;

public class SettingItemView extends ScaleLinearLayout implements View.OnClickListener {

    private final Context context;
    private TextView optionNameView;
    private ImageView leftTip;
    private ImageView rightTip;
    private String[] options;
    private ItemChangeListener itemChangeListener;
    private int selectedIndex;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates the row layout into this view; this must happen before bindViews looks up the
        // child views.
        LayoutInflater.from(this.context).inflate(R.layout.view_setting_item, this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        if (array != null) {
            // Copies the text-array attribute as strings. Without it, options stays null and the
            // row keeps the layout's own text.
            CharSequence[] items = array.getTextArray(0);
            if (items != null) {
                options = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    options[i] = items[i].toString();
                }
            }
            // The starting index is used as given; an index outside the array makes
            // showCurrentOption throw.
            selectedIndex = array.getInteger(1, 0);
        }
        array.recycle();

        bindViews();

        showCurrentOption();
    }

    public void setData(String[] options) {
        setOptions(options, 0);
    }

    /**
     * Replaces the list and shows the given index at once; a null list leaves everything
     * unchanged.
     */
    public void setOptions(String[] options, int selectedIndex) {
        if (options != null) {
            this.options = options;
            this.selectedIndex = selectedIndex;
            this.optionNameView.setText(this.options[this.selectedIndex]);
        }
    }

    /**
     * Selects by index without calling the listener, and does nothing while no options are set.
     */
    public void setItem(int index) {
        if (options != null) {
            selectedIndex = index;
            optionNameView.setText(options[selectedIndex]);
        }

    }

    public void setOnItemChangedListener(ItemChangeListener callback) {
        itemChangeListener = callback;
    }

    private void bindViews() {
        optionNameView = (TextView) findViewById(R.id.tv_view_setting_item_option_name);
        leftTip = (ImageView) findViewById(R.id.iv_view_setting_item_left_tip);
        rightTip = (ImageView) findViewById(R.id.iv_view_setting_item_right_tip);

        leftTip.setOnClickListener(this);
        rightTip.setOnClickListener(this);
    }

    private void showCurrentOption() {
        if (options != null) {
            optionNameView.setText(options[selectedIndex]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right change the option but return false, so the key event is not marked as
        // handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                selectPrevious();
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                selectNext();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        if (leftTip == v) {
            selectPrevious();
        } else if (rightTip == v) {
            selectNext();
        }
    }

    /**
     * Shows the left arrow's normal image for 120 ms as press feedback, then steps back with
     * wrap-around; with three options, index 0 goes to 2.
     */
    private void selectPrevious() {
        if (options != null && options.length > 1) {
            leftTip.setImageResource(R.drawable.dialog_setting_item_left_normal);
            leftTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftTip.setImageResource(R.drawable.selector_options_left);
                }
            }, 120);
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = options.length - 1;
            }
            optionNameView.setText(options[selectedIndex]);
            if (itemChangeListener != null) {
                itemChangeListener.onItemChanged(this, selectedIndex);
            }
        } else {
            if (itemChangeListener != null) {
                itemChangeListener.onEmptyItemClick(this);
            }
            SlideAnimationUtils.startSlideAnimation(context, this, 2);
        }
    }

    private void selectNext() {
        if (options != null && options.length > 1) {
            rightTip.setImageResource(R.drawable.dialog_setting_item_right_normal);
            rightTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightTip.setImageResource(R.drawable.selector_options_right);
                }
            }, 120);
            // An index past the end wraps to 0; with three options, index 2 goes to 0.
            selectedIndex++;
            if (selectedIndex >= options.length) {
                selectedIndex = 0;
            }
            optionNameView.setText(options[selectedIndex]);
            if (itemChangeListener != null) {
                itemChangeListener.onItemChanged(this, selectedIndex);
            }
        } else {
            if (itemChangeListener != null) {
                itemChangeListener.onEmptyItemClick(this);
            }
            SlideAnimationUtils.startSlideAnimation(context, this, 3);
        }
    }

    /**
     * onItemChanged receives the new index after the text is already updated.
     */
    public interface ItemChangeListener {
        void onItemChanged(SettingItemView itemView, int selected);

        void onEmptyItemClick(SettingItemView itemView);
    }
}
