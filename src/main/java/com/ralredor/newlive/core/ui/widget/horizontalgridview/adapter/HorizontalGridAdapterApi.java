/*
 * Adapter contract for the horizontal grid: it supplies an item view for each position, reusing
 * convertView when given, plus a header view and the item count, on top of ItemAdapter.
 */
package com.ralredor.newlive.core.ui.widget.horizontalgridview.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.core.ui.widget.common.ItemAdapter;

public interface HorizontalGridAdapterApi extends ItemAdapter {

    View getView(int position, View convertView, ViewGroup parent);

    View createHeaderView(View convertView, ViewGroup parent);

    int getCount();
}
