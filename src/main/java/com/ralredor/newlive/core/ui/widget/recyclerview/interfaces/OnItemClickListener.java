/*
 * Click callback that receives the parent view, the item's position, its presenter view holder and
 * its data item.
 */
package com.ralredor.newlive.core.ui.widget.recyclerview.interfaces;

import androidx.leanback.widget.Presenter;
import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View parent, int position, Presenter.ViewHolder itemViewHolder, Object item);
}
