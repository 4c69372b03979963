/*
 * Lists the events a container receives while its ad is bound, starts to display, shows each
 * material, and ends by failure, completion or skip.
 */
package com.ralrebex.sdk.ad.ui;

import com.ralrebex.sdk.ad.model.AdMaterial;
import com.ralrebex.sdk.ad.ui.data.AdData;
import com.ralrebex.sdk.ad.ui.view.AdView;

public interface AdLifecycleCallback<V extends AdView, M extends AdData> {
    void onTargetBind(V adView, M adConverter);

    void onAdDisplay();

    void onDisplayingMaterial(AdMaterial adMaterial);

    void onFail(Throwable e);

    void onCompletion(String eventType);

    void onAdSkip();
}
