/*
 * Template for turning an ad placement into display data. The final convert validates the
 * placement's inner advertisement and its material list, then hands off to the subclass's
 * convertToAdData. release hands data back to the subclass's releaseData.
 */
package com.ralrebex.sdk.ad.ui.converter;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.ui.data.AdData;
import com.ralrebex.sdk.api.exception.KyException;

public abstract class AdConverter<M extends AdData> {

    private static final String TAG = AdConverter.class.getSimpleName();

    private AdPlacement advertisement;

    /**
     * 将AdPlacement转换为M
     */
    public final M convert(AdPlacement advertisement) {
        LogUtil.debug(TAG, "convert");
        this.advertisement = advertisement;

        // Order matters: the material check dereferences the inner advertisement, so the null
        // check has to run first.
        checkAdvertisementNotNull(advertisement);
        checkMaterialList(advertisement);

        return convertToAdData(advertisement);
    }

    private void checkAdvertisementNotNull(AdPlacement advertisement) {
        LogUtil.debug(TAG, "checkAdvertisement");
        if (advertisement.advertisement == null) {
            throw new KyException("advertisement is null");
        }
    }

    private void checkMaterialList(AdPlacement advertisement) {
        LogUtil.debug(TAG, "checkAdvertisement");
        // An empty list is rejected too, so subclasses can read materials.get(0) without a bounds
        // check.
        if (advertisement.advertisement.materials == null || advertisement.advertisement.materials.size() == 0) {
            throw new KyException("material list is empty");
        }
    }

    /**
     * 释放M
     */
    public void release(M data) {
        LogUtil.debug(TAG, "release");
        releaseData(data);
    }

    protected abstract M convertToAdData(AdPlacement advertisement);

    protected abstract void releaseData(M data);

}
