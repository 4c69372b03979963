package com.ralredor.newlive.home.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.ralredor.tvcore.ui.BaseFragment;

/**
 * A page shown beside the main menu list. MainMenuFragment adds it to its child fragment manager,
 * so the menu is its parent fragment and its host.
 */
public abstract class MenuContentFragment extends BaseFragment {
    protected View rootView;
    protected MainMenuListener menuHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        menuHost = (MainMenuListener) getParentFragment();
    }

    /**
     * Selects the item with this id inside the page. Pages without such items ignore it.
     */
    public void selectItem(int itemId) {
    }

    /**
     * The menu's right tip was clicked.
     */
    public void onTipClick(View view) {
    }

    /**
     * How far the menu list is about to narrow (negative) before focus enters the page.
     */
    public void setWidthOffset(int widthOffset) {
    }

    /**
     * Focus leaves the menu list for this page.
     */
    public void onFragmentFocus() {
    }

    /**
     * Paints the page's own backgrounds beneath the menu's cursor.
     */
    public void drawContentBg(Canvas canvas) {
    }

    /**
     * Gives focus back to the menu list.
     */
    public void backToMenu() {
        menuHost.onFocusReturned();
    }
}
