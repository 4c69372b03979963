/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. Type only: no tracks are ever selected.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
