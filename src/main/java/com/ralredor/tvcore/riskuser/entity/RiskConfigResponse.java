package com.ralredor.tvcore.riskuser.entity;

/**
 * The "risk" document: the menu corner QR shown to risk users.
 */
public class RiskConfigResponse {
    private String cornerShow;
    private String cornerDescription;
    private String cornerQrcode;
    private String cornerQrcodeSize;

    public String getCornerShow() {
        return cornerShow;
    }

    public void setCornerShow(String cornerShow) {
        this.cornerShow = cornerShow;
    }

    public String getCornerDescription() {
        return cornerDescription;
    }

    public void setCornerDescription(String cornerDescription) {
        this.cornerDescription = cornerDescription;
    }

    public String getCornerQrcode() {
        return cornerQrcode;
    }

    public void setCornerQrcode(String cornerQrcode) {
        this.cornerQrcode = cornerQrcode;
    }

    public String getCornerQrcodeSize() {
        return cornerQrcodeSize;
    }

    public void setCornerQrcodeSize(String cornerQrcodeSize) {
        this.cornerQrcodeSize = cornerQrcodeSize;
    }
}
