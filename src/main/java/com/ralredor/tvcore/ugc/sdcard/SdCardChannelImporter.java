/*
 * Imports custom channels from text files in a "channel" storage directory and decides when to
 * offer that import. importChannels parses and saves the files on a background task, broadcasts
 * the result through CustomChannelManager and reports it to the tracker; on success it stores an
 * MD5 fingerprint of the files in CustomChannelPrefs. promptAddMode recomputes the fingerprint on
 * a new thread and broadcasts an add-mode prompt only when it differs from the stored one.
 */
package com.ralredor.tvcore.ugc.sdcard;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.appengine.util.FileDigestUtils;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.tracking.ShareCodeActions;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.CustomChannelPrefs;
import com.ralredor.tvcore.ugc.manager.ChannelFileParser;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义频道导入工具
 */
public class SdCardChannelImporter {
    /**
     * Static and shared by all instances; while it is true, promptAddMode does nothing.
     */
    private static boolean autoLoadEnabled = false;

    private Context appContext;

    public SdCardChannelImporter(Context context) {
        this.appContext = context;
    }

    public void importChannels(final int type) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground() {
                List<File> files = findChannelFiles(appContext);
                ArrayList<Channel> list = ChannelFileParser.parseChannelFiles(files);
                // Saving happens before the empty check, so it runs even when nothing was parsed;
                // that failure path leaves the stored fingerprint unchanged.
                ChannelFileParser.saveChannels(list, type, appContext);
                if (!ChannelFileParser.hasChannels(list)) {
                    CustomChannelManager.getInstance(appContext).broadcastCustomFailure(2);
                    reportAddFail();
                    return null;
                }
                ChannelFileParser.refreshChannels(appContext);
                reportAddSuccess();
                // The fingerprint is stored only after a successful import, so promptAddMode
                // compares against the files that were last imported.
                String channelHash = computeChannelHash(appContext);
                CustomChannelPrefs.getInstance(appContext).setSdcardCustomFileMd5(channelHash);
                // 1000 or more channels send the share-success broadcast and 999 or fewer send the
                // inject-success one; both carry source 2.
                if (list.size() >= 1000) {
                    CustomChannelManager.getInstance(appContext).broadcastShareSuccess(2);
                } else {
                    CustomChannelManager.getInstance(appContext).broadcastInjectSuccess(2);
                }
                return null;
            }
        }.execute();

    }

    /**
     * Returns null when the directory is missing or lists nothing, and an empty list when no entry
     * matches. "channel.txt" must match exactly while "tv.txt" ignores case, so "Channel.txt" is
     * skipped but "TV.TXT" is taken; subdirectories are not searched.
     */
    private static List<File> findChannelFiles(Context context) {
        List<File> files = null;
        File dir = getChannelDir(context);
        if (dir != null && dir.exists()) {
            File[] fileArr = dir.listFiles();
            if (null != fileArr && fileArr.length > 0) {
                files = new ArrayList<File>();
                for (int i = 0; i < fileArr.length; i++) {
                    if (fileArr[i] != null && fileArr[i].isFile() && ("channel.txt".equals(fileArr[i].getName()) || "tv.txt".equalsIgnoreCase(fileArr[i].getName()))) {
                        files.add(fileArr[i]);
                    }
                }
            }
        }
        return files;
    }

    private void reportAddSuccess() {
        // 上报自定义频道添加成功
        UmengEventTracker.reportValueIfNotEmpty(appContext, ShareCodeActions.ShareCodeAction.ACTION_CUSTOM_SD_CARD_ADD_SUCCESS.getActionName(), "4");
    }

    private void reportAddFail() {
        // 上报自定义频道添加失败
        UmengEventTracker.reportValueIfNotEmpty(appContext, ShareCodeActions.ShareCodeAction.ACTION_CUSTOM_SD_CARD_ADD_FAIL.getActionName(), "4");
    }

    public static void setAutoLoadEnabled(boolean value) {
        autoLoadEnabled = value;
    }

    public static void promptAddMode(final Context context) {
        if (!autoLoadEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 如果channel目录下没有频道文件则直接退出
                    if (!hasChannelFiles(context)) {
                        return;
                    }

                    String oldHash = CustomChannelPrefs.getInstance(context).getSdcardCustomFileMd5();
                    String newHash = computeChannelHash(context);
                    // Matching fingerprints mean these files were already imported, so no prompt
                    // is sent.
                    if (!oldHash.equals(newHash)) {
                        // 弹窗提示
                        Intent intent = new Intent("com.ralredor.base.action.SHOW_ADD_MODE_SELECT");
                        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", 2);
                        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_FROM", "4");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }).start();
        }
    }

    private static boolean hasChannelFiles(Context context) {
        List<File> files = findChannelFiles(context);
        return files != null && files.size() > 0;
    }

    /**
     * Concatenates each file's MD5 in listing order and hashes the result, so files a and b give
     * md5(md5(a) + md5(b)); returns null when no matching file exists.
     */
    private static String computeChannelHash(Context context) {
        List<File> files = findChannelFiles(context);
        String res = null;
        if (files != null && files.size() > 0) {
            StringBuffer contents = new StringBuffer();
            for (File f : files) {
                if (f == null || !f.isFile()) continue;
                contents.append(FileDigestUtils.getFileMd5(f));
            }
            res = FileDigestUtils.md5(contents.toString());
        }
        return res;
    }

    public static File getChannelDir(Context context) {
        return FileUtils.getStorageDir(context, "channel");
    }
}
