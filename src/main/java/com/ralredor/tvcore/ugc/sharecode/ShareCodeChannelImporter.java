/*
 * Downloads a channel list named by a share code, saves it and reports the outcome. Callers set
 * the ShareCodeFileInfo before calling importShareCode, which passes the file's URL, size and MD5
 * to the download on a background task. Progress and completion callbacks are posted to the main
 * thread, and the filtered channels are kept for getChannels. Depending on whether saving accepted
 * the list, the importer either refreshes channels or stores the share code, then broadcasts
 * success or failure with source 1.
 */
package com.ralredor.tvcore.ugc.sharecode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.tracking.ShareCodeActions;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.entity.ShareCodeFileInfo;
import com.ralredor.tvcore.ugc.manager.ChannelFileParser;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;

import java.util.ArrayList;
import java.util.List;

public class ShareCodeChannelImporter {
    private ShareCodeFileInfo shareCodeFile;
    /**
     * Filtered result of the last import; it stays null until an import runs and clear does not
     * reset it.
     */
    private List<Channel> channels = null;
    private String shareCode;
    private Context context;
    private MainThreadHandler handler;
    /**
     * Cached progress wrapper together with the listener it forwards to; getImportListener
     * compares that listener by identity to decide whether to rebuild.
     */
    ChannelFileParser.ImportListener importListener;
    private CustomChannelManager.ImportListener importListenerTarget;
    public ShareCodeChannelImporter(Context context) {
        this.context = context;
        handler = new MainThreadHandler();
    }

    public void setShareCodeFile(ShareCodeFileInfo shareCodeFile) {
        this.shareCodeFile = shareCodeFile;
    }

    public ShareCodeFileInfo getShareCodeFile() {
        return shareCodeFile;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void clear() {
        shareCodeFile = null;
        shareCode = null;
    }

    /**
     * The wrapper is built again whenever a different listener is passed, so progress goes to the
     * listener of the latest import. Progress is forwarded to the main thread. onComplete is
     * empty because importShareCode posts completion itself.
     */
    private ChannelFileParser.ImportListener getImportListener(final CustomChannelManager.ImportListener listener) {
        if (importListener == null || importListenerTarget != listener) {
            importListenerTarget = listener;
            importListener = new ChannelFileParser.ImportListener() {
                @Override
                public void onProgress(final int progress) {
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                }

                @Override
                public void onComplete(ArrayList<Channel> allChannels) {
                }
            };
        }
        return importListener;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * shareCodeFile must be set before this runs, since its URL, size, MD5 and code are read on
     * the background thread. A reportType of 2 reports the value "2", and any other value reports
     * "1".
     */
    public void importShareCode(final int type, final CustomChannelManager.ImportListener listener, final int reportType) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground() {
                ArrayList<Channel> list = ChannelFileParser.downloadChannels(shareCodeFile.getFileUrl(), shareCodeFile.getFileSize(), shareCodeFile.getFileMd5(), getImportListener(listener));
                // The unfiltered list is what gets saved, checked and counted below; only
                // getChannels sees the filtered one.
                channels = ChannelFileParser.filterChannels(list);
                boolean isChannelValid = ChannelFileParser.saveChannels(list, type, context);
                // Completion is posted before the success or failure branch, so the listener hears
                // it whichever way the import ends.
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete();
                        }
                    });
                }
                if (!ChannelFileParser.hasChannels(list)) {
                    CustomChannelManager.getInstance(context).broadcastCustomFailure(1);
                    reportAddFail(reportType);
                } else {
                    // When saveChannels returns false for a non-empty list, the share code is
                    // saved instead of refreshing channels, and the import still reports success.
                    if (isChannelValid) {
                        ChannelFileParser.refreshChannels(context);
                    } else {
                        ChannelFileParser.saveShareCode(shareCodeFile.getCode(), context);
                    }
                    reportAddSuccess(reportType);
                    // Uses the same 1000-channel threshold as the other importers, here with
                    // source 1.
                    if (list.size() >= 1000) {
                        CustomChannelManager.getInstance(context).broadcastShareSuccess(1);
                    } else {
                        CustomChannelManager.getInstance(context).broadcastInjectSuccess(1);
                    }
                }
                return null;
            }
        }.execute();
    }

    private void reportAddSuccess(int reportType) {
        // 上报分享码添加成功
        String value = reportType == 2 ? "2" : "1";
        UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_CUSTOM_SHARE_CODE_ADD_SUCCESS.getActionName(), value);
    }

    private void reportAddFail(int reportType) {
        // 上报分享码添加失败
        String value = reportType == 2 ? "2" : "1";
        UmengEventTracker.reportValueIfNotEmpty(context, ShareCodeActions.ShareCodeAction.ACTION_CUSTOM_SHARE_CODE_ADD_FAIL.getActionName(), value);
    }

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread built
     * the importer.
     */
    private class MainThreadHandler extends Handler {
        MainThreadHandler() {
            super(Looper.getMainLooper());
        }
    }
}
