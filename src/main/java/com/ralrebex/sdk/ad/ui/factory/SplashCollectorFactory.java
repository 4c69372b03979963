package com.ralrebex.sdk.ad.ui.factory;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import com.ralrebex.sdk.ad.material.AdEventListener;
import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.model.AdSlot;
import com.ralrebex.sdk.ad.model.MaterialType;
import com.ralrebex.sdk.ad.ui.BaseAdContainer;
import com.ralrebex.sdk.ad.ui.UiCollector;
import com.ralrebex.sdk.ad.ui.binder.ImageViewBinder;
import com.ralrebex.sdk.ad.ui.binder.VideoViewBinder;
import com.ralrebex.sdk.ad.ui.callback.CountDownController;
import com.ralrebex.sdk.ad.ui.callback.VideoCountDownController;
import com.ralrebex.sdk.ad.ui.binder2.FullScreenBinder;
import com.ralrebex.sdk.ad.ui.converter.ImageConverter;
import com.ralrebex.sdk.ad.ui.converter.VideoConverter;
import com.ralrebex.sdk.ad.ui.data.VideoAdData;
import com.ralrebex.sdk.ad.ui.view.VideoAdView;
import com.ralrebex.sdk.api.exception.KyException;

public class SplashCollectorFactory extends BaseAdContainer<VideoAdView, VideoAdData> {

    private static final String TAG = SplashCollectorFactory.class.getSimpleName();

    public SplashCollectorFactory(@NonNull Context context, @NonNull AdSlot adSlot, @NonNull AdEventListener adListener) {
        super(context, adSlot, adListener);
    }

    /**
     * Always throws. A splash ad does not accept a parent view.
     */
    @Override
    public void setParentView(ViewGroup parent) {
        throw new KyException("Splash 不支持此方法");
    }

    /**
     * Picks the components from the type of the first material. A video gets a video countdown
     * controller and an image gets a plain one. Any other type returns null.
     */
    @Override
    protected UiCollector createAdComponents(@NonNull AdPlacement data) {
        UiCollector item = null;

        int type = getAdType(data);
        Log.d(TAG, "createUICollector: " + type);
        if (type == MaterialType.VIDEO.getValue()) {
            VideoViewBinder binder = new VideoViewBinder();
            binder.setCallback(new VideoCountDownController());
            item = new UiCollector(new FullScreenBinder(), new VideoConverter(), binder);
        } else if (type == MaterialType.IMAGE.getValue()) {
            ImageViewBinder binder = new ImageViewBinder();
            binder.setCallback(new CountDownController());
            item = new UiCollector(new FullScreenBinder(), new ImageConverter(), binder);
        }

        return item;
    }

    /**
     * Reads only the first material. Throws if the material list is null or empty.
     */
    private int getAdType(AdPlacement data) {
        return data.advertisement.materials.get(0).type;
    }
}
