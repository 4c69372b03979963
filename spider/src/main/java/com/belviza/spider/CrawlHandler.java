package com.belviza.spider;

import android.content.Context;

/**
 * Turns a stream address into what can be played: a play URL or a JSON text holding one.
 */
public interface CrawlHandler {
    String crawl(Context context, String url);
}
