package com.ralredor.newlive.home.menu.addcustom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.MenuContentFragment;
import com.ralredor.newlive.ugc.channel.fragment.CustomAddView;

/**
 * Menu page "add custom": the share code keypad and the USB drive introduction of CustomAddView.
 * Leaving the page to the left gives focus back to the menu.
 */
public class AddCustomFragment extends MenuContentFragment {
    private CustomAddView customAddView;

    public static AddCustomFragment newInstance() {
        Bundle args = new Bundle();
        AddCustomFragment fragment = new AddCustomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls; each show starts again at an empty
        // share code.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_custom_add, container, false);
            customAddView = new CustomAddView(rootView, context, null);
            customAddView.setFocusLeaveListener(new CustomAddView.FocusLeaveListener() {
                @Override
                public void onFocusLeave() {
                    backToMenu();
                }
            });
        }
        customAddView.showShareCodeAdd();
        return rootView;
    }

    @Override
    public void onFragmentFocus() {
        customAddView.requestInitialFocus();
    }
}
