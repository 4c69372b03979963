package com.ralredor.newlive.exit;

/**
 * The exit document (exitDoc): the exit dialog's texts, the variants for logged-in users (login*),
 * the cancel jumps, the picture shown to users without ads and the QR text and url.
 */
public class ExitResponse {
    private String title;
    private String subtitle;
    private String loginTitle;
    private String loginSubtitle;
    private String btnOk;
    private String btnCancel;
    private String loginBtnCancel;
    private String cancelJump;
    private String loginCancelJump;
    private String noAdPic;
    private String qrInfo;
    private String realExitQr;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public void setLoginTitle(String loginTitle) {
        this.loginTitle = loginTitle;
    }

    public String getLoginSubtitle() {
        return loginSubtitle;
    }

    public void setLoginSubtitle(String loginSubtitle) {
        this.loginSubtitle = loginSubtitle;
    }

    public String getBtnOk() {
        return btnOk;
    }

    public void setBtnOk(String btnOk) {
        this.btnOk = btnOk;
    }

    public String getBtnCancel() {
        return btnCancel;
    }

    public void setBtnCancel(String btnCancel) {
        this.btnCancel = btnCancel;
    }

    public String getLoginBtnCancel() {
        return loginBtnCancel;
    }

    public void setLoginBtnCancel(String loginBtnCancel) {
        this.loginBtnCancel = loginBtnCancel;
    }

    public String getCancelJump() {
        return cancelJump;
    }

    public void setCancelJump(String cancelJump) {
        this.cancelJump = cancelJump;
    }

    public String getLoginCancelJump() {
        return loginCancelJump;
    }

    public void setLoginCancelJump(String loginCancelJump) {
        this.loginCancelJump = loginCancelJump;
    }

    public String getNoAdPic() {
        return noAdPic;
    }

    public void setNoAdPic(String noAdPic) {
        this.noAdPic = noAdPic;
    }

    public String getQrInfo() {
        return qrInfo;
    }

    public void setQrInfo(String qrInfo) {
        this.qrInfo = qrInfo;
    }

    public String getRealExitQr() {
        return realExitQr;
    }

    public void setRealExitQr(String realExitQr) {
        this.realExitQr = realExitQr;
    }
}
