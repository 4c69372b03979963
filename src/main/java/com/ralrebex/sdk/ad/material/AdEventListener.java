/*
 * Contract through which ad code asks its host to cache materials, send a material's monitors,
 * request ads for a slot, report display events and release.
 */
package com.ralrebex.sdk.ad.material;

import com.ralrebex.sdk.ad.request.Callback;
import com.ralrebex.sdk.ad.model.AdMaterial;
import com.ralrebex.sdk.ad.model.AdSlot;

/**
 * listener for ad events
 */
public interface AdEventListener {
	void cacheMaterials();

	void sendMonitors(AdMaterial material);

	void requestAd(AdSlot slot, Callback callback);

	void onReport(String placeId, String sourceId, String adId, long countLength, int num);

	void release();
}
