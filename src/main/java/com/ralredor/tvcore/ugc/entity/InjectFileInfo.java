package com.ralredor.tvcore.ugc.entity;

/**
 * The inject channel file the server hands out: the data of the first action of the inject
 * response, e.g. {"fileUrl":"http://…/inject.txt","fileSize":1024,"fileMd5":"…"}.
 */
public class InjectFileInfo {
    private String fileUrl;
    private long fileSize;
    private String fileMd5;
    private String timestamp;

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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
