/*
 * Specializes Setting for on/off values: it loads the switcher string array and keeps the Switch
 * enum in step with the selected option index. Every index change goes through the overridden
 * setOptionIndex, which maps a wrapped index of 0 to OFF and any other index to ON.
 */
package com.ralredor.newlive.entity;

import android.content.Context;

import com.ralredor.newlive.R;

public class SwitchSetting extends Setting {

    public enum Switch {
        OFF(0), ON(1);
        private int mSwitch;

        Switch(int mSwitch) {
            this.mSwitch = mSwitch;
        }

        public int getSwitch() {
            return mSwitch;
        }

    }

    private Switch mSwitch;

    /**
     * A null switch leaves mSwitch null and the index at 0 until an index or switch is set.
     */
    public SwitchSetting(Context context, Switch s) {
        this.mSwitch = s;
        // Options are loaded first because setOptionIndex divides by the array length.
        this.setOptions(context, R.array.setting_options_switcher);
        if (s != null) {
            this.setOptionIndex(s.getSwitch()==Switch.OFF.getSwitch()?0:1);
        }
    }

    public Switch getSwitch() {
        return mSwitch;
    }

    public void setSwitch(Switch s) {
        if (s != null) {
            this.mSwitch = s;
            this.setOptionIndex(s.getSwitch()==Switch.OFF.getSwitch()?0:1);
        }
    }

    @Override
    public void setOptionIndex(int optionIndex) {
        super.setOptionIndex(optionIndex);
        // Reads the wrapped field rather than the argument, so on a two-entry array passing 2
        // wraps to 0 and gives OFF.
        if (this.optionIndex == 0) {
            this.mSwitch = Switch.OFF;
        } else {
            this.mSwitch = Switch.ON;
        }
    }
}
