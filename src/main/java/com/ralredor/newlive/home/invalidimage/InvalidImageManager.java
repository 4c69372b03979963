/*
 * Chooses an image to show when a live stream is invalid. A static observer stores the latest
 * non-empty list of invalid-stream images from ad data, and every manager instance reads that
 * shared list. Each manager lazily builds a navigation listener that forwards stream events to its
 * ImageCallback. For invalid streams, the listener attaches a randomly picked image URL.
 */
package com.ralredor.newlive.home.invalidimage;

import com.ralredor.tvcore.ad.IAdDate;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.StreamInvalid;
import com.ralredor.tvcore.channel.LiveController;

import java.util.List;
import java.util.Random;

public class InvalidImageManager {

    /**
     * A static observer is created once for the whole class, so all managers share the list it
     * fills.
     */
    private static IAdDate.AdDataObserver observer;

    /**
     * Null until the first ad with invalid images arrives.
     */
    private static List<StreamInvalid> invalidImages;

    private LiveController.NavigationListener callbacks;

    private ImageCallback callback;

    public InvalidImageManager(ImageCallback callback) {
        this.callback = callback;
    }

    static {
        observer = new IAdDate.AdDataObserver() {
            @Override
            public void onAdDataChanged(@LoadType int loadType, Ad ad) {

                // Empty or missing data is ignored, so the previously stored list stays in use.
                if (ad == null
                        || ad.getResourceInvalidImg() == null
                        || ad.getResourceInvalidImg().size() <= 0) {
                    return;
                }

                invalidImages = ad.getResourceInvalidImg();
            }
        };
    }

    public static IAdDate.AdDataObserver getObserver() {
        return observer;
    }

    public LiveController.NavigationListener getCallbacks() {

        // Created once per manager. Later calls return the same listener object.
        if (callbacks == null) {
            callbacks = new LiveController.NavigationListener() {
                @Override
                public void onStreamInvalid() {

                    if (callback != null) {
                        // The URL is picked fresh for each invalid-stream event.
                        callback.onStreamInvalid(getInvalidImageUrl());
                    }
                }

                @Override
                public void onStreamLimited() {

                    if (callback != null) {
                        // Limited streams are reported with an empty uri.
                        callback.onStreamLimited("");
                    }
                }

                @Override
                public void onReturnToLastChannel() {

                    if (callback != null) {
                        // Called with no image.
                        callback.onReplayLastChannel();
                    }
                }
            };
        }

        return callbacks;
    }

    private String getInvalidImageUrl() {

        int randomIndex = pickRandomIndex();
        // Returns an empty string when no list has arrived yet, or when the chosen entry is null.
        if (randomIndex < 0 || invalidImages.get(randomIndex) == null) {
            return "";
        }

        return invalidImages.get(randomIndex).getUrl();
    }

    /**
     * 随机获取一个 invalidImages 的 index。
     * @return -1 表示未取到。
     */
    private int pickRandomIndex() {

        int count = 0;
        if (invalidImages != null) {
            count = invalidImages.size();
        }

        if (count <= 0) {
            return -1;
        }

        // Gives an index from 0 to count minus 1; for example, with a count of 3, it is 0, 1 or 2.
        return new Random().nextInt(count);
    }

    public interface ImageCallback {

        /**
         * the streams are invalid
         */
        void onStreamInvalid(String uri);

        /**
         * the streams are limited
         */
        void onStreamLimited(String uri);

        void onReplayLastChannel();
    }
}
