package com.ralredor.tvcore.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs. Subclasses inflate their layout in onCreateView and look up its views
 * in initViews.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Does nothing while the dialog is already added, so a repeated call never adds it twice.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (isAdded()) {
            return;
        }
        show(manager, tag);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View rootView, int id) {
        return (T) rootView.findViewById(id);
    }

    protected abstract void initViews(View rootView);
}
