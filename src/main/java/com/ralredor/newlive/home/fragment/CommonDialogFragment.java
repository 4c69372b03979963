package com.ralredor.newlive.home.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.ui.CompletionCallback;

/**
 * 通用提示弹窗
 * A message with an OK button and, when its text is given, a cancel button. The buttons only call
 * their listeners; the listeners dismiss the dialog. The completion callback runs when the dialog
 * is left with back.
 */
public class CommonDialogFragment extends BaseDialogFragment {
    private String content;
    private String okText;
    private String cancelText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private CompletionCallback completionCallback;

    public void setContent(String content, String okText, String cancelText) {
        this.content = content;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public void setOnButtonClickListeners(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    public void setCompletionCallback(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        TextView contentText = findView(rootView, R.id.tv_common_dialog_content);
        Button okButton = findView(rootView, R.id.btn_common_dialog_ok);
        Button cancelButton = findView(rootView, R.id.btn_common_dialog_cancel);
        contentText.setText(content);
        okButton.setText(okText);
        okButton.setOnClickListener(okListener);
        okButton.requestFocus();
        if (cancelText == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (completionCallback != null) {
            completionCallback.onComplete();
        }
    }
}
