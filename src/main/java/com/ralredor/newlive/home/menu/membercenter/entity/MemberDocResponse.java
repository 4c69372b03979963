/*
 * Holds a member text block: a tip title plus four numbered slots, each pairing an icon URL with
 * an info text, read and written only through plain getters and setters.
 */
package com.ralredor.newlive.home.menu.membercenter.entity;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape,
 * and adding or removing fields changes it.
 */
public class MemberDocResponse implements Serializable {
    private String tipTitle;
    /**
     * The one, two, three and four fields form parallel pairs: slot n's picture is nIconUrl and
     * its text is nInfo.
     */
    private String oneIconUrl;
    private String oneInfo;
    private String twoIconUrl;
    private String twoInfo;
    private String threeIconUrl;
    private String threeInfo;
    private String fourIconUrl;
    private String fourInfo;

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getOneIconUrl() {
        return oneIconUrl;
    }

    public void setOneIconUrl(String oneIconUrl) {
        this.oneIconUrl = oneIconUrl;
    }

    public String getOneInfo() {
        return oneInfo;
    }

    public void setOneInfo(String oneInfo) {
        this.oneInfo = oneInfo;
    }

    public String getTwoIconUrl() {
        return twoIconUrl;
    }

    public void setTwoIconUrl(String twoIconUrl) {
        this.twoIconUrl = twoIconUrl;
    }

    public String getTwoInfo() {
        return twoInfo;
    }

    public void setTwoInfo(String twoInfo) {
        this.twoInfo = twoInfo;
    }

    public String getThreeIconUrl() {
        return threeIconUrl;
    }

    public void setThreeIconUrl(String threeIconUrl) {
        this.threeIconUrl = threeIconUrl;
    }

    public String getThreeInfo() {
        return threeInfo;
    }

    public void setThreeInfo(String threeInfo) {
        this.threeInfo = threeInfo;
    }

    public String getFourIconUrl() {
        return fourIconUrl;
    }

    public void setFourIconUrl(String fourIconUrl) {
        this.fourIconUrl = fourIconUrl;
    }

    public String getFourInfo() {
        return fourInfo;
    }

    public void setFourInfo(String fourInfo) {
        this.fourInfo = fourInfo;
    }
}
