package com.ralredor.newlive.home.menu.membercenter.grid.entity;

import java.util.List;

/**
 * A member grid row with its items.
 */
public class MemberAdGroup extends GridGroup {
    private List<MemberAdItem> items;

    public List<MemberAdItem> getItems() {
        return items;
    }

    public void setItems(List<MemberAdItem> items) {
        this.items = items;
    }
}
