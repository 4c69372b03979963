/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. Nothing is ever read through it.
 */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
    }
}
