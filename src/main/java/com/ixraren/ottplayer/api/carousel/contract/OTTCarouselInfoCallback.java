package com.ixraren.ottplayer.api.carousel.contract;

import com.ixraren.protocols.error.SdkError;

/**
 * 轮播相关接口的结果
 */
public interface OTTCarouselInfoCallback {

    void onSuccess(Object data);

    void onFailed(SdkError sdkError);
}
