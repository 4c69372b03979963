package com.ralredor.tvcore.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.ui.CancelCallback;

/**
 * 登录成功弹窗
 * Closing it with back calls the cancel callback.
 */
public class LoginSuccessDialogFragment extends BaseDialogFragment {
    private CancelCallback cancelCallback;

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_member_center, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        TextView titleView = findView(rootView, R.id.tv_member_dialog_title);
        titleView.setText(R.string.login_success);
        findView(rootView, R.id.btn_member_dialog_ok).setVisibility(View.GONE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }
}
