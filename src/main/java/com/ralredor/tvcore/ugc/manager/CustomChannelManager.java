/*
 * Manages user-supplied channels for the whole process. It parses the custom channel file and the
 * file from ChannelFileParser.getChannelFile, merges their usable streams, and grafts them onto
 * built-in channels with the same name. rebuildCustomChannels is the main path, run in the
 * background by updateChannelsAsync and directly by refreshCustomChannels, which first deletes the
 * stored files and undoes the last import. The three importer fields are created on first use, and
 * customChannels, importedChannels and imported are shared between background tasks, worker
 * threads and callers without locking.
 */
package com.ralredor.tvcore.ugc.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.config.GlobalSwitchConfig;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.epg.model.VideoStream;
import com.ralredor.tvcore.riskuser.RiskUserManager;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.ugc.CustomChannelPrefs;
import com.ralredor.tvcore.ugc.entity.ShareCodeFileInfo;
import com.ralredor.tvcore.ugc.sdcard.SdCardChannelImporter;
import com.ralredor.tvcore.ugc.sharecode.ShareCodeChannelImporter;
import com.ralredor.tvcore.ugc.upan.UPanChannelImporter;
import com.ralredor.tvcore.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomChannelManager {
    private SdCardChannelImporter channelDataStore;
    private ShareCodeChannelImporter shareCodeFileStore;
    private UPanChannelImporter shareCodeImporter;
    /**
     * True only between applyImportedChannels and resetImportedChannels; it tells the reset that
     * there are grafted channels to undo.
     */
    private boolean imported = false;

    public void reportInject() {
        if (CustomChannelPrefs.getInstance(context).isInjectEnabled()) {
            UmengEventTracker.reportIfNotEmpty(context, "inject");
        }
    }

    public void reportImport() {
        // Counts as imported when channels are held in memory or the channel file exists on disk,
        // as hasCustomChannelFile decides.
        if (hasCustomChannelFile()) {
            UmengEventTracker.reportIfNotEmpty(context, "import");
        }
    }

    public void clearShareCodeFile() {
        if (shareCodeFileStore != null) {
            shareCodeFileStore.clear();
        }
    }

    public void saveShareCode(String shareCode) {
        // The store is created on first save, so getShareCode and getShareCodeFileInfo return null
        // until a save has happened.
        if (shareCodeFileStore == null) {
            shareCodeFileStore = new ShareCodeChannelImporter(context);
        }
        shareCodeFileStore.setShareCode(shareCode);
    }

    public String getShareCode() {
        return shareCodeFileStore == null ? null : shareCodeFileStore.getShareCode();
    }

    public void importShareCode(String shareCode) {
        // The first call builds the importer with the code; later calls keep that importer and
        // hand the new code to setDirectory.
        if (shareCodeImporter == null) {
            shareCodeImporter = new UPanChannelImporter(context, shareCode);
        } else {
            shareCodeImporter.setDirectory(shareCode);
        }
    }

    public void saveShareCodeFileInfo(ShareCodeFileInfo shareCodeFileInfo) {
        if (shareCodeFileStore == null) {
            shareCodeFileStore = new ShareCodeChannelImporter(context);
        }
        shareCodeFileStore.setShareCodeFile(shareCodeFileInfo);
    }

    public List<Channel> getCustomChannels() {
        // Returns the live list, which each rebuild may replace and resetImportedChannels sets to
        // null.
        return customChannels;
    }

    public void setImportedChannels(List<Channel> importedChannels) {
        // mergeValidChannels stores the filtered channel-file list here on every rebuild, and that
        // list may be null.
        this.importedChannels = importedChannels;
    }

    public List<Channel> getImportedChannels() {
        return this.importedChannels;
    }

    public ShareCodeFileInfo getShareCodeFileInfo() {
        return shareCodeFileStore == null ? null : shareCodeFileStore.getShareCodeFile();
    }

    private Context context;
    private List<Channel> customChannels;
    private List<Channel> importedChannels;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private CustomChannelManager(Context context) {
        this.context = context;
    }

    private static volatile CustomChannelManager instance;
    /**
     * The context of the first caller is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static CustomChannelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomChannelManager.class) {
                if (instance == null) {
                    instance = new CustomChannelManager(context);
                }
            }
        }
        return instance;
    }

    public void updateChannelsAsync() {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground() {
                // The result is never returned; completion is signalled only by the broadcast at
                // the end of the rebuild.
                rebuildCustomChannels();
                return null;
            }
        }.execute();
    }


    // 2: 同时有cctv和卫视; 1: 只有卫视; 0: 只有cctv; 3: 两者都没有
    public int detectChannelType() {
        boolean hasSatellite = false;
        boolean hasCctv = false;
        List<Channel> channels = ChannelManager.getInstance().getAllChannels();
        for (Channel channel : channels) {
            if (channel == null || TextUtils.isEmpty(channel.getName())) continue;
            // Names are lowercased first, so "CCTV" and "cctv" both match.
            String channelName = channel.getName().toLowerCase();
            if (!hasCctv && channelName.contains("cctv")) {
                hasCctv = true;
            }
            if (!hasSatellite && channelName.contains("卫视")) {
                hasSatellite = true;
            }
            // Stops at the first point both kinds have been seen, without reading the remaining
            // channels.
            if (hasSatellite && hasCctv) {
                return 2;
            }
        }
        // Reached only when both were not seen; e.g. only cctv names give 0, only satellite names
        // give 1, and an empty list gives 3.
        return hasSatellite && hasCctv ? 2 : (hasCctv ? 0 : (hasSatellite ? 1 : 3));
    }

    private void rebuildCustomChannels() {
        ArrayList<Channel> fileChannels = new ArrayList<>();
        // Parses the custom channel file into fileChannels, and filterAvailable then keeps the
        // usable ones.
        ChannelFileParser.copyChannels(ChannelFileParser.parseFile(getCustomChannelFile()), fileChannels);
        List<Channel> validChannels = ChannelFileParser.filterAvailable(fileChannels, context);
        // Types are stamped before mergeValidChannels, which keeps a stream only if isValidStream
        // accepts it.
        assignStreamTypes(validChannels);
        mergeValidChannels(validChannels);
        // The rule, normalising and id steps work on validChannels, the custom-file list, not on
        // the list the merge stored in customChannels.
        ChannelFileParser.applyStreamRules(validChannels, context);
        ChannelFileParser.normalizeChannels(validChannels);
        ChannelFileParser.assignIds(validChannels, context);
        // Needs customChannels, which only the merge sets here; if no source yields channels the
        // previous value stays in place.
        applyImportIfEnabled();
        // Sent whether or not any channels were found.
        broadcastInjectSuccess(-1);
    }

    /**
     * Prefers the stored channel file: if it already has usable channels they become
     * customChannels as they are, and the custom-file channels are ignored. Otherwise, while
     * inject or share import is enabled, each new channel with at least one valid stream is copied
     * with only those streams and appended. The result then becomes customChannels and is written
     * back to the channel file. Example: a channel with an inject stream A and a stream B that
     * isValidStream rejects is kept as a copy holding only A.
     */
    private void mergeValidChannels(List<Channel> newChannels) {
        File sdCardFile = ChannelFileParser.getChannelFile(context);
        List<Channel> sdCardChannels = ChannelFileParser.parseFile(sdCardFile);
        List<Channel> filteredSdCardChannels = ChannelFileParser.filterAvailable(sdCardChannels, context);
        // The imported channels are the ones the custom category lists.
        setImportedChannels(filteredSdCardChannels);
        if (ChannelFileParser.hasChannels(filteredSdCardChannels)) {
            setCustomChannels(filteredSdCardChannels);
            return;
        }
        // When the gate is off or there are no new channels, nothing is set or saved and
        // customChannels keeps its previous value.
        if (!isStreamImportEnabled() || !ChannelFileParser.hasChannels(newChannels)) return;
        for (Channel newChannel : newChannels) {
            if (newChannel == null) continue;
            List<VideoStream> streams = newChannel.getStreams();
            if (streams == null || streams.size() <= 0) continue;
            List<VideoStream> validStreams = null;
            for (VideoStream stream : streams) {
                if (stream != null && isValidStream(stream)) {
                    if (validStreams == null) {
                        validStreams = new ArrayList<>();
                    }
                    validStreams.add(stream);
                }
            }
            if (validStreams == null || validStreams.size() <= 0) continue;
            Channel mergedChannel = new Channel(newChannel);
            mergedChannel.setStreams(validStreams);
            // Covers a null list from the stored file before the first copy is appended.
            if (filteredSdCardChannels == null) {
                filteredSdCardChannels = new ArrayList<>();
            }
            filteredSdCardChannels.add(mergedChannel);
        }
        if (ChannelFileParser.hasChannels(filteredSdCardChannels)) {
            setCustomChannels(filteredSdCardChannels);
            // Saving puts the merged channels in the stored file, where a later rebuild finds them
            // before looking at the custom file.
            ChannelFileParser.saveToFile(filteredSdCardChannels, ChannelFileParser.getChannelFile(context));
        }
    }

    /**
     * Gives each stream without a positive custom type the type 1, or 2 once a share code has been
     * set, then saves the channels to the custom file. On the first stream that already has a type
     * it returns at once and skips the save, so streams typed before that point change in memory
     * only. Example: stored types [0, 0, 2] become [t, t, 2] and are not written.
     */
    private void assignStreamTypes(List<Channel> validChannels) {
        if (ChannelFileParser.hasChannels(validChannels)) {
            int streamType = TextUtils.isEmpty(CustomChannelPrefs.getInstance(context).getSetShareCode()) ? 1 : 2;
            for (Channel channel : validChannels) {
                if (channel == null) continue;
                List<VideoStream> streams = channel.getStreams();
                if (streams == null || streams.size() <= 0) continue;
                for (VideoStream stream : streams) {
                    if (stream != null) {
                        if (stream.getCustomStreamType() <= 0) {
                            stream.setCustomStreamType(streamType);
                        } else {
                            return;
                        }
                    }
                }
            }
            ChannelFileParser.saveToFile(validChannels, getCustomChannelFile());
        }
    }

    private boolean isStreamImportEnabled() {
        // Inject alone is enough; share also needs the import-custom-channel flag, which defaults
        // to true.
        return CustomChannelPrefs.getInstance(context).isInjectEnabled() || (CustomChannelPrefs.getInstance(context).isShareEnabled() && CustomChannelPrefs.getInstance(context).isImportCustomChannel());
    }

    public void setChannelType(int type) {
        if (channelDataStore == null) {
            channelDataStore = new SdCardChannelImporter(context);
        }
        channelDataStore.importChannels(type);
    }

    public void setShareCodeType(int value) {
        // Does nothing until importShareCode has created shareCodeImporter.
        if (shareCodeImporter != null) {
            shareCodeImporter.importUPanChannels(value);
        }
    }

    public void loadShareCodeFile( int type, ImportListener listener, int value) {
        // Does nothing until saveShareCode or saveShareCodeFileInfo has created the store.
        if (shareCodeFileStore != null) {
            shareCodeFileStore.importShareCode(type, listener, value);
        }
    }

    public void saveChannelsToFile(List<Channel> channels, File dst) {
        ChannelFileParser.saveToFile(channels, dst);
    }

    public File getCustomChannelFile() {
        // Lives in FileUtils.getDir's "channel" directory, the same directory
        // deleteCustomChannelFiles also clears.
        File chDir = FileUtils.getDir(context, "channel");
        return new File(chDir, "user_defined_channel.data");
    }

    public ArrayList<Channel> loadChannelsFromFile(File src) {
        return ChannelFileParser.parseFile(src);
    }

    /**
     * All three results use the same action, with the source in EXTRA_CUSTOM_TYPE (0 USB drive, 1
     * share code, 2 SD card, 3 inject, -1 a rebuild). Receivers tell them apart by
     * EXTRA_CUSTOM_RESULT, the result code ShareCodeDialogs.showShareResultDialog takes: 1 is
     * done, 2 is done with 1000 or more channels and 0 is failure.
     */
    public void broadcastShareSuccess(int type) {
        Intent intent = new Intent("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS");
        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_RESULT", 2);
        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", type);
        // LocalBroadcastManager keeps this inside the process, unlike the UPDATE_CHANNEL_DATA
        // broadcast in refreshCustomChannels, which goes through context.sendBroadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastInjectSuccess(int type) {
        Intent intent = new Intent("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS");
        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_RESULT", 1);
        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastCustomFailure(int type) {
        Intent intent = new Intent("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS");
        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_RESULT", 0);
        intent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void refreshCustomChannels() {
        // Order matters: files go first so the rebuild finds nothing stored, and the reset runs
        // while customChannels still names the grafted channels. The rebuild runs on the calling
        // thread.
        deleteCustomChannelFiles();
        resetImportedChannels();
        rebuildCustomChannels();
        // Sent through context.sendBroadcast, separate from the local result broadcast the rebuild
        // has already sent.
        context.sendBroadcast(new Intent("com.ralredor.base.action.UPDATE_CHANNEL_DATA"));
    }

    /**
     * Removes the custom file, the ChannelFileParser channel file, a "userDefinedChannelList" file
     * in the same directory, and each plain file directly inside the SdCardChannelImporter
     * directory; subdirectories are left in place. The boolean results of the deletes are not
     * checked.
     */
    private void deleteCustomChannelFiles() {
        File customFile = getCustomChannelFile();
        if (customFile.exists() && customFile.isFile()) {
            customFile.delete();
        }
        // Only this lookup is wrapped, matching how hasCustomChannelFile guards getChannelFile.
        try {
            customFile = ChannelFileParser.getChannelFile(context);
            if (customFile != null && customFile.exists() && customFile.isFile()) {
                customFile.delete();
            }
        } catch (Exception e) {
        }
        customFile = new File(FileUtils.getDir(context, "channel"), "userDefinedChannelList");
        if (customFile.exists() && customFile.isFile()) {
            customFile.delete();
        }
        File dirFile = SdCardChannelImporter.getChannelDir(context);
        if (dirFile != null && dirFile.exists()) {
            File[] files = dirFile.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    public boolean hasCustomChannelFile() {
        if (ChannelFileParser.hasChannels(customChannels)) return true;
        File channelsFile = null;
        try {
            channelsFile = ChannelFileParser.getChannelFile(context);
        } catch (Exception e) {
            Logger.errorWithThrowable("CustomChannelManager", "", e);
        }
        // An existing file counts even if it holds no channels, since only its existence is
        // checked.
        return channelsFile != null && channelsFile.exists();
    }

    public void resetImportedChannels() {
        // Sets import type 0 on each built-in channel whose name matches a held custom channel,
        // then drops customChannels so the next rebuild starts from scratch.
        if (imported) {
            for (Channel customChannel : customChannels) {
                if (customChannel == null) continue;
                List<Channel> oldChannels = ChannelManager.getInstance().findChannelsByName(customChannel.getName());
                if (oldChannels != null && oldChannels.size() > 0) {
                    for (final Channel old : oldChannels) {
                        if (old != null) {
                            old.setImportType(0);
                        }
                    }
                }
            }

            imported = false;
            customChannels = null;
        }
    }

    /**
     * For each custom channel with streams, finds built-in channels with the same name. When the
     * global switch reports import type "2", the available matches are only flagged 2 and keep
     * their streams. Otherwise each available match is flagged 1 and its streams are replaced by
     * the custom ones, with its default stream kept in front when it is local. Example: custom
     * streams [A, B] on a channel whose default is a local stream L become [L, A, B].
     */
    private void applyImportedChannels() {
        // Set before the loop so resetImportedChannels treats this import as applied.
        imported = true;
        for (Channel customChannel : customChannels) {
            if (customChannel == null) continue;
            List<VideoStream> validStreams = null;
            List<VideoStream> streams = customChannel.getStreams();
            if (streams == null || streams.size() <= 0) continue;
            List<Channel> oldChannels = ChannelManager.getInstance().findChannelsByName(customChannel.getName());
            if (oldChannels == null || oldChannels.size() <= 0) continue;
            if (GlobalSwitchConfig.getInstance(context).isImportType("2")) {
                for (final Channel old : oldChannels) {
                    if (old != null && OfflineProgramManager.getInstance().isChannelAvailable(old, context)) {
                        old.setImportType(2);
                    }
                }
                continue;
            }
            for (VideoStream stream : streams) {
                if (stream != null) {
                    if (validStreams == null) {
                        validStreams = new ArrayList<>();
                    }
                    validStreams.add(stream);
                }
            }
            if (validStreams != null && validStreams.size() > 0) {
                for (Channel old : oldChannels) {
                    if (old == null || !OfflineProgramManager.getInstance().isChannelAvailable(old, context)) continue;
                    old.setImportType(1);
                    // Each matching channel gets its own list, though the stream objects in it are
                    // shared between channels.
                    List<VideoStream> channelStreams = new ArrayList<>(validStreams);
                    if (old.getStreams() != null) {
                        VideoStream localStream = old.getDefaultStream();
                        if (localStream != null && localStream.isLocalStream()) {
                            channelStreams.add(0, localStream);
                        }
                        // The existing list is cleared and refilled in place rather than replaced,
                        // so any holder of that list object sees the new streams.
                        old.getStreams().clear();
                        old.getStreams().addAll(channelStreams);
                    } else {
                        old.setStreams(channelStreams);
                    }
                }
            }
        }
    }

    public void applyImportIfEnabled() {
        // Applies only when custom channels exist, the global switch is not import type "0", and
        // RiskUserManager does not flag the user.
        if (ChannelFileParser.hasChannels(this.customChannels) && !GlobalSwitchConfig.getInstance(context).isImportType("0") && !RiskUserManager.getInstance(context).isRiskUser()) {
            applyImportedChannels();
        }
    }

    public void setCustomChannels(List<Channel> customChannels) {
        this.customChannels = customChannels;
        // Every assignment also has ChannelManager reload its first-play channel, on whichever
        // thread set the list.
        ChannelManager.getInstance().loadFirstPlayChannel();
    }

    private boolean isValidStream(VideoStream stream) {
        // An inject stream is accepted in every case; a share stream is accepted only while
        // import-custom-channel is on.
        return stream != null && (stream.isInjectStream() || (stream.isShareStream() && CustomChannelPrefs.getInstance(context).isImportCustomChannel()));
    }

    public void importAsync(final Callback listener, final View upanRoot) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Merges the share-code store's channels into customChannels on a new thread;
                // without a store only the import is re-applied. onDone is called on that same
                // worker thread.
                if (shareCodeFileStore != null) {
                    setCustomChannels(ChannelFileParser.mergeChannels(shareCodeFileStore.getChannels(), customChannels, context));
                }
                applyImportIfEnabled();
                if (listener != null) {
                    listener.onDone();
                }
            }
        }).start();
    }

    public interface ImportListener {

        void onComplete();

        void onProgress(int index);
    }

    public interface Callback {

        void onDone();
    }
}
