package com.ralredor.tvcore.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. The host activity passes the back key to onBackPressed.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View rootView, int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Returns true when the key was used. By default the fragment hides itself.
     */
    public boolean onBackPressed() {
        return hide();
    }

    /**
     * False when the fragment is not added or already hidden.
     */
    public boolean hide() {
        if (!isAdded() || isHidden()) {
            return false;
        }
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        return true;
    }

    /**
     * Told when focus comes back to this fragment's views from a child panel.
     */
    public interface FocusReturnListener {
        void onFocusReturned();
    }
}
