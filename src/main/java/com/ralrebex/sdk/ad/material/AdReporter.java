/*
 * Forwards one ad display event to an AdEventListener with fixed place and source ids, the
 * placement's ad id and the status duration; the last argument passes through unchanged.
 */
package com.ralrebex.sdk.ad.material;

import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.ui.AdStatus;

/**
 * reports ad events to a listener
 */
public class AdReporter {
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;

	private static final String PLACE_ID = "1011";
	private static final String SOURCE_ID = "1000";

	public static void reportAdEvent(AdEventListener listener, AdPlacement adPlacement, AdStatus status, int adZhanshi) {
		listener.onReport(PLACE_ID, SOURCE_ID, adPlacement.advertisement.adId, status.getDuration(), adZhanshi);
	}
}
