package com.ralredor.tvcore.filecache;

/**
 * Something that is kept as one file in the file cache: the file is named by its label and checked
 * against its md5.
 */
public interface CacheEntry {

    String getLabel();

    String getMd5();
}
