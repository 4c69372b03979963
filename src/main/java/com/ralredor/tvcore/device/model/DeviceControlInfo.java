package com.ralredor.tvcore.device.model;

/**
 * Play control switch; isShow 1 asks the device to confirm.
 */
public class DeviceControlInfo {
    private int isShow;

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
