package com.ralredor.newlive.core.ui.widget.setview.listener;

import com.ralredor.newlive.core.ui.widget.setview.SetView;

/**
 * onScrolled: the selected column moved. onScrollChanged: a column's wheel moved between rows.
 */
public interface OnSetViewScrollListener {
    void onScrolled(SetView setView, int selected, int newSelected);

    void onScrollChanged(SetView setView, int selected, int newSelected, int column);
}
