package com.ralredor.newlive.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.ui.BaseDialogFragment;

/**
 * 分享码导入成功弹窗
 * Asks whether the shared streams join the channels of the same name: OK answers true, cancel
 * false. The listener dismisses the dialog.
 */
public class CustomShareSuccessDialogFragment extends BaseDialogFragment {
    private String content;
    private String okText;
    private OnResultListener resultListener;

    public void setContent(String content, String okText) {
        this.content = content;
        this.okText = okText;
    }

    public void setOnResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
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
        cancelButton.setText(R.string.cancel);
        okButton.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    resultListener.onResult(true, v);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    resultListener.onResult(false, v);
                }
            }
        });
    }

    public interface OnResultListener {
        void onResult(boolean success, View v);
    }
}
