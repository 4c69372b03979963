package com.ralredor.newlive.home.menu.mobiledownload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.MenuContentFragment;

/**
 * Menu page "mobile download": the QR code that takes a phone to the mobile app's download.
 */
public class MobileDownloadFragment extends MenuContentFragment {

    public static MobileDownloadFragment newInstance() {
        Bundle args = new Bundle();
        MobileDownloadFragment fragment = new MobileDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mobile_download, container, false);
        }
        return rootView;
    }

    /**
     * The menu hands focus to this page only when it is ready to take it. The QR code takes no
     * focus, so the menu keeps it.
     */
    public boolean isContentReady() {
        return rootView != null && rootView.hasFocusable();
    }

    @Override
    public void onFragmentFocus() {
        rootView.requestFocus();
    }
}
