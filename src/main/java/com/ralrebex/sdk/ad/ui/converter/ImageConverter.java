/*
 * Builds image ad data by decoding the placement's first material into a bitmap, after looking up
 * the cached file by its md5.
 */
package com.ralrebex.sdk.ad.ui.converter;

import android.graphics.BitmapFactory;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.material.AdMaterialCache;
import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.ui.data.ImageAdData;

public class ImageConverter extends AdConverter<ImageAdData> {
    private static final String TAG = ImageConverter.class.getSimpleName();

    @Override
    protected ImageAdData convertToAdData(AdPlacement advertisement) {
        LogUtil.debug(TAG, "convertToAdData");

        String filePath = AdMaterialCache.getFilePath(advertisement.advertisement.materials.get(0).md5);
        ImageAdData data = new ImageAdData(advertisement);
        // decodeFile returns null when the cached file is missing or cannot be decoded, so the
        // bitmap may be null.
        data.setBitmap(BitmapFactory.decodeFile(filePath));
        return data;
    }

    @Override
    protected void releaseData(ImageAdData data) {
    }
}
