/*
 * Full-screen dialog fragment that hosts a CustomAddView for adding custom channels. One static
 * instance is reused across shows. Each time its view is created, it registers a receiver with the
 * host activity for a close action, and it unregisters that receiver in onDestroy. When it has a
 * parent fragment, it tells that parent the dialog has been shown.
 */
package com.ralredor.newlive.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.MainMenuFragment;
import com.ralredor.newlive.ugc.channel.fragment.CustomAddView;
import com.ralredor.tvcore.ui.BaseDialogFragment;

public class CustomDialogFragment extends BaseDialogFragment {
    private CloseReceiver closeReceiver;
    private IntentFilter closeFilter;

    /**
     * A single static instance is shared, so every caller gets the same fragment and the same
     * state.
     */
    private static CustomDialogFragment instance;

    public static CustomDialogFragment getInstance() {

        if (instance == null) {
            instance = new CustomDialogFragment();
            // The style is set only when the instance is created, so it applies once.
            instance.setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragmentTheme);
        }

        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the dialog supplies its own container.
        View view = inflater.inflate(R.layout.dialog_fragment_custom, null);
        FrameLayout frameLayout = (FrameLayout) findView(view, R.id.frame_custom_channel_content);
        frameLayout.setVisibility(View.VISIBLE);
        // Color value 0 makes the content frame's background fully transparent.
        frameLayout.setBackgroundColor(0);
        initViews(frameLayout);
        registerCloseReceiver();
        return view;
    }
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // dismissAllowingStateLoss lets the broadcast close the dialog even after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    /**
     * The receiver and filter are created once and then reused. Registration with the current
     * activity repeats on every onCreateView.
     */
    private void registerCloseReceiver() {
        if (closeReceiver == null || closeFilter == null) {
            closeReceiver = new CloseReceiver();
            closeFilter = new IntentFilter("INTENT_FILTER_CLOSE_CUSTOM_DIALOG");
        }
        if (getActivity() != null) {
            getActivity().registerReceiver(closeReceiver, closeFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(closeReceiver);
        }
    }

    private CustomAddView channelController;
    @Override
    protected void initViews(View view) {
        channelController = new CustomAddView(view, context, null);
        channelController.focusShareCode();
        // A parent fragment is assumed to be a MainMenuFragment; any other parent type would fail
        // the cast.
        if (getParentFragment() != null) {
            ((MainMenuFragment) getParentFragment()).onCustomDialogShown();
        }
    }
}
