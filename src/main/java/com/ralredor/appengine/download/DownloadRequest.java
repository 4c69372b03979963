package com.ralredor.appengine.download;

/**
 * What Downloader fetches: url into the file at localFilePath.
 */
class DownloadRequest {
    private String url;
    private String fileName;
    private String localFilePath;
    private boolean checkNetwork;
    private long modified;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /**
     * false: an existing local file is used as it is. true: the server is asked again.
     */
    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    /**
     * Sent as If-Modified-Since when the local file exists; 0 sends nothing.
     */
    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
