package com.ralredor.tvcore.filecache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Settings of the file cache that FileCacheManager reads: the directory, the suffix files of the
 * type get ("apk" gives ".apk") and the size and count limits used when trimming. A maxCount of 0
 * means no count limit.
 */
public class FileManagerConfiguration {
    File cacheDir;
    String fileSuffix;
    long maxSize;
    // no builder setter: the cache is trimmed by size only
    int maxCount;

    private FileManagerConfiguration(Builder builder) {
        this.cacheDir = builder.cacheDir;
        this.fileSuffix = TextUtils.isEmpty(builder.type) ? "" : "." + builder.type;
        this.maxSize = builder.maxSize;
    }

    public static class Builder {
        private File cacheDir;
        private String type;
        private long maxSize;

        /**
         * Without setDirectory the cache lives in the context's cache directory.
         */
        public Builder(Context context) {
            this.cacheDir = context.getCacheDir();
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setDirectory(File directory) {
            this.cacheDir = directory;
            return this;
        }

        public Builder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public FileManagerConfiguration build() {
            return new FileManagerConfiguration(this);
        }
    }
}
