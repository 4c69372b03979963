/*
 * Callback contract reporting a WheelView together with a selected index.
 */
package com.ralredor.newlive.core.ui.widget.wheel.listener;

import com.ralredor.newlive.core.ui.widget.wheel.WheelView;

public interface OnWheelChangedListener {

    void onValueSelected(WheelView wheelView, int selectedIndex);

}
