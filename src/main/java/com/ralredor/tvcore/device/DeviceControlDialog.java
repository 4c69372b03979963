package com.ralredor.tvcore.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.device.model.DeviceControlInfo;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.ui.CancelCallback;

/**
 * Asks to confirm playing on this device. OK confirms it for good; cancel tells the cancel
 * callback.
 */
public class DeviceControlDialog extends BaseDialogFragment {

    private CancelCallback cancelCallback;
    private DeviceControlListener listener;
    private DeviceControlInfo controlInfo;

    public static DeviceControlDialog newInstance() {
        return new DeviceControlDialog();
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setListener(DeviceControlListener listener) {
        this.listener = listener;
    }

    public void setControlInfo(DeviceControlInfo controlInfo) {
        this.controlInfo = controlInfo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.device_control_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceControlAnalytics.trackOk(context);
                        InstallInfo.getInstance().confirmDevice();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceControlAnalytics.trackCancel(context);
                        if (cancelCallback != null) {
                            cancelCallback.onCancel();
                        }
                    }
                })
                .create();
    }

    @Override
    protected void initViews(View rootView) {
    }
}
