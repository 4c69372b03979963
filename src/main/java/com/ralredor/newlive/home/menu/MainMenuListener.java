package com.ralredor.newlive.home.menu;

import com.ralredor.newlive.home.menu.widget.CursorChildViewBg;
import com.ralredor.newlive.home.menu.widget.ICursorChildViewBgAnimationListener;
import com.ralredor.tvcore.ui.BaseFragment;

/**
 * Combines the cursor background animation, drawing and focus-return callbacks a menu host needs.
 */
public interface MainMenuListener extends ICursorChildViewBgAnimationListener, CursorChildViewBg, BaseFragment.FocusReturnListener {
    /**
     * Rebuilds the menu entries, e.g. after the login state changed.
     */
    void refreshMenu();
}
