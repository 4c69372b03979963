/*
 * One refresh method, implemented by the member centre fragment to re-check login.
 */
package com.ralredor.newlive.home.menu.membercenter;

public interface Refreshable {
    void refresh();
}
