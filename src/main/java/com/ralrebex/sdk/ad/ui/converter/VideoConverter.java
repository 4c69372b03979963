/*
 * Builds video ad data from the placement's first material. The cover image, looked up in the
 * material cache by coverMd5, is decoded into a bitmap, and the video file is passed on as a path
 * found by md5 rather than loaded.
 */
package com.ralrebex.sdk.ad.ui.converter;

import android.graphics.BitmapFactory;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.material.AdMaterialCache;
import com.ralrebex.sdk.ad.model.AdMaterial;
import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.ui.data.VideoAdData;

public class VideoConverter extends AdConverter<VideoAdData> {

    private static final String TAG = VideoConverter.class.getSimpleName();

    @Override
    protected VideoAdData convertToAdData(AdPlacement advertisement) {
        LogUtil.debug(TAG, "convertToAdData");

        AdMaterial material = advertisement.advertisement.materials.get(0);
        VideoAdData data = new VideoAdData(advertisement);
        // The bitmap is null if the cover file is absent or cannot be decoded.
        data.setBitmap(BitmapFactory.decodeFile(AdMaterialCache.getFilePath(material.coverMd5)));
        data.setVideoPath(AdMaterialCache.getFilePath(material.md5));
        return data;
    }

    @Override
    protected void releaseData(VideoAdData data) {
    }
}
