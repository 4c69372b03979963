/*
 * Makes an ad view fill its parent by giving it MATCH_PARENT width and height, then invalidates it
 * so it redraws; the ad data is not used.
 */
package com.ralrebex.sdk.ad.ui.binder2;

import android.view.ViewGroup;

import com.ralrebex.sdk.ad.ui.data.AdData;
import com.ralrebex.sdk.ad.ui.view.AdView;

public class FullScreenBinder implements AdBinder {

    @Override
    public void bind(AdView view, AdData data) {
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.invalidate();
    }
}
