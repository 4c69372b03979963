package com.ralredor.newlive.home.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.ui.CompletionCallback;

/**
 * 无网络提示弹窗
 * The callback runs whenever the dialog goes away: by its button, by back, or dismissed by the
 * host once the network is back; the host then checks the network again.
 */
public class NoNetworkDialogFragment extends BaseDialogFragment {

    private CompletionCallback callback;

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_network, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        Button okButton = findView(rootView, R.id.btn_no_network_ok);
        okButton.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onComplete();
        }
    }
}
