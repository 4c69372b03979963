/*
 * Callback the channel panel uses to report position, item and list-emptiness changes, pass key
 * presses up for handling, and ask which surrounding panes are shown or focused before it decides
 * how to react.
 */
package com.ralredor.newlive.home.menu.tvlive;

public interface ChannelPanelCallback {
    public void onPositionChanged(int index, int categoryIndex);
    public void onItemChanged(Object item, int childIndex, int kind);
    public boolean onKeyRequest(int keyCode, int triggerKey);

    public void onCustomCategoryBlurred();
    public void onCustomCategoryFocused();

    public void onListEmpty();
    public void onListNotEmpty();
    public void onLoginRequired();

    public boolean isLoginPanelShown();
    public boolean isProgramPaneShown();
    public boolean isProgramFocused();
    public boolean isFocusRightOfCategories();
    public boolean isLoginNeeded();

    public boolean isEmpty();
    public boolean isRegionShown();
    public boolean isHotListShown();
}
