package com.ralredor.plugin.upgrade;

/**
 * @Des 插件信息, from the plugin API's "data": fileUrl, fileMd5, fileType ("gz" means gzip),
 * version and verCode
 */
public class PluginInfo {
    private String fileUrl;
    private String fileMd5;
    private String fileType;
    private String version;
    private int versionCode;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
