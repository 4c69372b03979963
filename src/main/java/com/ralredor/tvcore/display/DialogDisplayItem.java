/*
 * Adapts a BaseDialogFragment to DisplayItem so the display manager can show and dismiss it
 * through the activity's support fragment manager. Both the dialog and the activity are held
 * weakly, so either may be collected; show and hide then do nothing and report false.
 */
package com.ralredor.tvcore.display;

import androidx.fragment.app.FragmentActivity;

import com.ralredor.tvcore.ui.BaseDialogFragment;

import java.lang.ref.WeakReference;

/**
 * dialog显示项
 *
 */
public class DialogDisplayItem extends DisplayItem<BaseDialogFragment> {
    private WeakReference<FragmentActivity> activity;
    private String tag = "";

    public DialogDisplayItem(String tag, FragmentActivity act, BaseDialogFragment target, String key, int priority) {
        super(target, key, priority);
        this.activity = new WeakReference<>(act);
        this.tag = tag;
    }


    @Override
    protected boolean onShow() {
        boolean shownSuccess = false;
        if (!this.isShown() && activity != null && activity.get() != null && target != null && target.get() != null) {
            target.get().showDialog(activity.get().getSupportFragmentManager(), tag);
            shownSuccess = true;
        }

        return shownSuccess;
    }

    @Override
    protected boolean onHide() {
        boolean hiddenSuccess = false;
        if (this.isShown() && activity != null && activity.get() != null && target != null && target.get() != null) {
            // Dismissing while allowing state loss lets this run even after the activity has saved
            // its state.
            target.get().dismissAllowingStateLoss();
            hiddenSuccess = true;
        }

        return hiddenSuccess;
    }


}
