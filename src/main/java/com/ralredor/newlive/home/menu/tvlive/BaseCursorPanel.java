/*
 * Shared base for menu panels that switch a view between a wide focused width and a narrow
 * unfocused one, and that draw a background through CursorChildViewBg. show and hide set the shown
 * flag and resize the view through MenuViewAnimations: passing true jumps to the target width at
 * once, while false animates to it. Subclasses supply both widths and must assign view before show
 * or hide runs, since every resize acts on it.
 */
package com.ralredor.newlive.home.menu.tvlive;

import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.widget.CursorChildViewBg;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;

public abstract class BaseCursorPanel implements CursorChildViewBg {
    protected View view;
    protected Fragment fragment;
    protected CursorFrameLayout cursorLayout;

    protected boolean shown = false;
    protected int selectedX;
    protected Drawable background;

    public BaseCursorPanel(CursorFrameLayout cursorLayout, Fragment fragment) {
        this.cursorLayout = cursorLayout;
        this.fragment = fragment;
    }

    protected abstract int getFocusedWidth();
    protected abstract int getUnfocusedWidth();

    public View getView() {
        return view;
    }

    public boolean isShown() {
        return shown;
    }

    public void show(boolean focused) {
        shown = true;
        if (focused) {
            reset();
        } else {
            expandSmoothly();
        }
    }

    public void hide(boolean focused) {
        shown = false;
        if (focused) {
            collapseNow();
        } else {
            collapseSmoothly();
        }
    }

    private void reset() {
        MenuViewAnimations.animateWidthInstant(view, getFocusedWidth());
    }

    private void collapseNow() {
        MenuViewAnimations.animateWidthInstant(view, getUnfocusedWidth());
    }

    private void expandSmoothly() {
        MenuViewAnimations.animateWidthSmooth(view, getFocusedWidth());
    }

    private void collapseSmoothly() {
        MenuViewAnimations.animateWidthSmooth(view, getUnfocusedWidth());
    }


    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned, not inside this method.
     */
    protected final <E extends View> E findView(View parent, int id) {
        return (E) parent.findViewById(id);
    }
}
