package com.ralredor.newlive.home.menu.contactus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.MenuContentFragment;

/**
 * Menu page "contact us": the QR code to reach us by phone.
 */
public class ContactUsFragment extends MenuContentFragment {

    public static ContactUsFragment newInstance() {
        Bundle args = new Bundle();
        ContactUsFragment fragment = new ContactUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        }
        return rootView;
    }

    /**
     * Nothing on the page takes focus, so it goes straight back to the menu.
     */
    @Override
    public void onFragmentFocus() {
        backToMenu();
    }
}
