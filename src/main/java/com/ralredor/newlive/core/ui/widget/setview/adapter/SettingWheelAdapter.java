/*
 * Binds each WheelItem in the list to its WheelView: the item becomes the wheel's view adapter,
 * its index the wheel's current position and its cyclic flag the wheel's wrap mode. The item is
 * then told its data changed and the wheel is redrawn.
 */
package com.ralredor.newlive.core.ui.widget.setview.adapter;

import android.content.Context;

import com.ralredor.newlive.core.ui.widget.wheel.WheelView;

import java.util.List;

public class SettingWheelAdapter extends BaseWheelAdapter<WheelItem> {


    public SettingWheelAdapter(Context context, List<WheelItem> items) {
        super(context, items);
    }

    @Override
    protected void bindView(WheelView wheelView, int i) {
        WheelItem item = getItem(i);
        // A null or missing item leaves the wheel unchanged.
        if (item != null) {
            wheelView.setViewAdapter(item);
            wheelView.setCurrentItem(item.getIndex());
            wheelView.setCyclic(item.isCyclic());
            item.notifyChanged();
            wheelView.invalidate();
        }
    }
}
