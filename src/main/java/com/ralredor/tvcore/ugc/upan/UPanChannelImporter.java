/*
 * Imports custom channels from a caller-given directory on a background task. It looks for
 * "channel.txt" and "tv.txt" directly in the directory or, failing that, in its first-level
 * subdirectories, then parses and saves them, broadcasts the result with source 0 and reports it
 * to the tracker. setDirectory replaces the directory used by the next import.
 */
package com.ralredor.tvcore.ugc.upan;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.tracking.ShareCodeActions;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.manager.ChannelFileParser;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UPanChannelImporter {
    private String directory;
    private Context context;

    public UPanChannelImporter(Context context, String directory) {
        this.context = context;
        this.directory = directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void importUPanChannels(final int type) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground() {
                List<File> files = getChannelFiles();
                ArrayList<Channel> list = ChannelFileParser.parseChannelFiles(files);
                // As in the SD card importer, saving runs before the empty check; 1000 or more
                // channels send the share-success broadcast and fewer send the inject-success one.
                ChannelFileParser.saveChannels(list, type, context);
                if (!ChannelFileParser.hasChannels(list)) {
                    CustomChannelManager.getInstance(context).broadcastCustomFailure(0);
                    reportAddFail();
                }
                else {
                    ChannelFileParser.refreshChannels(context);
                    reportAddSuccess();
                    if (list.size() >= 1000) {
                        CustomChannelManager.getInstance(context).broadcastShareSuccess(0);
                    } else {
                        CustomChannelManager.getInstance(context).broadcastInjectSuccess(0);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns null for an empty or null directory; otherwise it always holds two entries, which
     * may point at files that do not exist, and parseChannelFiles receives those paths as they
     * are.
     */
    private List<File> getChannelFiles() {
        List<File> files = null;
        if (!TextUtils.isEmpty(directory)) {
            files = new ArrayList<File>();
            files.add(findChannelFile("channel.txt"));
            files.add(findChannelFile("tv.txt"));
        }
        return files;
    }

    private void reportAddSuccess() {
        // 上报u盘频道添加成功
        UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_CUSTOM_U_PAN_ADD_SUCCESS.getActionName(), "3");
    }

    private void reportAddFail() {
        // 上报u盘频道添加失败
        UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_CUSTOM_U_PAN_ADD_FAIL.getActionName(), "3");
    }


    /**
     * Returns the direct child path when it exists; otherwise the first entry in listFiles order
     * that contains a file with this name. If neither is found, the nonexistent direct path is
     * returned, never null. Entries that are plain files are tried too but cannot contain the
     * name.
     */
    private File findChannelFile(String name) {
        File file;
        String path = directory + File.separator + name;
        file = new File(path);
        if (!file.exists()) {
            // 在一级子目录中查找同名文件
            File dirFile = new File(directory);
            if (dirFile.isDirectory()) {
                File[] directories = dirFile.listFiles();
                if (directories != null && directories.length > 0) {
                    for (File dir : directories) {
                        path = dir.getAbsolutePath() + File.separator + name;
                        File f = new File(path);
                        if (f.exists()) {
                            file = f;
                            break;
                        }
                    }
                }
            }
        }
        return file;
    }
}
