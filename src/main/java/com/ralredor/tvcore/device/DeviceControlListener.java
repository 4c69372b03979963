package com.ralredor.tvcore.device;

/**
 * Told when the device control dialog is shown.
 */
public interface DeviceControlListener {
    void onShow();
}
