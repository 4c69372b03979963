package com.ralredor.newlive.core.ui.widget.horizontalgridview.listener;

import com.ralredor.newlive.core.ui.widget.horizontalgridview.HorizontalGridView;

/**
 * 在Item点击时进行回调
 *
 */
public interface OnItemClickListener {

    /**
     * 在Item点击时进行回调
     */
    void onItemClick(HorizontalGridView parent, int position);
}
