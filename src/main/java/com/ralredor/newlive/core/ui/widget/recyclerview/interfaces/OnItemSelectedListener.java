/*
 * Selection callback that receives the parent, view holder, data and position, plus a selected
 * flag.
 */
package com.ralredor.newlive.core.ui.widget.recyclerview.interfaces;

import androidx.leanback.widget.Presenter;
import android.view.View;

public interface OnItemSelectedListener {
    void onItemSelected(View parent, Presenter.ViewHolder itemViewHolder, Object item, int position, boolean selected);
}
