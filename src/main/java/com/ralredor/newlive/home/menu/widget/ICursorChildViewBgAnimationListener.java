package com.ralredor.newlive.home.menu.widget;

/**
 * Told when the menu content starts or pauses, so the host repaints the backgrounds it draws
 * beneath that content.
 */
public interface ICursorChildViewBgAnimationListener {
    void onContentStart();

    void onContentPause();
}
