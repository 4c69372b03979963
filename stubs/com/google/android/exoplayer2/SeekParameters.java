/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. Seek snapping.
 */
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters CLOSEST_SYNC = new SeekParameters();

    private SeekParameters() {
    }
}
