package com.ralredor.tvcore.ad.model;

import java.util.List;

/**
 * The ad config: every ad slot plus the tags of the current user. A slot the server leaves out
 * stays null.
 */
public class Ad {
    private List<ExitRecommend> quit;
    private AdRight right;
    private List<AdScreen> screen;
    private List<FloatAdEntity> corner;
    private List<AdMenuCorner> cornerQrCode;
    private List<Drainage> drainage;
    private List<SplashAdInfo> startup;
    private List<SplashAdInfo> startupGroup;
    private List<StreamInvalid> resourceInvalidImg;
    private List<String> userTagCode;

    public List<ExitRecommend> getQuit() {
        return quit;
    }

    public void setQuit(List<ExitRecommend> quit) {
        this.quit = quit;
    }

    public AdRight getRight() {
        return right;
    }

    public void setRight(AdRight right) {
        this.right = right;
    }

    public List<AdScreen> getScreen() {
        return screen;
    }

    public void setScreen(List<AdScreen> screen) {
        this.screen = screen;
    }

    public List<FloatAdEntity> getCorner() {
        return corner;
    }

    public void setCorner(List<FloatAdEntity> corner) {
        this.corner = corner;
    }

    public List<AdMenuCorner> getCornerQrCode() {
        return cornerQrCode;
    }

    public void setCornerQrCode(List<AdMenuCorner> cornerQrCode) {
        this.cornerQrCode = cornerQrCode;
    }

    public List<Drainage> getDrainage() {
        return drainage;
    }

    public void setDrainage(List<Drainage> drainage) {
        this.drainage = drainage;
    }

    public List<SplashAdInfo> getStartup() {
        return startup;
    }

    public void setStartup(List<SplashAdInfo> startup) {
        this.startup = startup;
    }

    public List<SplashAdInfo> getStartupGroup() {
        return startupGroup;
    }

    public void setStartupGroup(List<SplashAdInfo> startupGroup) {
        this.startupGroup = startupGroup;
    }

    public List<StreamInvalid> getResourceInvalidImg() {
        return resourceInvalidImg;
    }

    public void setResourceInvalidImg(List<StreamInvalid> resourceInvalidImg) {
        this.resourceInvalidImg = resourceInvalidImg;
    }

    public List<String> getUserTagCode() {
        return userTagCode;
    }

    public void setUserTagCode(List<String> userTagCode) {
        this.userTagCode = userTagCode;
    }
}
