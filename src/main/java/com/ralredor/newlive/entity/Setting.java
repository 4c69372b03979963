/*
 * Models one labelled choice on a settings screen: a display name and extra text resolved from
 * string resources, plus either an array of options with a selected index or a single fixed
 * option. The option text, the option count and the icon visibility all check whether the options
 * array is null or empty, and fall back to the single option when it is. setOptionIndex divides by
 * the array length, so options must be set before it is called.
 */
package com.ralredor.newlive.entity;

import android.content.Context;
import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import android.text.TextUtils;

public class Setting {
    private String name;
    /**
     * Also serves as the id returned by getId; it stays 0 until setName receives a non-null
     * context.
     */
    private int nameRes;
    private String extra;
    /**
     * Protected so SwitchSetting can read the wrapped value right after calling
     * super.setOptionIndex.
     */
    protected int optionIndex;
    private String[] options;
    private String singleOption;
    private boolean iconVisible = true;
    private boolean newVisible=false;

    public String getName() {
        return name;
    }

    /**
     * With a null context, neither the name nor the id changes.
     */
    public void setName(Context context, @StringRes int resId) {
        if (context != null) {
            this.nameRes = resId;
            this.name = context.getResources().getString(resId);
        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(Context context, @StringRes int resId) {
        if (context != null) {
            this.extra = context.getResources().getString(resId);
        }
    }

    public int getId() {
        return nameRes;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setOptions(Context context, @ArrayRes int res) {
        if (context != null) {
            this.options = context.getResources().getStringArray(res);
        }
    }

    public void setSingleOption(Context context, @StringRes int res) {
        if (context != null) {
            this.singleOption = context.getResources().getString(res);
        }
    }

    public void setSingleOption(String option) {
        this.singleOption = option;
    }

    public int getOptionIndex() {
        return optionIndex;
    }

    public void setOptionIndex(int optionIndex) {
        // Wraps any int into the range 0 to length-1, negatives included: with 3 options, -1 gives
        // (-1 + 3) % 3 = 2 and 4 gives 1. Options must already be non-null and non-empty, or the
        // length lookup or the modulo throws.
        this.optionIndex = ((optionIndex % this.options.length) + this.options.length) % this.options.length;
    }

    public String getOptionStr() {
        if (options == null || options.length == 0) {
            return singleOption;
        }
        // The modulo keeps a stored index in range if setOptions later installs a shorter array
        // without resetting the index.
        return options[optionIndex % options.length];
    }

    public int getOptionLength() {
        if (options == null || options.length == 0) {
            // A single option counts as 1 only when it is non-empty, so a missing name yields 0.
            return !TextUtils.isEmpty(this.singleOption) ? 1 : 0;
        }
        return options.length;
    }

    public boolean isIconVisible() {
        // The icon shows whenever there is more than one option, even after setIconVisible(false).
        return iconVisible || getOptionLength() > 1;
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
    }

    public boolean isNewVisible() {
        return newVisible;
    }

    public void setNewVisible(boolean newVisible) {
        this.newVisible = newVisible;
    }
}
