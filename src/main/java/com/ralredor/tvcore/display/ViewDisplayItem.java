/*
 * Adapts a plain view to DisplayItem by toggling its visibility; each hook acts only when the
 * shown flag and a live target allow it.
 */
package com.ralredor.tvcore.display;

import android.view.View;

/**
 * 视图显示项
 *
 */
public class ViewDisplayItem extends DisplayItem<View> {

    public ViewDisplayItem(View target, String key, int priority) {
        super(target, key, priority);
    }

    @Override
    protected boolean onShow() {
        boolean shownSuccess = false;
        if (!this.isShown() && target != null && target.get() != null) {
            target.get().setVisibility(View.VISIBLE);
            shownSuccess = true;
        }

        return shownSuccess;
    }

    @Override
    protected boolean onHide() {
        boolean hiddenSuccess = false;
        if (this.isShown() && target != null && target.get() != null) {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            target.get().setVisibility(View.GONE);
            hiddenSuccess = true;
        }

        return hiddenSuccess;
    }


}
