/*
 * Callback contract with paired start and finish notifications, each receiving the WheelView.
 */
package com.ralredor.newlive.core.ui.widget.wheel.listener;

import com.ralredor.newlive.core.ui.widget.wheel.WheelView;

public interface OnWheelStateListener {

    void onScrollingStarted(WheelView wheelView);

    void onScrollingFinished(WheelView wheelView);

}
