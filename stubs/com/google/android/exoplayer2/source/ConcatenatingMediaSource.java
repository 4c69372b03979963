/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. A playlist of sources, kept in order.
 */
package com.google.android.exoplayer2.source;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> sources = new ArrayList<>();

    public ConcatenatingMediaSource(boolean isAtomic, MediaSource... sources) {
        this.sources.addAll(Arrays.asList(sources));
    }

    public synchronized void addMediaSource(MediaSource source) {
        sources.add(source);
    }

    public synchronized void removeMediaSource(int index) {
        sources.remove(index);
    }

    public synchronized int getSize() {
        return sources.size();
    }

    @Override
    public synchronized String toString() {
        return TextUtils.join(", ", sources);
    }
}
