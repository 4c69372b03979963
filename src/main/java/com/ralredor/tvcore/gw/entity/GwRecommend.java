/*
 * A data holder for an app recommendation whose fields are all strings, adapting them to
 * RecommendItem. The numeric getters parse the size and version codes and return 0 when the text
 * is null or not a number. Both info texts are always empty, the plain button text is the
 * uninstall button, and the cache label is built from MD5, package and parsed size. areaType
 * decides whether the dash-separated regions in area are the only ones to show it in, or the ones
 * to leave out.
 */
package com.ralredor.tvcore.gw.entity;

import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.cache.filecache.util.ApkLabelUtil;

/**
 * Function: 海外回流推荐
 */
public class GwRecommend implements RecommendItem {

    /**
     * When areaType equals this, the region prefixes in area form an allow list.
     */
    public static final String TYPE_POSITIVE = "1";//正值(白名单)
    /**
     * When areaType equals this, the region prefixes in area form a deny list; any other areaType
     * means the recommendation is never offered.
     */
    public static final String TYPE_RESERVE = "-1";//负值（黑名单）

    private String iconUrl;

    private String menuBgUrl;

    private String fullBgUrl;

    private String uninstallBtn;

    private String installBtn;

    private String fileUrl;

    private String fileMD5;

    /**
     * Kept as text and parsed by getApkSize.
     */
    private String fileSize;

    private String apkPackage;

    /**
     * Kept as text and parsed by getUpVerCode.
     */
    private String updateVerCode;

    private String verCode;

    private String channelName;

    /**
     * 地区投放控制
     */
    private String area;

    private String areaType;


    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUninstallBtn() {
        return uninstallBtn;
    }

    public void setUninstallBtn(String uninstallBtn) {
        this.uninstallBtn = uninstallBtn;
    }

    @Override
    public String getInstallBtn() {
        return installBtn;
    }

    public void setInstallBtn(String installBtn) {
        this.installBtn = installBtn;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getApkPackage() {
        return apkPackage;
    }

    public void setApkPackage(String apkPackage) {
        this.apkPackage = apkPackage;
    }

    public String getUpdateVerCode() {
        return updateVerCode;
    }

    public void setUpdateVerCode(String updateVerCode) {
        this.updateVerCode = updateVerCode;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public void setMenuBgUrl(String menuBgUrl) {
        this.menuBgUrl = menuBgUrl;
    }



    public String getFullBgUrl() {
        return fullBgUrl;
    }

    public void setFullBgUrl(String fullBgUrl) {
        this.fullBgUrl = fullBgUrl;
    }

    @Override
    public String getIcon() {
        return iconUrl;
    }

    @Override
    public String getInfo() {
        return "";
    }

    @Override
    public String getBtn() {
        return uninstallBtn;
    }

    @Override
    public String getInstallInfo() {
        return "";
    }

    @Override
    public String getApk() {
        return fileUrl;
    }

    @Override
    public long getApkSize() {
        // Any parse failure is swallowed: "1048576" gives 1048576, while null, "" or "1.5M" give
        // 0.
        long size = 0;
        try {
            size = Long.parseLong(fileSize);
        } catch (Exception e) {}
        return size;
    }

    @Override
    public String getApkMD5() {
        return fileMD5;
    }

    @Override
    public String getPackageName() {
        return apkPackage;
    }

    @Override
    public int getUpVerCode() {
        // A missing or non-numeric code, such as "v12", gives 0 rather than an exception.
        int code = 0;
        try {
            code = Integer.parseInt(updateVerCode);
        } catch (Exception e) {}
        return code;
    }

    /**
     * Not part of RecommendItem; it parses verCode the same way, with 0 for bad input.
     */
    public int getVersionCode() {
        int code = 0;
        try {
            code = Integer.parseInt(verCode);
        } catch (Exception e) {}
        return code;
    }

    @Override
    public String getLabel() {
        // The label uses the parsed size, so a size that fails to parse goes in as 0.
        return ApkLabelUtil.buildLabel(getApkMD5(), getPackageName(), getApkSize());
    }

    @Override
    public String getMd5() {
        // Returns the same value as getApkMD5, so the cache entry and the download share one key.
        return fileMD5;
    }

    @Override
    public String getBgUrl() {
        return fullBgUrl;
    }

    @Override
    public String getMenuBgUrl() {
        return menuBgUrl;
    }
}
