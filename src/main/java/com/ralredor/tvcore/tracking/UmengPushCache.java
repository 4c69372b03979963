/*
 * Keeps a list of push notifications in one file under the app's files directory, using Java
 * object serialization. A lazily created singleton holds the application context. addNotification
 * reads the whole list, appends to it and rewrites the file; getCachedNotifications reads it back;
 * clearCache deletes it. A missing, unreadable or wrongly typed file comes back as null rather
 * than an empty list, so callers must null-check.
 */
package com.ralredor.tvcore.tracking;

import android.content.Context;
import androidx.annotation.NonNull;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.net.json.UmengNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class UmengPushCache {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UmengPushCache instance;

    private Context appContext;

    private UmengPushCache(Context context) {
        // Holding the application context instead of the caller's context keeps the singleton from
        // pinning an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; contexts passed on later calls are ignored.
     */
    public static UmengPushCache getInstance(@NonNull Context context) {
        if (null == instance) {
            synchronized (UmengPushCache.class) {
                if (null == instance) {
                    instance = new UmengPushCache(context);
                }
            }
        }
        return instance;
    }

    public ArrayList<UmengNotification> getCachedNotifications() {
        if (null == appContext) {
            return null;
        }
        File cacheFile = getCacheFile();
        return readCache(cacheFile);
    }

    public boolean addNotification(@NonNull UmengNotification notification) {
        if (null == appContext || null == notification) {
            return false;
        }
        File cacheFile = getCacheFile();
        // A missing or unreadable file starts a new list, so a corrupt cache is replaced by a list
        // holding only this notification.
        ArrayList<UmengNotification> notificationCache = readCache(cacheFile);
        if (null == notificationCache) {
            notificationCache = new ArrayList<>();
        }
        notificationCache.add(notification);
        return writeCache(notificationCache, cacheFile);
    }

    private ArrayList<UmengNotification> readCache(File cacheFile) {
        if (null == cacheFile) {
            return null;
        }
        if (!cacheFile.exists()) {
            return null;
        }
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(cacheFile);
            objectInputStream = new ObjectInputStream(fileInputStream);
            Object object = objectInputStream.readObject();
            // Only the outer type is checked. The cast is unchecked, so elements of another type
            // would surface only when a caller uses them.
            if (object instanceof ArrayList) {
                return (ArrayList<UmengNotification>) object;
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            Logger.errorWithThrowable("UmengPushCacheManager", "", e);
            return null;
        } catch (IOException e) {
            Logger.errorWithThrowable("UmengPushCacheManager", "", e);
            return null;
        } catch (ClassNotFoundException e) {
            Logger.errorWithThrowable("UmengPushCacheManager", "", e);
            return null;
        } finally {
            // Closing the ObjectInputStream also closes the file stream beneath it. The file
            // stream is closed directly only when the object stream failed to open.
            if (null != objectInputStream) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable("UmengPushCacheManager", "", e);
                }
            } else if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable("UmengPushCacheManager", "", e);
                }
            }
        }
    }

    private boolean writeCache(ArrayList<UmengNotification> cache, File cacheFile) {
        if (null == cache || null == cacheFile) {
            return false;
        }
        // Creates the missing parent directories before writing; a null parent skips this step.
        if (!(null == cacheFile.getParentFile() || cacheFile.getParentFile().exists())) {
            cacheFile.getParentFile().mkdirs();
        }
        ObjectOutputStream objectInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // append=false truncates the file, so each write replaces the whole list.
            fileOutputStream = new FileOutputStream(cacheFile, false);
            objectInputStream = new ObjectOutputStream(fileOutputStream);
            objectInputStream.writeObject(cache);
            objectInputStream.close();
            // Setting the stream to null after a successful close keeps the finally block from
            // closing the object stream a second time.
            objectInputStream = null;
            return true;
        } catch (FileNotFoundException e) {
            Logger.errorWithThrowable("UmengPushCacheManager", "", e);
        } catch (IOException e) {
            Logger.errorWithThrowable("UmengPushCacheManager", "", e);
        } finally {
            if (null != objectInputStream) {
                try {
                    // Only reached when writing or closing failed; a failing close here is
                    // logged and the method returns false.
                    objectInputStream.flush();
                    objectInputStream.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable("UmengPushCacheManager", "", e);
                }
            } else if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable("UmengPushCacheManager", "", e);
                }
            }
        }
        // Reached only after a logged exception.
        return false;
    }

    private File getCacheFile() {
        if (null == appContext) {
            return null;
        }
        String filePath = appContext.getFilesDir().getAbsolutePath();
        return new File(filePath + File.separator + "umeng_push_cache");
    }

    public boolean clearCache() {
        File cacheFile = getCacheFile();
        if (null != cacheFile && cacheFile.exists()) {
            // Returns whether the delete succeeded; the method also returns false when no file
            // exists.
            return cacheFile.delete();
        }
        return false;
    }
}
