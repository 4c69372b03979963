package com.ralredor.newlive.partner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.ralredor.newlive.entry.SplashPresenter;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.util.PartnerUtils;

/**
 * Shown by the splash on a partner ROM that lacks the /sdcard/rom flag file: asks for the storage
 * permission, writes the flag (the device then counts as restricted, see
 * PartnerUtils.isRestrictedDevice) and starts the app. Without the permission the splash closes.
 * It has no window of its own.
 */
public class PartnersFragment extends BaseDialogFragment {
    private static final int REQUEST_STORAGE = 1;

    public static PartnersFragment newInstance() {
        return new PartnersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment.onCreate turns the dialog on for a fragment added by show(); it is
        // turned off again here because only the system's permission dialog is shown.
        setShowsDialog(false);
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE || getActivity() == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PartnerUtils.createRomFlag();
            ((SplashPresenter.SplashView) getActivity()).getPresenter().initApp();
        } else {
            getActivity().finish();
        }
        dismissAllowingStateLoss();
    }

    @Override
    protected void initViews(View rootView) {
    }
}
