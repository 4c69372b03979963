/*
 * Declares one no-argument callback, onExchange, that returns nothing.
 */
package com.ralredor.newlive.home.menu.membercenter.logged.exchange;

public interface ExchangeListener {
    public void onExchange();
}
