package com.ralrebex.sdk.ad.download;

public class DownloadState {

    public enum Status {
        Idle,
        Downloading,
        Paused
    }
}
