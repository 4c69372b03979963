package com.ralredor.tvcore.ugc.entity;

/**
 * The channel file a share code points at, as the share-code lookup gives it.
 */
public class ShareCodeFileInfo {
    private String code;
    private String fileUrl;
    private long fileSize;
    private String fileMd5;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }
}
