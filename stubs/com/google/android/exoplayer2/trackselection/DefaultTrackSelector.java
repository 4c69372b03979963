/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. There are no tracks to select.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
