/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. Type of the extractor factories.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
