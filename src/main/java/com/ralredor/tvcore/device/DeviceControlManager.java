/*
 * Decides whether to show a device-control dialog, using a config fetched from the server unless
 * the install is already confirmed. loadControlInfo starts the fetch, and attach supplies the host
 * context, fragment manager and listener. Whichever of the two finishes second triggers
 * showDialogIfNeeded: attach shows only once configLoaded is set, and onConfigLoaded posts a show
 * only while a host is attached. The dialog instance lives on the singleton and is reused across
 * attaches, while detach, which cancelling the dialog also calls, drops the host.
 */
package com.ralredor.tvcore.device;

import okhttp3.Call;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;

import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.device.model.DeviceControlInfo;
import com.ralredor.tvcore.device.model.DeviceControlResponse;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.ui.CancelCallback;
import com.ralredor.tvcore.util.SystemInfo;

import java.io.IOException;

public class DeviceControlManager {

    /**
     * The singleton is created eagerly, so the loaded flag and controlInfo are shared by every
     * screen that attaches.
     */
    private static DeviceControlManager instance = new DeviceControlManager();

    private Context context;
    private FragmentManager fragmentManager;
    private DeviceControlDialog dialog;
    private DeviceControlListener listener;

    /**
     * Becomes true once the fetch ends, whether it succeeds or fails, or once the fetch is
     * skipped; attach shows nothing while it is false.
     */
    private boolean configLoaded = false;
    private boolean suppressed;
    /**
     * Stays null when no config was received, and isControlEnabled treats null as enabled.
     */
    private DeviceControlInfo controlInfo;

    public static DeviceControlManager getInstance() {
        return instance;
    }

    public void loadControlInfo(Context context) {
        // A confirmed device skips the network call but still marks the config as loaded, so a
        // later attach proceeds to the checks in showDialogIfNeeded.
        if (InstallInfo.getInstance().isDeviceConfirmed()) {
            configLoaded = true;
            return;
        }

        // Reset so that an attach made while this request is in flight waits for onConfigLoaded
        // instead of showing at once.
        configLoaded = false;
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildPlayControlRequest(), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(Call call, Response response) {
                try {
                    // A body that is empty, unparsable or lacks data leaves controlInfo unchanged,
                    // which is null on the first load and therefore counts as enabled.
                    DeviceControlResponse resp = JsonUtil.fromJson(response.body().string(), DeviceControlResponse.class);
                    if (resp != null && resp.getData() != null) {
                        controlInfo = resp.getData();
                    }
                } catch (Exception ignored) {
                }
                // Placed outside the try so that even a bad response marks the config as loaded.
                onConfigLoaded();
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                // A network failure also counts as loaded, so the dialog can still appear with a
                // null controlInfo.
                onConfigLoaded();
            }
        });
    }

    /**
     * Synchronized with attach and detach so the flag update and the host check cannot interleave
     * with a host change.
     */
    private synchronized void onConfigLoaded() {
        configLoaded = true;
        if (context != null && fragmentManager != null) {
            // HTTP callbacks arrive off the main thread, but showing a DialogFragment has to
            // happen on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because detach may run between the post and the moment this
                    // runnable executes.
                    if (context != null && fragmentManager != null) {
                        showDialogIfNeeded();
                    }
                }
            });
        }
    }

    /**
     * Only read when a show is attempted; setting it does not dismiss a dialog that is already
     * showing.
     */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isDialogShowing() {
        return (dialog != null && dialog.isAdded());
    }

    public synchronized void attach(Context context, FragmentManager fragmentManager, DeviceControlListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listener = listener;

        // If the config is still loading, onConfigLoaded performs the show later while this host
        // remains attached.
        if (configLoaded) {
            showDialogIfNeeded();
        }
    }

    public synchronized void detach() {
        context = null;
        fragmentManager = null;
        listener = null;
    }

    /**
     * Returns true even if the dialog is already showing. The dialog is created once and reused;
     * each show hands it the listener of the latest attach and the latest controlInfo.
     */
    private boolean showDialogIfNeeded() {
        // Any one of these blocks the dialog: a mobile device, a default-confirmed install,
        // suppression, or a server config whose show flag is off.
        if (SystemInfo.getInstance(context).isMobile()
                || InstallInfo.getInstance().isDeviceConfirmedDefault() || suppressed || !isControlEnabled()) {
            return false;
        }

        if (!isDialogShowing()) {
            if (dialog == null) {
                dialog = DeviceControlDialog.newInstance();
                // The cancel callback is registered only once, when the dialog is created, and it
                // detaches whatever host is current at cancel time.
                dialog.setCancelCallback(new CancelCallback() {
                    @Override
                    public void onCancel() {
                        detach();
                    }
                });
            }
            dialog.setListener(listener);
            dialog.setControlInfo(controlInfo);
            DeviceControlAnalytics.trackShow(context);
            dialog.show(fragmentManager, "DeviceControlDialog");
            // onShow fires only when this call actually displays the dialog, not when it was
            // already showing.
            if (listener != null) {
                listener.onShow();
            }
        }

        return true;
    }

    private boolean isControlEnabled() {
        // A null config returns true; otherwise only isShow equal to 1 enables the dialog, so
        // isShow 0 or 2 returns false.
        return ((controlInfo == null) || controlInfo.getIsShow() == 1);
    }
}
