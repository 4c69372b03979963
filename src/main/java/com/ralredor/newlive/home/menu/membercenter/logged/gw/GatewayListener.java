/*
 * Declares two no-argument callbacks, onStart and onFinish, both returning nothing.
 */
package com.ralredor.newlive.home.menu.membercenter.logged.gw;

public interface GatewayListener {
    public void onStart();
    public void onFinish();
}
