/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. Nothing is ever read through it.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
