/*
 * Keeps the user's favourite channels as a set of string keys persisted in preferences, and
 * derives from that set the list of favourite Channel objects found in the full channel list. A
 * key matches a channel when its text before the first colon equals the channel id. init loads the
 * keys and, once, migrates keys stored under the old preference name before marking the manager
 * synced; until then updateChannels ignores calls. When login is available, the server's set
 * replaces the local one on each fetch, and adds and removes are also sent to the server.
 * Broadcasts then tell listeners to refresh menus or channel data.
 */
package com.ralredor.tvcore.favorite;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.IDataSource;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.favorite.FavoriteCallback;
import com.ralredor.tvcore.login.favorite.FavoriteConverter;
import com.ralredor.tvcore.login.favorite.LoginFavoriteHelper;
import com.ralredor.tvcore.login.favorite.entity.FavoriteInfo;
import com.ralredor.tvcore.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoriteManager {

    private static final String TAG = "FavoriteManager";
    /**
     * init must run before other methods, since prefs, favoriteKeys, channels and favoriteSync are
     * all null until it does.
     */
    private static FavoriteManager instance = new FavoriteManager();

    /**
     * Only each key's text before the first ':' is compared with channel ids here; the rest of the
     * key is not read.
     */
    private Set<String> favoriteKeys;
    /**
     * Rebuilt in place by filterFavoriteChannels, so the list returned by getChannels keeps
     * reflecting later changes.
     */
    private List<Channel> channels;
    private PrefsHelper prefs;
    private Context context;
    private LoginFavoriteHelper favoriteSync;
    /**
     * Gates updateChannels; it becomes true once migration succeeds, fails or turns out to be
     * unneeded.
     */
    private boolean synced = false;
    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        return instance;
    }

    private IDataSource.DataObserver dataObserver = new IDataSource.DataObserver() {
        @Override
        public void onChange(int type) {
            // Only change type 2 triggers a recompute; every other type is ignored.
            if (type == 2) {
                onDataChanged();
            }
        }
    };

    /**
     * Exposed so a data source can register this observer and push channel changes into the
     * manager.
     */
    public IDataSource.DataObserver getDataObserver() {
        return dataObserver;
    }


    public void init(Context context) {
        this.context = context;
        prefs = new PrefsHelper(context, "FAVORITE");
        favoriteKeys = prefs.getStringSet("FAVORITE_SET_KEY_NEW");
        channels = new ArrayList<>();

        // The stored set may be absent on first run, so an empty set keeps later add and remove
        // calls from hitting null.
        if (favoriteKeys == null) {
            favoriteKeys = new HashSet<>();
        }
        favoriteSync = new LoginFavoriteHelper(context);
        // Migration is asynchronous; both callbacks set synced and then recompute, because channel
        // updates that arrived meanwhile were ignored.
        if (needsOldDataSync()) {
            favoriteSync.migrateOldFavorites(context, new LoginFavoriteHelper.OldFavoritesCallback() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    syncOldData(result);
                    synced = true;
                    onDataChanged();
                }

                @Override
                public void onFailure() {
                    synced = true;
                    onDataChanged();
                }
            });
        } else {
            synced = true;
        }
    }
    private boolean needsOldDataSync() {
        Set<String> oldKeys = prefs.getStringSet("FAVORITE_SET_KEY");
        boolean isSynced = prefs.getBoolean("SYNC_OLD_DATA_KEY", false);
        // For example, an old set holding one key with the flag still false returns true, while an
        // empty old set returns false.
        return oldKeys != null && !oldKeys.isEmpty() && !isSynced;
    }

    public List<Channel> getChannels() {
        return channels;
    }


    public boolean isFavorite(Channel channel) {
        if (channel == null) {
            Logger.debug(TAG, "[isFavorite] channel is null");
            return false;
        }

        // An empty set answers false without scanning.
        if (favoriteKeys == null || favoriteKeys.isEmpty()) return false;

        for (String key : favoriteKeys) {
            if (TextUtils.isEmpty(key)) continue;
            // For example, the key "123:abc" splits into "123" and "abc", so it matches a channel
            // whose id is "123".
            String[] results = key.split(":");
            if (results != null && results.length > 0) {
                if (channel.getId().equals(results[0])) {
                    return true;
                }
            }
        }

        return false;
    }

    public void onLoginSuccess() {
        Logger.info(TAG, "login success");
        // This flag lets clearLoginData wipe favourites later; it is set only here.
        prefs.putBoolean("NEED_CLEAR_LOGIN_DATA", true);
        if (favoriteKeys != null && !favoriteKeys.isEmpty()) {
            List<FavoriteInfo> favoriteInfos = null;
            for (String key : favoriteKeys) {
                // Keys that the converter turns into null are skipped, so only convertible keys
                // are uploaded.
                FavoriteInfo channel = FavoriteConverter.fromKey(key);
                if (channel != null) {
                    if (favoriteInfos == null) {
                        favoriteInfos = new ArrayList<>();
                    }
                    favoriteInfos.add(channel);
                }
            }
            if (favoriteInfos != null && !favoriteInfos.isEmpty()) {
                // Local favourites are uploaded before the server list is fetched, and the fetch
                // runs whether the upload succeeds or fails.
                favoriteSync.addChannels(favoriteInfos, new FavoriteCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        loadServerFavorites();
                    }

                    @Override
                    public void onFailure() {
                        loadServerFavorites();
                    }
                });
            } else {
                loadServerFavorites();
            }
        } else {
            loadServerFavorites();
        }
    }

    public void loadServerFavorites() {
        // Nothing happens, and no broadcast is sent, unless channels are loaded and login is
        // available.
        if (ChannelManager.getInstance().hasChannels() && LoginManager.getInstance().hasLoginCapability()) {
            Log.i(TAG, "loginSuccessLoadFavoriteChannel");
            favoriteSync.fetchFavorites(new FavoriteCallback() {
                @Override
                public void onSuccess(Object result) {
                    Logger.info(TAG, "server favorites:" + result);
                    if (result != null) {
                        // The server set replaces the local set entirely and is persisted, so
                        // local-only keys are lost at this point.
                        favoriteKeys = (Set<String>) result;
                        prefs.putStringSet("FAVORITE_SET_KEY_NEW", favoriteKeys);
                    }
                    filterFavoriteChannels(ChannelManager.getInstance().getAllChannels());
                    sendRefreshMenuBroadcast();
                }

                @Override
                public void onFailure() {
                    // On failure the existing local keys are filtered and the menu is still told
                    // to refresh.
                    filterFavoriteChannels(ChannelManager.getInstance().getAllChannels());
                    sendRefreshMenuBroadcast();
                }
            });
        }
    }

    /**
     * 同步旧的数据
     *
     * @param result {"旧的key":"新的key"}
     */
    private void syncOldData(Map<String, String> result) {
        // The map goes from each old key to its new key. For example, old keys {"a","b"} with the
        // map {"a":"x"} produce {"x"}, and "b" is dropped because it has no mapping.
        if (result == null || result.isEmpty()) return;
        if (!prefs.getBoolean("SYNC_OLD_DATA_KEY", false)) {
            Set<String> favoriteKeys = prefs.getStringSet("FAVORITE_SET_KEY");
            if (favoriteKeys != null && !favoriteKeys.isEmpty()) {
                Set<String> newKeys = new HashSet<>();
                for (String key : favoriteKeys) {
                    if (TextUtils.isEmpty(key)) continue;
                    if (TextUtils.isEmpty(result.get(key))) continue;
                    newKeys.add(result.get(key));
                }
                // When no old key maps, the done flag stays unset, so the next init attempts
                // migration again.
                if (newKeys != null && !newKeys.isEmpty()) {
                    this.favoriteKeys = newKeys;
                    prefs.putStringSet("FAVORITE_SET_KEY_NEW", this.favoriteKeys);
                    prefs.putBoolean("SYNC_OLD_DATA_KEY", true);
                }
            } else {
                // With no old keys left there is nothing to migrate, so the migration is marked
                // done.
                prefs.putBoolean("SYNC_OLD_DATA_KEY", true);
            }
        }
    }

    private void onDataChanged() {
        updateChannels(ChannelManager.getInstance().getAllChannels());
    }

    public void updateChannels(List<Channel> channels) {
        // A null or empty list is ignored, which leaves the previous favourites untouched.
        if (channels == null || channels.size() <= 0) {
            return;
        }
        // Calls before sync are dropped; the migration callbacks recompute from ChannelManager
        // once it finishes.
        if (synced) {
            refreshChannels(channels);
        }
    }

    private void refreshChannels(List<Channel> channels) {
        // Without login, only a local filter runs and no broadcast is sent.
        if (LoginManager.getInstance().hasLoginCapability()) {
            favoriteSync.fetchFavorites(new FavoriteCallback() {
                @Override
                public void onSuccess(Object result) {
                    Logger.info(TAG, "server favorites:" + result);
                    if (result != null) {
                        favoriteKeys = (Set<String>) result;
                        prefs.putStringSet("FAVORITE_SET_KEY_NEW", favoriteKeys);
                    }
                    filterFavoriteChannels(channels);
                    // Unlike loadServerFavorites, this path broadcasts a channel-data update
                    // rather than a menu refresh.
                    sendUpdateChannelBroadcast();
                }

                @Override
                public void onFailure() {
                    filterFavoriteChannels(channels);
                    sendUpdateChannelBroadcast();
                }
            });
        } else {
            filterFavoriteChannels(channels);
        }
    }

    private void sendRefreshMenuBroadcast() {
        if (context != null) {
            Intent intent = new Intent("com.ralredor.base.action.REFRESH_MENU");
            context.sendBroadcast(intent);
        }
    }

    private void sendUpdateChannelBroadcast() {
        if (context != null) {
            Intent intent = new Intent("com.ralredor.base.action.UPDATE_CHANNEL_DATA");
            context.sendBroadcast(intent);
        }
    }

    private void filterFavoriteChannels(List<Channel> fullChannels) {
        if (fullChannels != null && fullChannels.size() > 0) {
            // 遍历喜爱列表，筛选出喜爱的频道
            if (favoriteKeys != null && favoriteKeys.size() > 0) {
                // The list is cleared and rebuilt on every call; the scan costs channels times
                // keys.
                channels.clear();
                for (Channel channel : fullChannels) {
                    if (channel == null || TextUtils.isEmpty(channel.getId())) {
                        continue;
                    }

                    // This check keeps only the first channel for each id when the full list
                    // contains duplicates.
                    boolean has = false;
                    for (Channel cache : channels) {
                        if (cache != null && channel.getId().equals(cache.getId())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        for (String key : favoriteKeys) {
                            if (TextUtils.isEmpty(key)) continue;
                            String[] results = key.split(":");
                            if (results != null && results.length > 0) {
                                if (channel.getId().equals(results[0])) {
                                    channels.add(channel);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // 否则，清空喜爱频道列表
                channels.clear();
            }
        }
    }

    public void addFavorite(Channel channel) {
        if (channel != null) {
            // The contains test relies on Channel equality, while the key added below comes from
            // the converter.
            if (!channels.contains(channel)) {
                favoriteKeys.add(FavoriteConverter.toKey(channel));
                prefs.putStringSet("FAVORITE_SET_KEY_NEW", favoriteKeys);
                filterFavoriteChannels(ChannelManager.getInstance().getAllChannels());
                if (LoginManager.getInstance().hasLoginCapability()) {
                    FavoriteInfo info = FavoriteConverter.toFavoriteInfo(channel);
                    // A null callback means the server result is not awaited; the local state has
                    // already changed.
                    favoriteSync.addChannel(info, null);
                }
            }
        }
    }

    public void removeFavorite(Channel channel) {
        if (channel != null) {
            if (favoriteKeys != null && !favoriteKeys.isEmpty()) {
                Iterator<String> it = favoriteKeys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (TextUtils.isEmpty(key)) continue;
                    String[] results = key.split(":");
                    if (results != null && results.length > 0) {
                        if (channel.getId().equals(results[0])) {
                            // Every key with this id is removed, so keys that share the id but
                            // differ after the colon all go together.
                            it.remove();
                        }
                    }
                }
            }
            // The set is persisted and re-filtered even when no key matched.
            prefs.putStringSet("FAVORITE_SET_KEY_NEW", favoriteKeys);
            filterFavoriteChannels(ChannelManager.getInstance().getAllChannels());
            if (LoginManager.getInstance().hasLoginCapability()) {
                FavoriteInfo info = FavoriteConverter.toFavoriteInfo(channel);
                List<FavoriteInfo> favoriteInfos = new ArrayList<>();
                favoriteInfos.add(info);
                // The server delete is sent as a one-element list built from the channel itself.
                favoriteSync.deleteChannels(favoriteInfos, null);
            }
        }
    }

    public boolean hasFavorites() {
        // Reflects the derived list, so keys whose channels are missing from the current channel
        // list do not count.
        if (channels != null && channels.size() > 0) {
            return true;
        }
        return false;
    }

    public void clearLoginData() {
        // Does nothing unless onLoginSuccess set the flag since the last clear.
        boolean needClearLoginData = prefs.getBoolean("NEED_CLEAR_LOGIN_DATA", false);
        Logger.info(TAG, "clear:" + needClearLoginData);
        if (needClearLoginData) {
            if (channels != null) {
                channels.clear();
            }
            if (favoriteKeys != null) {
                favoriteKeys.clear();
            }
            prefs.clearAll();
            favoriteSync.clear();
            // Written after clearAll so that a second call does nothing until the next login
            // success sets the flag again.
            prefs.putBoolean("NEED_CLEAR_LOGIN_DATA", false);
        }
    }
}
