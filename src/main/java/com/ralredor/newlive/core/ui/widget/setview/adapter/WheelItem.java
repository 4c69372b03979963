/*
 * Holds the state the wheel adapters share: the highlighted row index, the cyclic flag and the
 * selected flag. Subclasses read index and isSelected when binding rows to turn the row at index
 * black while selected, and setSelected redraws through notifyChanged.
 */
package com.ralredor.newlive.core.ui.widget.setview.adapter;

import android.content.Context;

import com.ralredor.newlive.core.ui.widget.wheel.adapter.BaseViewHolderAdapter;

public abstract class WheelItem extends BaseViewHolderAdapter{
    protected int index = 0;
    protected boolean cyclic = false;
    protected boolean isSelected = false;

    public WheelItem(Context context) {
        super(context);
    }

    public int getIndex() {
        return index;
    }

    /**
     * No notifyChanged is sent here, so a new index shows only at the next bind.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isCyclic(){
        return cyclic;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * notifyChanged fires only on a real change, so repeating the same value does not redraw the
     * wheel.
     */
    public void setSelected(boolean selected){
        if(selected != isSelected){
            isSelected = selected;
            notifyChanged();
        }
    }
}
