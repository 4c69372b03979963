package com.ralredor.newlive.home.menu.membercenter.logged.event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.ui.CancelCallback;
import com.ralredor.tvcore.util.QRUtils;
import com.ralredor.uicompat.scale.ScaleHelper;

/**
 * 任务二维码弹窗
 * Shows the QR of a task's jump URL. One instance is kept once created; closing it with back
 * calls the cancel callback.
 */
public class MemberTaskDialogFragment extends BaseDialogFragment {
    private static MemberTaskDialogFragment instance;
    private TaskInfo taskInfo;
    private CancelCallback cancelCallback;

    /**
     * Null until newInstance has run.
     */
    public static MemberTaskDialogFragment getInstance() {
        return instance;
    }

    public static MemberTaskDialogFragment newInstance(TaskInfo taskInfo) {
        instance = new MemberTaskDialogFragment();
        instance.taskInfo = taskInfo;
        return instance;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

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
        TextView contentView = findView(rootView, R.id.tv_member_dialog_content);
        ImageView qrView = findView(rootView, R.id.iv_member_dialog_qr);
        findView(rootView, R.id.btn_member_dialog_ok).setVisibility(View.GONE);
        if (taskInfo != null) {
            titleView.setText(taskInfo.getName());
            contentView.setText(taskInfo.getSubTitle());
            try {
                int size = ScaleHelper.getInstance().scaleWidth((int) rootView.getResources().getDimension(R.dimen.p_400));
                qrView.setImageBitmap(QRUtils.createQrCode(taskInfo.getJumpUrl(), size, 0));
                qrView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.warnWithThrowable("MemberTaskDialogFragment", "", e);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }
}
