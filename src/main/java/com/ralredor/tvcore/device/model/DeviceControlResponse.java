package com.ralredor.tvcore.device.model;

/**
 * /api/v1/play/control 返回值：{"data":{"isShow":0}}
 */
public class DeviceControlResponse {
    private DeviceControlInfo data;

    public DeviceControlInfo getData() {
        return data;
    }

    public void setData(DeviceControlInfo data) {
        this.data = data;
    }
}
