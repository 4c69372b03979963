package com.ralredor.uicompat.scale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter whose newly built item views are scaled by ScaleHelper. Subclasses build or rebind
 * the item in getItemView.
 */
public abstract class ScaleBaseAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        // A recycled view was scaled when it was first built.
        if (convertView == null && view != null) {
            ScaleHelper.getInstance().apply(view);
        }
        return view;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
