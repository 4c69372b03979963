/*
 * Base for these fragments: onAttach stores the application context, findView casts a found view
 * to the caller's type unchecked, and hideFragment commits a hide allowing state loss, returning
 * true only if it was visible.
 */
package com.belviza.launcher.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

public class BaseFragment extends Fragment {
    protected Context appContext;

    protected final <E extends View> E findView(View view, int id) {
        return (E) view.findViewById(id);
    }

    protected boolean hideFragment() {
        boolean force = !isHidden();
        if (force) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
        return force;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }
}
