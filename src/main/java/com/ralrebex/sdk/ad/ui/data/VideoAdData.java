package com.ralrebex.sdk.ad.ui.data;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.ralrebex.sdk.ad.model.AdPlacement;

public class VideoAdData extends AdData {

    private static final String VIDEO_EXTENSION = ".mp4";

    private Bitmap bitmap;
    private String videoPath;

    public VideoAdData(@NonNull AdPlacement advertisement) {
        super(advertisement);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Appends ".mp4" when it is missing, so "abc" becomes "abc.mp4". Null or empty paths are
     * stored unchanged.
     */
    public void setVideoPath(String videoPath) {

        if (!TextUtils.isEmpty(videoPath) && !videoPath.endsWith(VIDEO_EXTENSION)) {
            videoPath += VIDEO_EXTENSION;
        }

        this.videoPath = videoPath;
    }
}
