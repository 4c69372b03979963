package com.ralredor.newlive.home.menu.membercenter.logged.gw;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.ui.BaseDialogFragment;

/**
 * 观看任务弹窗
 * Shows a watch task. OK calls the listener's onStart and closes; closing calls onFinish.
 */
public class GwDialogFragment extends BaseDialogFragment {
    private TaskInfo taskInfo;
    private GatewayListener listener;

    public static GwDialogFragment newInstance(TaskInfo taskInfo, GatewayListener listener) {
        GwDialogFragment fragment = new GwDialogFragment();
        fragment.taskInfo = taskInfo;
        fragment.listener = listener;
        return fragment;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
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
        TextView contentView = findView(rootView, R.id.tv_member_dialog_content);
        if (taskInfo != null) {
            titleView.setText(taskInfo.getName());
            contentView.setText(taskInfo.getSubTitle());
        }
        Button okButton = findView(rootView, R.id.btn_member_dialog_ok);
        okButton.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStart();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onFinish();
        }
    }
}
