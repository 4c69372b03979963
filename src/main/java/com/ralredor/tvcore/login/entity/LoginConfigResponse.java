package com.ralredor.tvcore.login.entity;

/**
 * The "loginConfig" document: texts of the login screens and the menu login tips.
 */
public class LoginConfigResponse {
    private String invalidTitle;
    private String oneChannelTitle;
    private String oneChannelSubTitle;
    private String moreChannelTitle;
    private String moreChannelSubTitle;
    private String menuFavorite;
    private String menuCctv;
    private String menuWs;
    private String menuOther;

    public String getInvalidTitle() {
        return invalidTitle;
    }

    public void setInvalidTitle(String invalidTitle) {
        this.invalidTitle = invalidTitle;
    }

    public String getOneChannelTitle() {
        return oneChannelTitle;
    }

    public void setOneChannelTitle(String oneChannelTitle) {
        this.oneChannelTitle = oneChannelTitle;
    }

    public String getOneChannelSubTitle() {
        return oneChannelSubTitle;
    }

    public void setOneChannelSubTitle(String oneChannelSubTitle) {
        this.oneChannelSubTitle = oneChannelSubTitle;
    }

    public String getMoreChannelTitle() {
        return moreChannelTitle;
    }

    public void setMoreChannelTitle(String moreChannelTitle) {
        this.moreChannelTitle = moreChannelTitle;
    }

    public String getMoreChannelSubTitle() {
        return moreChannelSubTitle;
    }

    public void setMoreChannelSubTitle(String moreChannelSubTitle) {
        this.moreChannelSubTitle = moreChannelSubTitle;
    }

    public String getMenuFavorite() {
        return menuFavorite;
    }

    public void setMenuFavorite(String menuFavorite) {
        this.menuFavorite = menuFavorite;
    }

    public String getMenuCctv() {
        return menuCctv;
    }

    public void setMenuCctv(String menuCctv) {
        this.menuCctv = menuCctv;
    }

    public String getMenuWs() {
        return menuWs;
    }

    public void setMenuWs(String menuWs) {
        this.menuWs = menuWs;
    }

    public String getMenuOther() {
        return menuOther;
    }

    public void setMenuOther(String menuOther) {
        this.menuOther = menuOther;
    }
}
