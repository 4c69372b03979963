/*
 * Keeps the app's channel catalogue in one shared instance. It reads from an active
 * OfficialDataSource, and after login it also loads a pending source that applyPendingSource swaps
 * in. init must run before anything else: it stores the Context, binds observers, loads the active
 * source and registers login-state callbacks that reload or replace the source. When the source
 * reports changes, officialObserver rebuilds the local-area channel list, pushes channels to the
 * voice service, starts the first-play channel and broadcasts an update intent. Every lookup goes
 * through getCategories and getChannelsOf, so special category types resolve to the local-area
 * list or the imported custom channels instead of the source.
 */
package com.ralredor.tvcore.channel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.login.UserInfoCallback;
import com.ralredor.login.model.LoginProfile;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.tvcore.ad.AdManager;
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.entity.Region;
import com.ralredor.tvcore.epg.IDataSource;
import com.ralredor.tvcore.epg.OfficialDataSource;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.favorite.FavoriteManager;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.flags.FeatureFlags;
import com.ralredor.tvcore.ifly.TalkService;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.program.AppointmentManager;
import com.ralredor.tvcore.area.RegionManager;
import com.ralredor.tvcore.track.FrequentChannelManager;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.ugc.inject.InjectManager;
import com.ralredor.tvcore.util.StringUtils;
import com.iflytek.xiri.video.channel.ChannelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelManager {

    /**
     * Created eagerly, so getInstance always returns the same object, but it has no Context or
     * source until init is called.
     */
    private static ChannelManager instance = new ChannelManager();

    /**
     * Source that every lookup reads; it is replaced when a pending source is applied.
     */
    private OfficialDataSource officialSource;

    /**
     * Source refreshed from the server after login; it only has refreshObserver bound until it is
     * swapped into officialSource.
     */
    private OfficialDataSource pendingSource;

    private Context context;

    /**
     * Set when a swap of the pending source is requested; refreshObserver only applies the pending
     * source while this is true.
     */
    private boolean refreshing = false;

    /**
     * True from the start of a post-login server load until the pending source is applied; while
     * set, refreshLocalCategory sends no broadcast.
     */
    private boolean serverLoading = false;

    /**
     * Copies of the official channels for the current area, built by buildLocalChannels and served
     * for the setting local-channel category.
     */
    private List<Channel> localChannels;

    /**
     * Area code most recently applied, first read in init and then updated by
     * refreshLocalCategory.
     */
    private String currentRegion;

    /**
     * Receives change notifications from the active source alongside the frequent, favorite and
     * appointment observers bound in bindAllObservers.
     */
    private IDataSource.DataObserver officialObserver = new IDataSource.DataObserver() {
        @Override
        public void onChange(int type) {
            Logger.debug("LiveChannelManager", "official data:" + type);
            // Type 1 only refreshes the user-defined category; type 2 rebuilds everything that
            // derives from the channel list.
            if (type == 1) {
                refreshUserDefineCategory();
            } else if (type == 2) {
                OfflineProgramManager.getInstance().notifyChannelsUpdated(context);
                refreshLocalCategory();
                updateTvChannels();
                loadFirstPlayChannel();
                HotPresenter.refreshChannelList();
                Intent broadIntent = new Intent("com.ralredor.base.action.UPDATE_CHANNEL_DATA");
                context.sendBroadcast(broadIntent);
            }
        }
    };

    /**
     * Bound alone to the pending source, so its load events do not reach the other managers before
     * the swap.
     */
    private IDataSource.DataObserver refreshObserver = new IDataSource.DataObserver() {
        @Override
        public void onChange(int type) {
            Logger.debug("LiveChannelManager", "refresh data:" + type);
            // Completes a swap that applyPendingSource armed earlier but could not finish because
            // the pending source was still empty.
            if (type == 2 && refreshing == true) {
                applyPendingSource();
            }
        }
    };

    /**
     * When false, loadFirstPlayChannel does nothing.
     */
    private boolean firstPlayEnabled = true;

    /**
     * Id of the last channel started by playStartChannel; it starts empty, so the first resolved
     * channel is always played.
     */
    private String lastFirstPlayId = "";

    private ChannelManager() {

    }

    public boolean isServerLoading() {
        return serverLoading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Context and source must be stored before loadOfficialSource, because bindAllObservers uses
     * the context to reach AppointmentManager.
     */
    public void init(Context context, OfficialDataSource officialSource) {
        this.context = context;
        this.officialSource = officialSource;
        loadOfficialSource();
        currentRegion = RegionManager.getInstance(this.context).getCurrentAreaCode();
        LoginManager.getInstance().setLoginPanel(new LoginManager.LoginStateCallback() {
            @Override
            public void onLogout() {
                // Logging out clears login data from favorites and reloads the active source from
                // the server.
                reloadFromServer();
            }

            @Override
            public void onLogin() {
                new InjectManager(context).requestInjectFile(true);
                // All three outcomes of the user refresh still start loadServerSource; only
                // success also requests ads and saves the equity time.
                LoginManager.getInstance().refreshUser(new UserInfoCallback() {
                    @Override
                    public void onSuccess(LoginProfile loginProfile) {
                        loadServerSource();
                        AdManager.getInstance().requestAdFromNet();
                        LoginManager.getInstance().saveEquityTime();
                    }

                    @Override
                    public void onFailure() {
                        loadServerSource();
                    }

                    @Override
                    public void onError(int code) {
                        loadServerSource();
                    }
                });
            }

            @Override
            public void onRefresh() {
                // Lets the login panel request the swap directly; if the pending source is not
                // ready yet, the call only arms the refreshing flag.
                applyPendingSource();
            }
        });
    }

    /**
     * Counts channels across all categories, including the local and user-defined ones served by
     * getChannelsOf.
     */
    public boolean hasChannels() {
        List<Channel> result = getAllChannels();
        return result != null && result.size() > 0;
    }

    public void updateFilterCategory() {
        officialSource.updateFilterOfficialCategory();
    }

    public void loadOfficialSource() {
        bindAllObservers(officialSource);
        officialSource.load();
    }

    /**
     * Reloads into the existing active source, with all observers rebound so its notifications
     * flow through officialObserver as usual.
     */
    private void reloadFromServer() {
        FavoriteManager.getInstance().clearLoginData();
        bindAllObservers(officialSource);
        officialSource.refreshFromServer();
    }

    private void loadServerSource() {
        serverLoading = true;
        FavoriteManager.getInstance().onLoginSuccess();
        // Reuses a pending source that was never applied instead of creating a second one.
        if (pendingSource == null) {
            pendingSource = new OfficialDataSource(context);
        }
        // Unbinds any earlier observers, so only refreshObserver hears this source until it is
        // applied.
        bindRefreshObserver(pendingSource);
        pendingSource.refreshFromServer();
    }

    public void applyPendingSource() {
        // Set before the emptiness check, so an early call arms refreshObserver to finish the swap
        // once the pending source reports type 2.
        refreshing = true;
        if (pendingSource == null || pendingSource.getCategoryList() == null
                || pendingSource.getCategoryList().isEmpty()) {
            return;
        }
        // Clearing pendingSource after the swap makes the next login create a fresh source.
        officialSource = pendingSource;
        pendingSource = null;
        bindAllObservers(officialSource);
        // notify update favorite center
        FrequentChannelManager.getInstance().getDataObserver().onChange(1);
        FavoriteManager.getInstance().getDataObserver().onChange(1);
        AppointmentManager.getInstance(context).getDataObserver().onChange(1);
        refreshUserDefineCategory();
        FrequentChannelManager.getInstance().getDataObserver().onChange(2);
        AppointmentManager.getInstance(context).getDataObserver().onChange(2);
        OfflineProgramManager.getInstance().notifyChannelsUpdated(context);
        refreshLocalCategory();
        updateTvChannels();
        loadFirstPlayChannel();
        HotPresenter.refreshChannelList();
        refreshing = false;
        serverLoading = false;
        FavoriteManager.getInstance().loadServerFavorites();
        // Tells listeners to play a channel, passing the value 1 as the extra.
        Intent intent= new Intent("com.ralredor.base.action.PLAY_CHANNEL");
        intent.putExtra("com.ralredor.base.param.PLAY_CHANNEL", 1);
        context.sendBroadcast(intent);
    }

    public void refreshConsole() {
        officialSource.consoleRefresh();
    }

    public boolean hasCategories() {
        List<Category> result = getCategories();
        return result != null && result.size() > 0;
    }

    public List<Category> getCategories() {
        // Returns null before init, and every lookup below treats that as "no data".
        return officialSource != null ? officialSource.getCategoryList() : null;
    }

    /**
     * Concatenates channels category by category in category order, keeping duplicates; returns
     * null, not an empty list, when no category yields a list.
     */
    public List<Channel> getAllChannels() {
        List<Channel> result = null;
        List<Category> categories = getCategories();
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                if (category != null) {
                    List<Channel> channels = getChannelsOf(category);
                    if (channels != null) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.addAll(channels);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Filters the tvlive_local_channel_identifier category by exact area match; returns null when
     * the area is empty, the category is absent or nothing matches.
     */
    public List<Channel> getChannelsByArea(String area) {
        List<Channel> result = null;
        if (TextUtils.isEmpty(area)) {
            return result;
        }
        Category category = findCategoryByType("tvlive_local_channel_identifier");
        if (category == null) {
            return result;
        }
        List<Channel> channels = getChannelsOf(category);
        if (channels == null || channels.isEmpty()) {
            return result;
        }
        for (Channel channel : channels) {
            if (channel == null) {
                continue;
            }
            if (area.equals(channel.getArea())) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * The setting local-channel type maps to localChannels and the user-defined type maps to
     * imported custom channels; every other type reads from officialSource.
     */
    public List<Channel> getChannelsOf(Category category) {
        if (category == null) {
            return null;
        }
        List<Channel> channels;
        if ("tvlive_setting_local_channel_identifier".equals(category.getType())) {
            channels = localChannels;
        } else if ("tvlive_userdefined_identifier".equals(category.getType())) {
            channels = CustomChannelManager.getInstance(context).getImportedChannels();
        } else {
            channels = officialSource.getChannelList(category);
        }
        return channels;
    }

    public List<Channel> getUserDefinedChannels() {
        return CustomChannelManager.getInstance(context).getImportedChannels();
    }

    public void setLocalChannels(List<Channel> channels) {
        this.localChannels = channels;
    }

    /**
     * Matches on Channel.hashCode, so the hash must come from a channel with the same hashCode
     * result; the first match in getAllChannels order wins.
     */
    public Channel findChannelByHash(int channelHash) {
        Channel result = null;
        List<Channel> channels = getAllChannels();
        if (channels == null || channels.size() <= 0) {
            return result;
        }


        for (int index = 0; index < channels.size(); index++) {
            Channel channel = channels.get(index);
            if (channel != null && channelHash == channel.hashCode()) {
                result = channel;
                break;
            }
        }

        return result;
    }

    /**
     * Resyncs the frequent and favorite managers with the full channel list, but only when a
     * user-defined category exists.
     */
    public void refreshUserDefinedChannels(List<Channel> userDefinedChannels) {
        if (hasCategoryType("tvlive_userdefined_identifier")) {
            FrequentChannelManager.getInstance().matchChannels(getAllChannels());
            FavoriteManager.getInstance().updateChannels(getAllChannels());
        }
    }

    /**
     * Returns false for null, true when no category lists exist, and otherwise true only if no
     * non-user-defined category contains an equal channel.
     */
    public boolean isUserDefinedOnly(Channel channel) {
        boolean result = true;
        if (channel == null) {
            return false;
        }
        List<Category> categories = getCategories();
        if (categories == null || categories.size() <= 0) {
            return result;
        }
        List<Channel> allChannels = null;
        for (Category category : categories) {
            // The user-defined category is skipped, so the result reflects only the official and
            // local categories.
            if (category == null || "tvlive_userdefined_identifier".equals(category.getType())) {
                continue;
            }
            List<Channel> channels = getChannelsOf(category);
            if (channels != null) {
                if (allChannels == null) {
                    allChannels = new ArrayList<>();
                }
                allChannels.addAll(channels);
            }
        }
        if (allChannels != null && allChannels.size() > 0) {
            result = true;
            for (Channel other : allChannels) {
                if (other != null && other.equals(channel)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public boolean hasCategoryType(String categoryType) {
        boolean result = false;
        if (TextUtils.isEmpty(categoryType)) {
            return result;
        }
        List<Category> categories = getCategories();
        if (categories == null || categories.size() <= 0) {
            return result;
        }
        for (Category category : categories) {
            if (category == null) {
                continue;
            }
            if (categoryType.equals(category.getType())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isUserChannelsEmpty() {
        List<Channel> channels = getUserDefinedChannels();
        return channels == null || channels.size() <= 0;
    }

    /**
     * Reads the area each time, so a region change is picked up on the next call; it always
     * returns true.
     */
    public boolean refreshLocalCategory() {
        String area = RegionManager.getInstance(context).getCurrentAreaCode();
        List<Channel> localChannels = buildLocalChannels(area);
        setLocalChannels(localChannels);
        updateLocalCategoryName(area);
        currentRegion = area;
        // The broadcast is sent only outside a server load and only when the source reports that
        // its local category changed after being told whether any local channels exist.
        if (!serverLoading && officialSource.updateLocalOfficialCategory(localChannels != null && localChannels.size() > 0)) {
            Intent broadIntent = new Intent("com.ralredor.base.action.UPDATE_CHANNEL_DATA");
            context.sendBroadcast(broadIntent);
        }
        return true;
    }

    /**
     * Renames the setting local category in place; it does nothing if the current source has no
     * such category.
     */
    private void updateLocalCategoryName(String areaCode) {
        Category category = findCategoryByType("tvlive_setting_local_channel_identifier");
        if (category == null) {
            Logger.debug("LiveChannelManager", "setting category: null");
            return;
        }
        Region region = RegionManager.getInstance(context).getRegion(areaCode);
        category.setName(buildLocalCategoryName(region));
        Logger.debug("LiveChannelManager", "local category name:" + category.getName());
    }

    private String buildLocalCategoryName(Region region) {
        // In an English locale the name is the region's short name, or "Local" when the region is
        // unknown, followed directly by "Channel", for example "LocalChannel"; other locales use
        // fixed non-English text in the same layout.
        if (Locale.ENGLISH.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage())) {
            return (region == null ? "Local" : region.getAreaShort()) + "Channel";
        }
        return (region == null ? "\u672c\u5730" : region.getAreaShort()) + "\u9891\u9053";
    }

    /**
     * Returns null for an empty area code or an empty source; otherwise returns copies of the
     * area's channels, kept ordered by number, with one entry per non-empty id.
     */
    private List<Channel> buildLocalChannels(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            return null;
        }
        List<Channel> result = new ArrayList<>();
        List<Channel> allList = officialSource.getAllChannelList();
        if (allList == null || allList.isEmpty()) {
            return null;
        }
        for (Channel channel : allList) {
            if (channel == null) {
                continue;
            }
            if (areaCode.equals(channel.getArea())) {
                // The first match is copied in directly, since there is nothing to compare against
                // yet.
                if (result.isEmpty()) {
                    result.add(new Channel(channel));
                    continue;
                }
                // add defaults to appending at the end, and repeat marks an existing same-id entry
                // to drop.
                int add = result.size();
                int repeat = -1;
                // Scans from the end toward the start. For example, with kept entries a:5 and
                // b:10, a new c:7 sets add to 1 at b and is inserted between them, giving a:5,
                // c:7, b:10.
                for (int index = result.size() - 1; index >= 0; index--) {
                    Channel target = result.get(index);
                    if (target == null) {
                        continue;
                    }
                    // For the same non-empty id, a higher new number marks the kept entry for
                    // removal. For example, with kept a:5 and b:10, a new a:12 sets repeat to 0,
                    // a:5 is removed, add shifts from 2 to 1, and the result is b:10, a:12. A
                    // lower or equal new number drops the new channel.
                    if (!TextUtils.isEmpty(channel.getId()) && channel.getId().equals(target.getId())) {
                        if (channel.getNum() > target.getNum()) {
                            repeat = index;
                            continue;
                        }
                    } else {
                        if (channel.getNum() < target.getNum()) {
                            add = index;
                        }
                        continue;
                    }
                    // same id already kept with a lower or equal number
                    add = -1;
                    break;
                }
                if (repeat == add && repeat >= 0 && repeat < result.size()) {
                    Channel channelClone = new Channel(channel);
                    result.set(add, channelClone);
                    continue;
                }
                if (repeat >= 0 && repeat < result.size()) {
                    result.remove(repeat);
                }
                if (add >= 0) {
                    // Removing an entry before the insert point shifts later indices down by one,
                    // so add is moved back to keep the same position.
                    if (repeat >= 0 && repeat < add) {
                        add--;
                    }
                    Channel clone = new Channel(channel);
                    add = add > result.size() ? result.size() : add;
                    result.add(add, clone);
                }
            }
        }
        return result;
    }

    /**
     * Walks backward with wrap-around and skips empty or null categories; returns null if the
     * start is not listed or no other category has channels.
     */
    public Category getPrevCategory(Category from) {
        if (from == null) {
            return null;
        }
        Category result = null;
        List<Category> categories = getCategories();
        if (categories == null || categories.size() <= 0) {
            return result;
        }
        int fromIndex = categories.indexOf(from);
        if (fromIndex < 0) {
            return result;
        }
        // At index 0 the walk wraps to the last category; for example, with 3 categories and from
        // at 0, the walk checks 2 and then 1.
        int next = fromIndex == 0 ? categories.size() - 1 : fromIndex - 1;
        while (next != fromIndex) {
            List<Channel> nexts = getChannelsOf(categories.get(next));
            if (categories.get(next) != null && nexts != null && nexts.size() > 0) {
                result = categories.get(next);
                break;
            }
            next--;
            if (next < 0) {
                next = categories.size() - 1;
            }
        }
        return result;
    }

    /**
     * Mirror of getPrevCategory, walking forward and wrapping from the last index to 0; from
     * itself is never returned.
     */
    public Category getNextCategory(Category from) {
        if (from == null) {
            return null;
        }
        Category result = null;
        List<Category> categories = getCategories();
        if (categories == null || categories.size() <= 0) {
            return result;
        }
        int fromIndex = categories.indexOf(from);
        if (fromIndex < 0) {
            return result;
        }
        int next = fromIndex == categories.size() - 1 ? 0 : fromIndex + 1;
        while (next != fromIndex) {
            List<Channel> nexts = getChannelsOf(categories.get(next));
            if (categories.get(next) != null && nexts != null && nexts.size() > 0) {
                result = categories.get(next);
                break;
            }
            next++;
            if (next >= categories.size()) {
                next = 0;
            }
        }
        return result;
    }

    public Channel getFirstChannel() {
        Channel result = null;
        List<Channel> channels = getAllChannels();
        if (channels == null || channels.size() <= 0) {
            return result;
        }
        for (Channel channel : channels) {
            if (channel != null) {
                result = channel;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first channel with the given number in getAllChannels order.
     */
    public Channel getChannelByNum(int num) {
        Channel result = null;
        List<Channel> channels = getAllChannels();
        if (channels == null || channels.size() <= 0) {
            return result;
        }
        for (Channel channel : channels) {
            if (channel == null) {
                continue;
            }
            if (channel.getNum() == num) {
                result = channel;
                break;
            }
        }
        return result;
    }


    /**
     * Update ott channels
     */
    private void updateTvChannels() {
        // Runs on its own thread, reading the category and channel lists while the caller
        // continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Category> categories = getCategories();
                if (categories == null || categories.isEmpty()) {
                    return;
                }
                List<Channel> allList = new ArrayList<>();
                for (Category category : categories) {
                    // Only categories flagged as cctv, ws, gq or region are sent to the voice
                    // service.
                    if (category != null && (category.isCctv() || category.isWs() ||
                            category.isGq() || category.isRegion())) {
                        List<Channel> channels = getChannelsOf(category);
                        if (channels != null) {
                            allList.addAll(channels);
                        }
                    }
                }
                if (allList == null || allList.isEmpty()) {
                    return;
                }
                List<ChannelItem> channelItems = new ArrayList<>();
                Logger.info("LiveChannelManager", "size=" + allList.size());
                for (Channel channel : allList) {
                    if (channel != null) {
                        ChannelItem item = new ChannelItem();
                        Integer num = channel.getNum();
                        item.name = channel.getName();
                        // The number is sent as text; for example, channel number 5 becomes "5".
                        item.number = num.toString();
                        item.cachehours = 0;
                        channelItems.add(item);
                    }
                }
                try {
                    Logger.info("LiveChannelManager", "updateTVChannel："+channelItems.size());
                    // Failures from the voice service are logged and otherwise ignored.
                    TalkService.updateTVChannel(context, channelItems);
                } catch (Exception e) {
                    Logger.warnWithThrowable("LiveChannelManager", "", e);
                }
            }
        }).start();
    }

    /**
     * Exact, case-sensitive name match against getAllChannels; returns null for an empty name.
     */
    public Channel getChannelByName(String name) {
        Channel result = null;
        List<Channel> channels = getAllChannels();
        if (channels == null || channels.isEmpty() || TextUtils.isEmpty(name)) {
            return result;
        }
        for (Channel channel : channels) {
            if (channel == null) {
                continue;
            }
            if (name.equals(channel.getName())) {
                result = channel;
                break;
            }
        }
        return result;
    }

    public void checkAdChannel() {
        officialSource.checkAdChannel();
    }

    /**
     * Returns true as soon as any channel has the given number.
     */
    public boolean hasChannelNum(int num) {
        boolean result = false;
        List<Channel> channels = getAllChannels();
        if (channels == null || channels.isEmpty()) {
            return result;
        }
        List<Channel> all = getAllChannels();
        for (Channel channel : all) {
            if (channel == null) {
                continue;
            }
            if (channel.getNum() == num) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first listed category whose non-empty type equals the given category's type,
     * which may be the same object.
     */
    public Category findSameTypeCategory(Category category) {
        Category result = null;
        List<Category> categories = getCategories();
        if (categories == null || categories.isEmpty() || category == null) {
            return result;
        }
        for (Category find : categories) {
            if (find == null) {
                continue;
            }
            if (!TextUtils.isEmpty(find.getType()) && find.getType().equals(category.getType())) {
                result = find;
                break;
            }
        }
        return result;
    }

    /**
     * Skips favorite and frequent categories and any category without channels.
     */
    public Category getFirstNonSpecialCategory() {
        Category result = null;
        List<Category> categories = getCategories();
        if (categories == null || categories.isEmpty()) {
            return result;
        }
        for (Category category : categories) {
            if (category == null) {
                continue;
            }
            if (category.isFavoriteCategory() || category.isFrequentCategory()) {
                continue;
            }
            List<Channel> channels = getChannelsOf(category);
            if (channels == null || channels.isEmpty()) {
                continue;
            }
            result = category;
            break;
        }
        return result;
    }

    /**
     * Favorite and frequent categories are counted from their own managers, because their channels
     * do not come from getChannelsOf.
     */
    public int getCategoryCount(Category category) {
        int result = 0;
        if (category == null) {
            return result;
        }
        List<Channel> channels;
        if (category.isFrequentCategory()) {
            channels = FrequentChannelManager.getInstance().getFrequentChannels();
        } else if (category.isFavoriteCategory()) {
            channels = FavoriteManager.getInstance().getChannels();
        } else {
            channels = ChannelManager.getInstance().getChannelsOf(category);
        }
        if (channels != null) {
            result = channels.size();
        }
        return result;
    }

    /**
     * Both sides go through StringUtils.resolve, so names compare in the same resolved form.
     * Returns null when nothing matches.
     */
    public List<Channel> findChannelsByName(String name) {
        List<Channel> result = null;
        if (TextUtils.isEmpty(name) || officialSource == null) {
            return result;
        }

        // A channel may be returned twice, once as the official channel and once as its local
        // copy, because local channels are added to the search list without removing duplicates.
        String newName = StringUtils.resolve(name, context);

        // search in official data
        List<Channel> allChannels = officialSource.getAllChannelList();
        if (allChannels == null || allChannels.isEmpty()) {
            return result;
        }

        if (localChannels != null && !localChannels.isEmpty()) {
            allChannels.addAll(localChannels);
        }
        for (Channel channel : allChannels) {
            if (channel == null || !newName.equals(StringUtils.resolve(channel.getName(), context))) {
                continue;
            }
            if (result == null) {
                result = new ArrayList<>();
            }
            result.add(channel);
        }
        return result;
    }

    /**
     * Searches only the official list, not the local copies, and returns the first match on the
     * resolved name.
     */
    public Channel findChannelByName(String name) {
        Channel result = null;
        if (TextUtils.isEmpty(name) || officialSource == null) {
            return result;
        }

        String newName = StringUtils.resolve(name, context);

        // search in official data
        List<Channel> allChannels = officialSource.getAllChannelList();
        if (allChannels == null || allChannels.isEmpty()) {
            return result;
        }
        for (Channel channel : allChannels) {
            if (channel == null || !newName.equals(StringUtils.resolve(channel.getName(), context))) {
                continue;
            }
            result = channel;
            break;
        }
        return result;
    }

    public Channel getFirstGqChannel() {
        Channel result = null;
        // Returns null when there is no category of type gqty, because getChannelsOf(null) returns
        // null.
        List<Channel> children = getChannelsOf(findCategoryByType("gqty"));
        if (children == null || children.isEmpty()) {
            return result;
        }
        for (Channel child : children) {
            if (child == null) {
                continue;
            }
            result = child;
            break;
        }
        return result;
    }

    /**
     * Channels with an empty id are skipped, so an id only matches a channel that has one.
     */
    public Channel getChannelById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Channel result = null;
        List<Channel> channels = getAllChannels();
        if (StringUtils.isEmptyList(channels)) {
            return result;
        }
        for (Channel c : channels) {
            if (c == null) {
                continue;
            }
            String channelId = c.getId();
            if (TextUtils.isEmpty(channelId)) {
                continue;
            }
            if (id.equals(channelId)) {
                result = c;
                break;
            }
        }
        return result;
    }

    // user defined
    public void refreshUserDefineCategory() {
        officialSource.updateUserDefineCategory();
    }

    /**
     * Returns the first VIP category that has channels, or null.
     */
    public Category getFirstVipCategory() {
        Category vip = null;
        List<Category> categories = getCategories();
        if (categories == null || categories.isEmpty()) {
            return vip;
        }
        for (Category category : categories) {
            if (category == null || !category.isVip()) {
                continue;
            }
            List<Channel> channels = getChannelsOf(category);
            if (channels == null || channels.isEmpty()) {
                continue;
            }
            vip = category;
            break;
        }
        return vip;
    }

    public Category findCategoryByType(String type) {
        Category result = null;
        if (TextUtils.isEmpty(type)) {
            return result;
        }
        List<Category> categories = getCategories();
        if (categories == null || categories.isEmpty()) {
            return result;
        }
        for (Category category : categories) {
            if (category == null) {
                continue;
            }
            if (type.equals(category.getType())) {
                result = category;
                break;
            }
        }
        return result;
    }

    /**
     * True only for an ad channel whose owning category, the first one found by
     * findCategoryOfChannel, is not flagged Gw.
     */
    public boolean isAdChannelVisible(Channel channel) {
        boolean result = false;
        if (channel == null) {
            return result;
        }
        if (!channel.isAdChannel()) {
            return result;
        }
        Category category = findCategoryOfChannel(channel);
        if (category == null) {
            return result;
        }
        result = !category.isGw();
        return result;
    }

    public boolean isVipChannel(Channel channel) {
        boolean result = false;
        if(channel == null) {
            return result;
        }
        result = channel.isVip();
        return result;
    }


    public boolean isCategoryNotEmpty(Category category) {
        return category != null && getCategoryCount(category) > 0;
    }

    /**
     * Matching uses Channel.equals, and categories are scanned in order, so a channel listed in
     * several categories maps to the first one.
     */
    public Category findCategoryOfChannel(Channel channel) {
        Category category = null;
        if (channel == null) {
            return category;
        }
        List<Category> allCategories = getCategories();
        if (allCategories == null || allCategories.isEmpty()) {
            return category;
        }
        for (Category left : allCategories) {
            if (left == null) {
                continue;
            }
            List<Channel> channels = getChannelsOf(left);
            if (StringUtils.isEmptyList(channels)) {
                continue;
            }
            for (Channel leftChannel : channels) {
                if (leftChannel == null) {
                    continue;
                }
                if (channel.equals(leftChannel)) {
                    return left;
                }
            }
        }
        return category;
    }

    private void bindRefreshObserver(IDataSource source) {
        // Removing all observers first keeps repeated binds from registering the same observer
        // twice on one source.
        source.removeAllDataObserver();
        source.registerDataObserver(this.refreshObserver);
    }

    /**
     * The three manager observers are registered before officialObserver.
     */
    private void bindAllObservers(IDataSource source) {
        source.removeAllDataObserver();
        source.registerDataObserver(FrequentChannelManager.getInstance().getDataObserver());
        source.registerDataObserver(FavoriteManager.getInstance().getDataObserver());
        source.registerDataObserver(AppointmentManager.getInstance(context).getDataObserver());
        source.registerDataObserver(this.officialObserver);
    }

    public void setFirstPlayEnabled(boolean enabled) {
        this.firstPlayEnabled = enabled;
    }

    /**
     * Runs only when first play is enabled, the feature flag is set and channels exist; any
     * exception while resolving or playing is ignored.
     */
    public void loadFirstPlayChannel() {
        Logger.debug("LiveChannelManager", "loadFirstPlayChannelInfo:" + hasChannels());
        if (!firstPlayEnabled || !FeatureFlags.getEnabledFlag() ||
                !hasChannels()) {
            return;
        }
        try {
            Channel channel = LiveController.resolveStartChannel(context);
            if (channel == null) {
                return;
            }
            // Skipping a channel with the same id as the last one played stops each data refresh
            // from restarting the same channel.
            if (TextUtils.isEmpty(lastFirstPlayId) || !lastFirstPlayId.equals(channel.getId())) {
                playStartChannel(channel);
            }
        } catch (Exception e) {}
    }

    private void playStartChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        PluginManager.loadChannel(channel.getId());
        // Recorded after loadChannel, so a call that throws leaves the previous id in place.
        lastFirstPlayId = channel.getId();
    }
}
