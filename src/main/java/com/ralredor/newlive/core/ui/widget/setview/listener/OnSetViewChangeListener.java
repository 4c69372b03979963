package com.ralredor.newlive.core.ui.widget.setview.listener;

import com.ralredor.newlive.core.ui.widget.setview.SetView;

/**
 * Called when a column's wheel settles on a new row.
 */
public interface OnSetViewChangeListener {
    void onItemChanged(SetView setView, int newIndex, int column);
}
