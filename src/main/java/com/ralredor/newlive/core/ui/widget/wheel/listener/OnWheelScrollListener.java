/*
 * Callback contract reporting a WheelView with an index and a selected index.
 */
package com.ralredor.newlive.core.ui.widget.wheel.listener;

import com.ralredor.newlive.core.ui.widget.wheel.WheelView;

public interface OnWheelScrollListener {

    void onValueChanged(WheelView wheelView, int index, int selectedIndex);

}
