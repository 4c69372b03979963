/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. Speed and pitch.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
