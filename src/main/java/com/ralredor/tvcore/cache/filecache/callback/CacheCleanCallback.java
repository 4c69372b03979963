package com.ralredor.tvcore.cache.filecache.callback;

/**
 * Told when FileCacheManager.clearCacheAsync has trimmed the cache, on the worker thread.
 */
public interface CacheCleanCallback {
    void onCleaned();
}
