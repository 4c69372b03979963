/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. The error type of the listener; the plain player reports
 * none.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public final int errorCode;

    private ExoPlaybackException(int type) {
        this.errorCode = type;
    }
}
