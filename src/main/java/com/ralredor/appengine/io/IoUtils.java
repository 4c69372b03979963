package com.ralredor.appengine.io;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes the stream if it is not null; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
