/*
 * Base for anything the display manager shows or hides: holds the target weakly with its key and
 * priority, and wraps the subclass hooks so that an exception in onShow or onHide yields false and
 * leaves the shown flag unchanged.
 */
package com.ralredor.tvcore.display;

import java.lang.ref.WeakReference;

/**
 * 显示项
 *
 */
public abstract class DisplayItem<T> {
    public WeakReference<T> target;
    public String key = "";
    public int priority = 0;//显示优先级，数值越小优先级越高
    public boolean shown = false;

    /**
     * The item does not keep the target alive; once it is collected, the subclass hooks find
     * target.get() null.
     */
    public DisplayItem(T target, String key, int priority) {
        this.target = new WeakReference<>(target);
        this.key = key;
        this.priority = priority;
    }

    boolean show() {
        boolean shownSuccess = false;
        try {
            shownSuccess = onShow();
        } catch (Exception e) {
            return false;
        }
        // Set even when onShow returns false, so the item counts as shown and a later
        // onShow sees isShown() true.
        shown = true;
        return shownSuccess;
    }

    protected abstract boolean onShow();

    boolean hide() {
        boolean hiddenSuccess = false;
        try {
            hiddenSuccess = onHide();
        } catch (Exception e) {
            return false;
        }
        // Cleared even when onHide returns false.
        shown = false;
        return hiddenSuccess;
    }

    public boolean isShown() {
        return shown;
    }

    protected abstract boolean onHide();
}
