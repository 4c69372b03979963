/*
 * Adapts a BaseFragment to DisplayItem, placing it in a container through a weakly held activity's
 * support fragment manager. Showing adds the fragment on first use and otherwise un-hides it with
 * custom animations; hiding is left to the fragment's own hide method, whose result becomes the
 * return value.
 */
package com.ralredor.tvcore.display;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralredor.tvcore.ui.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * 片段显示项
 *
 */
public class FragmentDisplayItem extends DisplayItem<BaseFragment> {
    private WeakReference<FragmentActivity> activity;
    private int containerId;
    private String tag = "";

    private int enterAnim = -1;
    private int exitAnim = -1;


    public FragmentDisplayItem(String tag, int containerId, int enterAnim, int exitAnim, FragmentActivity act, BaseFragment target, String key, int priority) {
        super(target, key, priority);
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.tag = tag;
        this.containerId = containerId;
        this.activity = new WeakReference<>(act);
    }


    @Override
    protected boolean onShow() {
        boolean shownSuccess = false;
        if (!this.isShown() && activity != null && activity.get() != null && target != null && target.get() != null) {
            FragmentTransaction transaction = activity.get().getSupportFragmentManager().beginTransaction();
            if (!target.get().isAdded()) {
                // replace removes whatever fragments the container already holds; this path
                // commits without the custom animations.
                transaction.replace(containerId, target.get(), tag).commitAllowingStateLoss();
                shownSuccess = true;
            } else {
                transaction.setCustomAnimations(enterAnim, exitAnim);
                if (target.get().isHidden()) {
                    transaction.show(target.get()).commitAllowingStateLoss();
                    shownSuccess = true;
                }

            }
        }

        return shownSuccess;
    }

    @Override
    protected boolean onHide() {
        // Short-circuits, so the fragment's hide is called only when this item is shown and both
        // references are still alive.
        return this.isShown() && activity != null && activity.get() != null && target != null && target.get() != null &&  target.get().hide();
    }


}
