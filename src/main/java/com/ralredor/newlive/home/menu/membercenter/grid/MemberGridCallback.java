/*
 * Receives grid groups after a load; the list may be null.
 */
package com.ralredor.newlive.home.menu.membercenter.grid;

import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdGroup;

import java.util.List;

public interface MemberGridCallback {
    void onDataLoaded(List<MemberAdGroup> groups);
}
