/*
 * Callback pair notified when something is shown and when it is hidden.
 */
package com.ralredor.newlive.home.callback;

public interface ActionCallback {

    void onShow();

    void onHide();
}
