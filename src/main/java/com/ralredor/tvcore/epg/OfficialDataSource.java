/*
 * Keeps the official channel catalogue as a list of categories plus channels keyed by id. The
 * catalogue is fetched as a protobuf response over the network, saved to a private file, and
 * rebuilt from that file or a bundled asset when a fetch fails. setChannelData turns the server's
 * channel groups into categories, drops null and time-gated VIP channels, and sets filtered
 * categories aside by position. It replaces the shared state only when at least one category kept
 * channels. checkAdChannel, updateLocalOfficialCategory, updateUserDefineCategory and
 * updateFilterOfficialCategory then edit that state in place, and data, fail and finish observers
 * hear each outcome.
 */
package com.ralredor.tvcore.epg;

import okhttp3.Call;
import okhttp3.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.ralredor.appengine.io.IoUtils;
import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.config.GlobalSwitchConfig;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.ugc.CustomChannelPrefs;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.util.PartnerUtils;
import com.ralredor.tvcore.util.ServerTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements IDataSource over the official server catalogue; instances share only the static HD
 * flag.
 */
public class OfficialDataSource implements IDataSource {
    private static final String TAG = "OfficialDataSource";
    private Context mContext;
    /**
     * Static, so one value is shared by every instance; this class only stores and returns it
     * through the two accessors below.
     */
    private static boolean sRefreshPlayHd;

    /**
     * Volatile because updateUserDefineCategory may swap in a new list object; it starts as a
     * CopyOnWriteArrayList so loops elsewhere iterate a snapshot while it changes.
     */
    private volatile List<Category> mCategoryList;
    /**
     * Filled with group ids by setChannelData and read with Category.getId(); also the lock object
     * for every rebuild of its contents.
     */
    private Map<Integer, List<Channel>> mChannelMap;
    /**
     * Categories held back by ChannelFilter, keyed by their position among the kept server groups,
     * so they can later be slotted back at that position.
     */
    private Map<Integer, Category> mFilterIndexCategoryMap;
    private List<DataObserver> mObserverList;
    private List<FinishObserver> mFinishObserverList;
    private ChannelLoader mChannelLoader;
    private static final String CACHE_FILE_NAME = "channels.data";
    /**
     * Set to true only when the file cache could not be used and the bundled asset was loaded
     * instead.
     */
    private boolean mIsReadFromAsset = false;

    private List<FailObserver> mFailObserverList;
    /**
     * The local category and its position among kept groups are remembered so it can be removed
     * from and reinserted into the list; the index stays -1 until one is seen.
     */
    private Category mLocalCategory = null;
    /**
     * Holds the last user-defined category taken out of the list, so it can be appended again when
     * the switch allows it.
     */
    private Category mRemovedCustomCategory;
    private int mLocalIndex = -1;

    public static void setRefreshPlayHd(boolean playHd){
        sRefreshPlayHd = playHd;
    }

    public static boolean isRefreshPlayHd() {
        return sRefreshPlayHd;
    }


    /**
     * Fail and finish observer lists stay null until the first registration creates them.
     */
    public OfficialDataSource(Context ctx) {
        mContext = ctx;
        mCategoryList = new CopyOnWriteArrayList<>();
        mChannelMap = new LinkedHashMap<>();
        mFilterIndexCategoryMap = new HashMap<>();
        mObserverList = new LinkedList<>();
        mChannelLoader = new ChannelLoader();
    }

    public boolean haveFilterCategories() {
        return (mFilterIndexCategoryMap != null && mFilterIndexCategoryMap.size() > 0);
    }

    public void checkAdChannel() {
        checkAdChannel(true);
    }

    /**
     * Rebuilds the channel map only when ad filtering applies; otherwise the map is left as is.
     * Only ids of listed or held-back categories survive: with entries for ids 5 and 7 but only id
     * 5 listed and nothing held back, id 7 is dropped. setChannelData passes false because its
     * callers notify afterwards.
     */
    private void checkAdChannel(boolean isNotifyData) {
        if (mChannelMap == null || mChannelMap.isEmpty()) {
            return;
        }
        if (filterAdChannel()) {
            // Same lock as setChannelData's map swap, so the two rebuilds do not interleave.
            synchronized (mChannelMap) {
                Map<Integer, List<Channel>> updateChannelCacheMap = new LinkedHashMap<>();
                for (Category aCategory : mCategoryList) {
                    if (aCategory != null) {
                        updateChannelCacheMap.put(aCategory.getId(), filterAdChannel(aCategory));
                    }
                }
                Set<Integer> filterCategoryCacheSet = mFilterIndexCategoryMap.keySet();
                for (int index : filterCategoryCacheSet) {
                    Category aCategory = mFilterIndexCategoryMap.get(index);
                    if (aCategory != null) {
                        updateChannelCacheMap.put(aCategory.getId(), filterAdChannel(aCategory));
                    }
                }
                // Clears and refills rather than assigning a new map, so the object used as the
                // lock stays the same.
                mChannelMap.clear();
                mChannelMap.putAll(updateChannelCacheMap);
                if (isNotifyData) {
                    notifyChange(2);
                }
            }
        }
    }

    /**
     * 过滤广告
     */
    private boolean filterAdChannel() {
        // Ads are hidden for a logged-in user with equity, or on any device PartnerUtils treats as
        // special.
        return (LoginManager.getInstance().isLoggingIn() && LoginManager.getInstance().isEquity()) || PartnerUtils.isSpecialDevice(mContext);
    }

    /**
     * Categories with isGw keep their stored list unchanged (the same list object). Any other
     * category gets a fresh list without null or ad channels, and an empty list, never null, when
     * nothing is stored for it.
     */
    private List<Channel> filterAdChannel(Category category) {
        List<Channel> list;
        if (category.isGw()) {
            list = mChannelMap.get(category.getId());
        } else {
            List<Channel> originChannelList = mChannelMap.get(category.getId());
            list = new ArrayList<>();
            if (originChannelList != null && !originChannelList.isEmpty()) {
                for (Channel aChannel : originChannelList) {
                    if (aChannel != null && !aChannel.isAdChannel()) {
                        list.add(aChannel);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Does nothing on an empty list. When the switch allows it, the removed user-defined category
     * is appended at the end if not already present. Otherwise every user-defined category is
     * removed and the last one removed is remembered.
     */
    public void updateUserDefineCategory() {
        if (null != mCategoryList && mCategoryList.size() > 0) {
            GlobalSwitchConfig globalSwitchConfig = GlobalSwitchConfig.getInstance(mContext);
            if (globalSwitchConfig.isOldShowTypeOne() ||
                    (globalSwitchConfig.isOldShowTypeAny() && CustomChannelPrefs.getInstance(mContext).hasCustomChannel())) {
                if (mRemovedCustomCategory != null) {
                    if (null != mCategoryList) {
                        if (!mCategoryList.contains(mRemovedCustomCategory))
                            mCategoryList.add(mRemovedCustomCategory);
                    }
                }
            } else {
                // A copy-on-write list iterates a snapshot, so removing inside the loop below
                // cannot throw ConcurrentModificationException.
                if (!(mCategoryList instanceof CopyOnWriteArrayList)) {
                    CopyOnWriteArrayList<Category> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
                    copyOnWriteArrayList.addAll(mCategoryList);
                    mCategoryList = copyOnWriteArrayList;
                }
                synchronized (mCategoryList) {
                    for (Category category : mCategoryList) {
                        if (null != category && "tvlive_userdefined_identifier".equals(category.getType())) {
                            mRemovedCustomCategory = category;
                            mCategoryList.remove(category);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts the local category when importing and it is absent, or removes it when not importing
     * and it is present; returns true only when such a change was due.
     */
    public boolean updateLocalOfficialCategory(boolean isImport) {
        boolean haveChanged = false;
        if (mLocalCategory != null && mCategoryList != null && mCategoryList.size() > 0) {
            boolean haveLocalCategory = haveLocalCategory();
            // Equivalent to haveLocalCategory != isImport, meaning the list is not yet in the
            // wanted state.
            if (!(haveLocalCategory && isImport) && !(!haveLocalCategory && !isImport)) {
                // Target position is mLocalIndex, plus one for each favorite or frequent category
                // in the first two slots, minus one for each held-back index before it. Example:
                // mLocalIndex 4, favorite then frequent first, held-back indices {1, 6}: 4 + 2 - 1
                // = 5.
                int addIndex = 0;
                Category category = null;
                if (mCategoryList.size() > 0) {
                    category = mCategoryList.get(0);
                }
                if (null != category && (category.isFavoriteCategory() || category.isFrequentCategory())) {
                    addIndex += 1;
                }
                if (mCategoryList.size() > 1) {
                    category = mCategoryList.get(1);
                }
                if (null != category && (category.isFavoriteCategory() || category.isFrequentCategory())) {
                    addIndex += 1;
                }
                if (null != mFilterIndexCategoryMap && mFilterIndexCategoryMap.size() > 0) {
                    Set<Integer> filterIndexSet = mFilterIndexCategoryMap.keySet();
                    for (int filterIndex : filterIndexSet) {
                        if (mLocalIndex > filterIndex) {
                            addIndex -= 1;
                        }
                    }
                }
                if (isImport) {
                    if (!haveLocalCategory()) {
                        mCategoryList.add(mLocalIndex + addIndex, mLocalCategory);

                    }
                } else {
                    if (haveLocalCategory()) {
                        mCategoryList.remove(mLocalIndex + addIndex);
                    }
                }
                haveChanged = true;
            }
        }
        return haveChanged;
    }

    /**
     * Runs only when an import file exists and categories were held back. The offset for leading
     * favorite or frequent categories is counted now from a snapshot, while the merge runs later
     * on the main thread.
     */
    public void updateFilterOfficialCategory() {
        if (!haveImportChannel()) return;
        if (haveFilterCategories() && mCategoryList != null) {
            final List<Category> allCategoryList = new ArrayList<>();
            allCategoryList.addAll(mCategoryList);
            int addIndex = 0;
            Category category = null;
            if (allCategoryList.size() > 0) {
                category = allCategoryList.get(0);
            }
            if (null != category && (category.isFavoriteCategory() || category.isFrequentCategory())) {
                addIndex += 1;
            }
            if (allCategoryList.size() > 1) {
                category = allCategoryList.get(1);
            }
            if (null != category && (category.isFavoriteCategory() || category.isFrequentCategory())) {
                addIndex += 1;
            }
            final int fixAddIndex = addIndex;
            MainHandler mainHandler = new MainHandler();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Each held-back category that has channels and is not listed is inserted at
                    // its index plus the offset, one lower when the local category is absent and
                    // came earlier. Example: index 3, offset 1, local absent at 2: position 3.
                    Set<Integer> filterIndexSet = mFilterIndexCategoryMap.keySet();
                    for (int filterIndex : filterIndexSet) {
                        Category filterCategory = mFilterIndexCategoryMap.get(filterIndex);
                        if (filterCategory != null) {
                            List<Channel> temporaryChannel = getChannelList(filterCategory);
                            if (temporaryChannel != null && temporaryChannel.size() > 0) {
                                if (!mCategoryList.contains(filterCategory)) {
                                    int fixLocalIndex = 0;
                                    if (!haveLocalCategory() && mLocalIndex >= 0 && filterIndex > mLocalIndex) {
                                        fixLocalIndex = -1;
                                    }
                                    allCategoryList.add(filterIndex + fixAddIndex + fixLocalIndex, mFilterIndexCategoryMap.get(filterIndex));
                                }
                            }
                        }
                    }
                    // Emptying the filter map means a second call finds nothing to merge until the
                    // next successful load; the list is then replaced as a whole and observers get
                    // type 2.
                    mFilterIndexCategoryMap.clear();
                    mCategoryList.clear();
                    mCategoryList.addAll(allCategoryList);
                    notifyChange(2);
                }
            });
        }
    }

    @Override
    public List<Category> getCategoryList() {
        // Returns the live list, not a copy, so callers see later edits.
        return mCategoryList;
    }

    @Override
    public List<Channel> getChannelList(Category category) {
        // Returns null for a category with no stored channels; a null category throws
        // NullPointerException.
        return mChannelMap.get(category.getId());
    }

    @Override
    public List<Channel> getAllChannelList() {
        // Concatenates channels in category order; favorite, local and other categories without a
        // stored entry add nothing, so an empty catalogue yields an empty list.
        List<Channel> datalist = null;

        if (mCategoryList != null) {
            datalist = new ArrayList<>();
            for (Category each : mCategoryList) {
                List<Channel> sublist = getChannelList(each);
                if (sublist != null && sublist.size() > 0) {
                    datalist.addAll(sublist);
                }
            }
        }

        return datalist;
    }

    @Override
    public void registerDataObserver(DataObserver observer) {
        // No duplicate check: an observer registered twice is notified twice.
        mObserverList.add(observer);
    }

    @Override
    public void unregisterDataObserver(DataObserver observer) {
        mObserverList.remove(observer);
    }

    @Override
    public void registerFailObserver(FailObserver observer) {
        if (mFailObserverList == null) {
            mFailObserverList = new ArrayList<>();
        }
        mFailObserverList.add(observer);
    }

    @Override
    public void unregisterFailObserver(FailObserver observer) {
        if (mFailObserverList != null) {
            mFailObserverList.remove(observer);
        }
    }

    @Override
    public void registerFinishObserver(FinishObserver observer) {
        if (mFinishObserverList == null) {
            mFinishObserverList = new ArrayList<>();
        }
        mFinishObserverList.add(observer);
    }

    @Override
    public void unregisterFinishObserver(FinishObserver observer) {
        if (mFinishObserverList != null) {
            mFinishObserverList.remove(observer);
        }
    }

    @Override
    public void load() {
        // Uses the non-console path, so a failed fetch falls back to the file cache or the asset.
        loadOfficialChannel();
    }

    /**
     * Separate fetch that reports only by toast: it neither saves the file cache nor calls fail or
     * finish observers, but a successful parse still replaces the data and notifies with 1 and 2.
     */
    public void consoleRefresh() {
        mChannelLoader.loadFromNetwork(new HttpHelper.SafeCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MainHandler mainHandler = new MainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponseSafely(Call call, Response response) throws IOException {
                String errorMsg = null;
                // networkResponse is non-null only when the network was reached; its 304 means the
                // server confirmed OkHttp's cached copy. A reply served purely from cache has no
                // network response, matches neither branch, and shows the generic text.
                if (response.isSuccessful() && response.networkResponse() != null && response.networkResponse().code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    errorMsg = "已经是最新频道列表!!!";
                } else if (response.isSuccessful() && response.networkResponse() != null && response.networkResponse().code() != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    try {
                        // JSON and IO exceptions, protobuf parse errors included, are caught here.
                        // With no success or error message, the toast shows the generic text.
                        ChannelGroupOuterClass.Response respData = ChannelGroupOuterClass.Response.parseFrom(response.body().bytes());
                        if (respData != null && respData.getErrCode() == 0 && respData.getDataList() != null) {
                            // When setChannelData finds no usable category, errorMsg stays null
                            // and the generic text is shown.
                            if (setChannelData(respData.getDataList())) {
                                notifyChange(1);
                                notifyChange(2);
                                errorMsg = "刷新频道列表成功!!!";
                            }
                        }
                    } catch (JSONException | IOException e) {
                        errorMsg = "发生异常:" + e.getMessage();
                    }
                }
                final String errorTemp = errorMsg == null ? "未知错误!!!" : errorMsg;
                MainHandler mainHandler = new MainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, errorTemp, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void loadOfficialChannel() {
        syncFromServer(false);
    }

    /**
     * An import file on disk stops categories from being held back and allows the held-back merge.
     */
    private boolean haveImportChannel() {
        return CustomChannelManager.getInstance(mContext).hasCustomChannelFile();
    }

    /**
     * Linear scan of the live list for the local category type.
     */
    public boolean haveLocalCategory() {
        boolean cancel = false;
        List<Category> categoryList = getCategoryList();
        for (Category aCategory : categoryList) {
            if (null != aCategory && "tvlive_setting_local_channel_identifier".equals(aCategory.getType())) {
                cancel = true;
                break;
            }
        }
        return cancel;
    }

    /**
     * Returns true only when at least one ordinary category with channels was listed; held-back
     * categories do not count. On false the list, map and filter map keep their old contents,
     * although mLocalIndex and mLocalCategory may already have changed.
     */
    private boolean setChannelData(List<ChannelGroupOuterClass.ChannelGroup> datalist) {
        boolean isSuccess = false;
        if (datalist != null && datalist.size() > 0) {
            List<Category> categoryList = new ArrayList<>();
            // slot for the favorite category
            categoryList.add(null);
            Map<Integer, List<Channel>> channels = new LinkedHashMap<>();
            Map<Integer, Category> filterCategory = new HashMap<>();
            // removeIndex counts null and dropped groups, so indexOf(group) - removeIndex is a
            // position among kept groups. Example: [null, local B, filtered C, plain D] gives B
            // index 0, C key 1, and the list [favorite, B, D].
            int removeIndex = 0;
            for (ChannelGroupOuterClass.ChannelGroup group : datalist) {
                if (group == null) {
                    removeIndex = removeIndex + 1;
                    continue;
                }

                Category category = Category.getCategoryFromChannelGroup(group);
                // Local, user-defined and recommendation categories carry no channel list; they
                // are listed unless filtered, and a filtered one counts as neither kept nor
                // removed.
                if ("tvlive_setting_local_channel_identifier".equals(category.getType())
                        && !ChannelFilter.isFiltered(mContext, category)) {
                    mLocalIndex = datalist.indexOf(group) - removeIndex;
                    mLocalCategory = category;
                    categoryList.add(category);
                    continue;
                }
                if ("tvlive_userdefined_identifier".equals(category.getType())
                        && !ChannelFilter.isFiltered(mContext, category)) {
                    categoryList.add(category);
                    continue;
                }
                if ("rebotuijian".equals(category.getType())
                        && !ChannelFilter.isFiltered(mContext, category)) {
                    categoryList.add(category);
                    continue;
                }
                List<Channel> channelList = copyChannels(group.getChannelsList());

                if (null != channelList && !channelList.isEmpty()) {
                    Iterator<Channel> iterator = channelList.iterator();
                    while (iterator.hasNext()) {
                        Channel aChannel = iterator.next();
                        if (aChannel == null) {
                            iterator.remove();
                            continue;
                        }
                        boolean isVip = aChannel.isVip() || category.isVip();
                        if (!isVip) {
                            continue;
                        }
                        long serverTime = ServerTime.getServerTime();
                        long lastLoginTime = LoginManager.getInstance().getLastLoginTime();
                        // Only VIP channels are gated. One with a delay is dropped if the user
                        // never logged in (time below zero) or logged in too recently: a 3-day
                        // delay is 259,200,000 ms, so a login one day ago removes it.
                        if (aChannel.getDelayDay() > 0 && (lastLoginTime < 0 || ((serverTime - lastLoginTime) < aChannel.getDelayDay() * 24 * 3600 * 1000))) {
                            iterator.remove();
                        }
                    }
                }
                if (null != channelList && !channelList.isEmpty()) {
                    // Filtered categories are held back only without an import file; their
                    // channels are still stored so the held-back merge can tell they are not
                    // empty.
                    if (ChannelFilter.isFiltered(mContext, category) && !haveImportChannel()) {
                        filterCategory.put(datalist.indexOf(group) - removeIndex, category);
                    } else {
                        isSuccess = true;
                        categoryList.add(category);
                    }
                    channels.put(group.getId(), channelList);
                    continue;
                }
                // A VIP category left with no channels is still listed when login is unavailable.
                if (!LoginManager.getInstance().hasLoginCapability() && category.isVip()
                        && !ChannelFilter.isFiltered(mContext, category)) {
                    categoryList.add(category);
                    continue;
                }
                // Anything that reaches here, such as a category whose channels were all removed,
                // is counted as removed for later indices.
                removeIndex = removeIndex + 1;
            }
            if (isSuccess) {
                synchronized (mChannelMap) {
                    mChannelMap.clear();
                    mChannelMap.putAll(channels);
                }
                // The held-back map is replaced only on success, so old positions survive a failed
                // parse.
                mFilterIndexCategoryMap.clear();
                mFilterIndexCategoryMap.putAll(filterCategory);
                // Fills the slot reserved at index 0 with a new favorite category carrying the
                // localized name.
                Category category = new Category();
                category.setName(mContext.getResources().getString(R.string.my_favorite));
                category.setType("tvlive_favorite");
                categoryList.set(0, category);
                mCategoryList.clear();
                mCategoryList.addAll(categoryList);
            }
            // Runs even when parsing failed, reapplying ad filtering to whatever map is current
            // without notifying.
            checkAdChannel(false);
        }
        return isSuccess;
    }

    /**
     * Wipes the OkHttp cache files once per app data. The flag is written even if deletion threw,
     * so a failed wipe is not retried here.
     */
    private static void clearDirtyCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("okhttp_prefs", Context.MODE_PRIVATE);
        if (preferences.getInt("http_cache_clear", 0) != 1) {
            try {
                forceClearDirtyCache(context);
            } catch (Exception e) {
            }

            preferences.edit().putInt("http_cache_clear", 1).apply();
        }
    }

    /**
     * Deletes only regular files directly inside the httpcache folder; subfolders and their
     * contents stay.
     */
    private static void forceClearDirtyCache(Context context) {
        File httpCache = context.getFileStreamPath("httpcache");
        if (httpCache.exists()) {
            File[] files = httpCache.listFiles();

            for (File file : files) {
                android.util.Log.d(TAG, "Delete cache file : " + file.getName());

                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public void refreshFromServer() {
        // The console path: a failure notifies fail observers instead of loading the cache or
        // asset.
        syncFromServer(true);
    }

    /**
     * Every failure path goes through handleError and is reported with the request URL.
     */
    private void syncFromServer(final boolean fromConsole) {
        try {
            clearDirtyCache(this.mContext);
        } catch (Exception e) {
        }
        mChannelLoader.loadFromNetwork(new HttpHelper.SafeCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.errorWithThrowable(TAG, "", e);
                OfficialDataReport.loadChannelResult(((e != null ? e.getMessage() : "") + ":" +
                        ChannelLoader.getUrl()), mContext);
                handleError(fromConsole);
            }

            @Override
            public void onResponseSafely(Call call, Response response) {
                if (response == null || !response.isSuccessful()) {
                    handleError(fromConsole);
                    // The report joins the network code, cache code and success flag, leaving a
                    // blank for any part that is absent.
                    OfficialDataReport.loadChannelResult(("server fail code : " + (null != response && response.networkResponse() != null ? (response.networkResponse())
                            .code() : "") + ":" + (null != response && response.cacheResponse() != null ? (response.cacheResponse()).code() : "") + ":" + (null != response && response.isSuccessful()) + ":" + ChannelLoader
                            .getUrl()), mContext);
                } else {
                    byte[] cache = null;
                    ChannelGroupOuterClass.Response respData;
                    try {
                        // The raw bytes are kept so exactly what parsed is written to the file
                        // cache.
                        cache = response.body().bytes();
                        respData = ChannelGroupOuterClass.Response.parseFrom(cache);
                    } catch (Exception e) {
                        OfficialDataReport.loadChannelResult(("parse fail:" + (e != null ? e.getMessage() : "") + ":" +
                                ChannelLoader.getUrl()), mContext);
                        // A parse failure deletes the HTTP cache files every time, not only once
                        // as clearDirtyCache does.
                        forceClearDirtyCache(mContext);
                        handleError(fromConsole);
                        return;
                    }

                    if (respData == null || respData.getErrCode() != 0 || respData.getDataList() == null) {
                        handleError(fromConsole);
                        OfficialDataReport.loadChannelResult(("data null:" + ":" + ChannelLoader.getUrl()),
                                mContext);
                    } else {
                        if (setChannelData(respData.getDataList())) {
                            // The file is written only after setChannelData accepts the data;
                            // observers then get 1 and 2, then finish.
                            saveCache(response.request().url().toString(), cache);
                            Logger.info(TAG, "load server success");
                            OfficialDataReport.loadChannelResult("success", mContext);
                            notifyChange(1);
                            notifyChange(2);
                            notifyFinish();
                        } else {
                            handleError(fromConsole);
                            OfficialDataReport.loadChannelResult((("set date fail:" + ":" + ChannelLoader.getUrl())), mContext);
                        }
                    }
                }
            }
        });
    }

    /**
     * A missing or unparsable file, or data that setChannelData rejects, ends in the asset
     * fallback. Observers get 1 and 2 whether or not either source worked.
     */
    private void loadCacheChannels() {
        boolean success = false;

        try {
            List<ChannelGroupOuterClass.ChannelGroup> datalist = ChannelGroupOuterClass.Response.parseFrom(this.getCache()).getDataList();
            success = setChannelData(datalist);
            Logger.info(TAG, "Load from cache :" + success);
        } catch (Exception e) {
        }

        if (!success) {
            mIsReadFromAsset = true;
            List<ChannelGroupOuterClass.ChannelGroup> datalist = mChannelLoader.loadFromAsset(mContext);
            Logger.info(TAG, "Load from assets");
            setChannelData(datalist);
        }

        notifyChange(1);
        notifyChange(2);
    }

    /**
     * Full loads send type 1 then 2; the ad recheck and held-back merge send only 2.
     */
    private void notifyChange(int datatype) {
        // One failing observer is logged and does not stop the rest. A copy is walked, because an
        // observer may rebind this source's observers (ChannelManager.applyPendingSource).
        for (DataObserver ob : new ArrayList<>(mObserverList)) {
            try {
                ob.onChange(datatype);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
            }
        }
    }

    /**
     * Runs after a successful sync and after every handled error, whichever path it took.
     */
    private void notifyFinish() {
        if (mFinishObserverList == null || mFinishObserverList.isEmpty()) {
            return;
        }

        for (FinishObserver ob : mFinishObserverList) {
            if (ob != null) {
                try {
                    ob.onFinish();
                } catch (Exception ex) {
                    Logger.errorWithThrowable(TAG, "", ex);
                }
            }
        }
    }

    /**
     * Console refreshes tell fail observers with types 1 and 2. Otherwise a toast is posted to the
     * main thread and the cache or asset loads at once on the calling thread, which also sends
     * change notices. Finish observers are told in both cases.
     */
    private void handleError(final boolean fromConsole) {
        if (fromConsole) {
            notifyFail(1);
            notifyFail(2);
        } else {
            MainHandler mainHandler = new MainHandler();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "数据更新失败，请检测网络后退出重进", Toast.LENGTH_LONG).show();
                }
            });
            loadCacheChannels();

        }
        notifyFinish();
    }

    private void notifyFail(int dataType) {
        if (mFailObserverList != null) {
            for (FailObserver observer : mFailObserverList) {
                if (observer != null) {
                    try {
                        observer.onLoadFail(dataType);
                    } catch (Exception ex) {
                        Logger.errorWithThrowable(TAG, "", ex);
                    }
                }
            }
        }
    }

    /**
     * Reads the whole file in 4 KB chunks; returns null if it is missing or a read fails.
     */
    private byte[] getCache() {
        byte[] data = null;
        File file = new File(getCachePath());

        if (file.exists()) {
            FileInputStream isFile = null;
            ByteArrayOutputStream os = null;
            try {
                isFile = new FileInputStream(file);
                os = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = isFile.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    os.write(buffer, 0, len);
                }
                data = os.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(isFile);
                IoUtils.closeQuietly(os);
            }
        }

        return data;
    }

    /**
     * Records the URL with ApiConfig first, then overwrites the file; any exception ends the save
     * silently, with the stream still closed in finally.
     */
    private void saveCache(String url, byte[] data) {
        ApiConfig.getInstance().cacheChannelsUrl(url);
        FileOutputStream fos = null;
        try {
            File file = new File(getCachePath());
            Logger.debug(TAG, "Cache file path : " + file.getAbsolutePath());
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (Exception ignore) {
                }
            }

            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Path in the app's private files folder, used by both the cache read and the cache write.
     */
    private String getCachePath() {
        return mContext.getFilesDir().toString() + File.separator + CACHE_FILE_NAME;
    }

    /**
     * Returns null, not an empty list, for a null or empty source, and skips null entries;
     * setChannelData treats null and empty the same.
     */
    private List<Channel> copyChannels(List<ChannelGroupOuterClass.Channel> src) {
        List<Channel> dst = null;
        if (src != null && src.size() > 0) {
            dst = new ArrayList<>();
            for (ChannelGroupOuterClass.Channel each : src) {
                if (each != null) {
                    Channel temp = Channel.getChannelFromChannel(each);
                    dst.add(temp);
                }
            }
        }
        return dst;
    }

    /**
     * Matches tags split on commas exactly and case-sensitively with no trimming, so "news,
     * adChannel" does not match because of the space.
     */
    private boolean isAdChannel(String strTags) {
        boolean isAdChannel = false;
        if (!TextUtils.isEmpty(strTags)) {
            String[] tags = strTags.split(",");
            if (null != tags && tags.length > 0) {
                for (String tag : tags) {
                    if ("adChannel".equals(tag)) {
                        isAdChannel = true;
                        break;
                    }
                }

            }
        }
        return isAdChannel;
    }

    @Override
    public void removeAllDataObserver() {
        if (mObserverList != null) {
            mObserverList.clear();
        }
    }

    @Override
    public void removeAllFailObserver() {
        if (mFailObserverList != null) {
            mFailObserverList.clear();
        }
    }

    /**
     * Bound to the main looper, so the toasts and the held-back merge run on the UI thread
     * whatever thread posts them.
     */
    class MainHandler extends Handler {
        MainHandler() {
            super(Looper.getMainLooper());
        }
    }


}
