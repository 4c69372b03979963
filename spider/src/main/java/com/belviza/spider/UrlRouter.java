package com.belviza.spider;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the crawl handler registered for the ending of a URL's path (Bootstrapper registers them).
 */
class UrlRouter {
    private static final Map<String, CrawlHandler> handlers = new LinkedHashMap<>();

    static synchronized void register(String pathSuffix, CrawlHandler handler) {
        handlers.put(pathSuffix, handler);
    }

    /**
     * Null when no handler fits, so the URL is played as it is.
     */
    static synchronized CrawlHandler findHandler(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path != null) {
            for (Map.Entry<String, CrawlHandler> entry : handlers.entrySet()) {
                if (path.endsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
}
