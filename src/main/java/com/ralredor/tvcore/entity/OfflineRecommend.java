/*
 * Carries the app recommended for an offline program: the prompt and after-install texts and
 * buttons, the APK download URL, its MD5 and size, the package name, the icon and version numbers.
 * It implements RecommendItem by mapping each interface getter onto one of these fields, so the
 * same value can be read under two names; for example, getIcon and getIconUrl both return iconUrl.
 * getLabel builds its value from three fields, and getMenuBgUrl always returns null.
 */
package com.ralredor.tvcore.entity;

import com.ralredor.tvcore.cache.filecache.util.ApkLabelUtil;
import com.ralredor.tvcore.app.RecommendItem;

public class OfflineRecommend implements RecommendItem {
    private String promptText;
    private String promptButton;
    private String installedText;
    private String installedButton;
    private String apkUrl;
    /**
     * Read by getApkMD5, getMd5 and getLabel, so a change here changes all three.
     */
    private String apkMD5;
    private long apkSize;
    private String iconUrl;
    /**
     * Returned by getPackageName, so this field holds what RecommendItem treats as the package
     * name.
     */
    private String apkName;
    /**
     * Exposed to RecommendItem users as getUpVerCode.
     */
    private int forceUpVersionCode;
    private String fullScreenBgPicUrl;
    private int versionCode;

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public String getPromptButton() {
        return promptButton;
    }

    public void setPromptButton(String promptButton) {
        this.promptButton = promptButton;
    }

    public String getInstalledText() {
        return installedText;
    }

    public void setInstalledText(String installedText) {
        this.installedText = installedText;
    }

    public String getInstalledButton() {
        return installedButton;
    }

    public void setInstalledButton(String installedButton) {
        this.installedButton = installedButton;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    @Override
    public String getApkMD5() {
        return apkMD5;
    }

    public void setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
    }

    @Override
    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getForceUpVersionCode() {
        return forceUpVersionCode;
    }

    public void setForceUpVersionCode(int forceUpVersionCode) {
        this.forceUpVersionCode = forceUpVersionCode;
    }

    public String getFullScreenBgPicUrl() {
        return fullScreenBgPicUrl;
    }

    public void setFullScreenBgPicUrl(String fullScreenBgPicUrl) {
        this.fullScreenBgPicUrl = fullScreenBgPicUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String getIcon() {
        return iconUrl;
    }

    @Override
    public String getInfo() {
        return promptText;
    }

    @Override
    public String getBtn() {
        return promptButton;
    }

    @Override
    public String getInstallInfo() {
        return installedText;
    }

    @Override
    public String getInstallBtn() {
        return installedButton;
    }

    @Override
    public String getApk() {
        return apkUrl;
    }

    @Override
    public String getPackageName() {
        return apkName;
    }

    @Override
    public int getUpVerCode() {
        return forceUpVersionCode;
    }

    @Override
    public String getLabel() {
        // Recomputed on every call from MD5, name and size, so changing any of the three changes
        // the label.
        return ApkLabelUtil.buildLabel(apkMD5, apkName, apkSize);
    }

    @Override
    public String getMd5() {
        return apkMD5;
    }

    @Override
    public String getBgUrl() {
        return fullScreenBgPicUrl;
    }

    @Override
    public String getMenuBgUrl() {
        // This type supplies no menu background, so callers through RecommendItem always get null
        // here.
        return null;
    }
}
