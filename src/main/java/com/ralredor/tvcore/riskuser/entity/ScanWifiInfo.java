package com.ralredor.tvcore.riskuser.entity;

/**
 * A Wi-Fi network seen by the device, sent as JSON.
 */
public class ScanWifiInfo {
    private String ssid;
    private String bssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
