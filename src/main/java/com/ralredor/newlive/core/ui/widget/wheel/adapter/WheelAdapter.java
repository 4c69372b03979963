/*
 * Contract a wheel uses to get its item count and three kinds of item views, each given a
 * convertView it may reuse and the parent.
 */
package com.ralredor.newlive.core.ui.widget.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.core.ui.widget.common.ItemAdapter;

public interface WheelAdapter extends ItemAdapter {

    @Override
    int getCount();

    View getBlankView(View convertView, ViewGroup parent);

    View getView(int index, View convertView, ViewGroup parent);

    View getDropDownView(View convertView, ViewGroup parent);

}
