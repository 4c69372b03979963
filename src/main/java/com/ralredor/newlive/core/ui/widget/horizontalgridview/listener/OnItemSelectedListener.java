package com.ralredor.newlive.core.ui.widget.horizontalgridview.listener;

import com.ralredor.newlive.core.ui.widget.horizontalgridview.HorizontalGridView;

/**
 * 在列表的Item发生选中时进行回调
 */
public interface OnItemSelectedListener {

    /**
     * 在Item选中时进行回调
     */
    void onItemSelected(HorizontalGridView parent, int previousPosition, int position);
}
