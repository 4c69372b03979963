package com.ralredor.newlive.home.menu.tvlive;

/**
 * Contract between a channel panel and its host: position and item changes, key requests,
 * lifecycle events and state queries.
 */
public interface ChannelPanelCallback {
    public void onPositionChanged(int index, int categoryIndex);
    public void onItemChanged(Object item, int childIndex, int childCount);
    public boolean onKeyRequest(int keyCode, int triggerKey);

    public void onCreated();
    public void onResumed();

    public void onShown();
    public void onHidden();
    public void onDestroyed();

    public boolean isLocked();
    public boolean isEnabled();
    public boolean isAnimating();
    public boolean isVisibleNow();
    public boolean isReady();

    public boolean isEmpty();
    public boolean isSelected();
    public boolean isFocused();
}
