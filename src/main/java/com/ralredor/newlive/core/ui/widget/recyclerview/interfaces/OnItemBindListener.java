/*
 * Callback that receives a bound item's presenter view holder, the item, its type and its
 * position.
 */
package com.ralredor.newlive.core.ui.widget.recyclerview.interfaces;

import androidx.leanback.widget.Presenter;

public interface OnItemBindListener {
    void onItemBind(Presenter.ViewHolder itemViewHolder, Object item, int itemType, int position);
}
