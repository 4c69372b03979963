/*
 * Keeps the current set of showable exit ads and chooses which one to display next, backed by a
 * preferences store named END_AD. Per-ad show counts, daily open counts and last open times are
 * stored under keys built from the ad. A set of finished jump ids is loaded at construction and
 * rewritten when an ad completes. Collection ads are handed to an ExitRecommendManager, whose
 * filter drops ads that isFinished reports as done. recordChange and recordOpen update the counts
 * that findNextAd, shouldShow and isFinished read back, which rotates ads and retires completed
 * ones.
 */
package com.ralredor.tvcore.ad.exit;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.ad.model.ExitRecommend;
import com.ralredor.tvcore.config.CloudConfig;
import com.ralredor.tvcore.config.DeviceInfoConfig;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.DateUtils;
import com.ralredor.tvcore.util.FlagChecker;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.tvcore.util.SystemInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 加载所有广告数据
 * 并随时提供合适的广告
 */
public class ExitAdRepository {

    private Context context;
    private List<ExitRecommend> adList;
    private ExitRecommendManager adFilter;
    private PrefsHelper spStore;
    /**
     * Jump ids of completed ads. It is read once from the finish_business preference and written
     * back on each new entry.
     */
    private Set<String> finishedJumpIds;
    /**
     * Background URLs whose preload succeeded; null until the first one is added.
     */
    private Set<String> shownImageUrls;
    /**
     * The ad returned by the last getNextAd. findNextAd picks a different ad over this one when it
     * can.
     */
    private ExitRecommend lastAd;

    public ExitAdRepository(Context context) {
        this.context = context;
        adFilter = new ExitRecommendManager(new ExitAdFilter() {
            @Override
            public boolean isFilteredOut(ExitRecommend recommend) {
                return isFinished(recommend);
            }
        });
        spStore = new PrefsHelper(context, getSpName());
        //取出已经完成的广告的集合
        finishedJumpIds = spStore.getStringSet("finish_business");
        //异步清理已经弃用的sp数据
        clearOldCacheAsync();
    }

    private void clearOldCacheAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null || spStore == null) {
                    return;
                }
                // Old preference files are cleared only when delete_old_cache is stored as true;
                // otherwise the thread does nothing.
                if (spStore.getBoolean("delete_old_cache", false)) {
                    context.getSharedPreferences("DOWNLOAD_END_AD", Context.MODE_PRIVATE).edit().clear().commit();
                    context.getSharedPreferences("END_AD_BOOT", Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }).start();
    }

    public void clearAds() {
        adList = null;
    }

    /**
     * 加载广告：非组合广告全部保留，组合广告只保留第一条有图片列表的，
     * 所有组合广告交给过滤器
     */
    public void loadAds(List<ExitRecommend> exitAds) {
        adList = new ArrayList<>();
        List<ExitRecommend> allCollections = new ArrayList<>();
        boolean hasCollection = false;

        // Example: for [single without picture, single S, collection C1 with pictures, collection
        // C2 with pictures], adList becomes [S, C1] and the filter gets [C1, C2].
        for (ExitRecommend ex : exitAds) {
            if (ex == null) {
                continue;
            }
            //跳过没有图片的single广告
            if (ex.isSingle() && TextUtils.isEmpty(ex.getBgPicUrl())) {
                continue;
            }
            if (ex.isCollection()) {
                allCollections.add(ex);
                if (ex.getBgPicUrlList() != null && !ex.getBgPicUrlList().isEmpty()
                        && !hasCollection) {
                    hasCollection = true;
                    adList.add(ex);
                }
            } else {
                adList.add(ex);
            }
        }
        //设置collection中的子广告信息
        adFilter.setData(allCollections);

    }

    /**
     * 取出下一条要显示的广告
     */
    public ExitRecommend getNextAd() {
        // When nothing is eligible, all show counts are reset and one more search is made. Ads
        // excluded only by an exhausted change window can then come back.
        lastAd = findNextAd();
        if (lastAd == null) {
            //清除所有的显示次数记录
            clearShowTimes();
            lastAd = findNextAd();
        }
        return lastAd;
    }

    /**
     * 按优先级选出广告：已安装应用的single广告优先，
     * 其次是第一条与上次不同的广告，最后才是上次显示的广告
     */
    private ExitRecommend findNextAd() {
        // Priority is: the first eligible single whose jump app is installed, then the first
        // eligible ad other than lastAd, then lastAd itself if it was still eligible. For example,
        // with singles A and B eligible, no apps installed and lastAd A, the result is B; with
        // only A eligible, it is A again.
        if (adList == null || adList.size() <= 0) {
            return null;
        }
        boolean lastAdAllowed = false;
        ExitRecommend validAd = null;
        ExitRecommend installedSingle = null;
        for (ExitRecommend ad : adList) {
            //文件本身信息无误
            if (ad == null || !ad.isValid()) {
                continue;
            }
            //设备标识过滤
            if (!FlagChecker.isAllowed(context,ad.getDeviceMask(),true)) {
                continue;
            }
            //登录类广告过滤
            if (ad.isLoginAd() && LoginManager.getInstance().hasLoginCapability()) {
                continue;
            }
            //新用户广告过滤
            if (ad.isNewUserAd() && !DeviceInfoConfig.getInstance(context).isDeviceIdentity()) {
                continue;
            }


            //组合广告，处于换一换次数范围内
            if (ad.isCollection() &&
                    (SystemInfo.getInstance(context).isMobileAd() || isInChangeWindow(ad))) {
                if (adFilter.hasData() && validAd == null) {
                    if (ad != lastAd) {
                        validAd = ad;
                    } else {
                        lastAdAllowed = true;
                    }
                }
                continue;
            }

            //已经加载过图片的single广告
            if (!ad.isSingle() || shownImageUrls == null || !shownImageUrls.contains(ad.getBgPicUrl())) {
                continue;
            }

            if (!shouldShow(ad)) {
                continue;
            }

            //已安装了跳转应用的广告优先
            if (AppManager.isAppInstalled(context, ad.getJumpApkName())) {
                // Only the first installed match is kept; later ones are ignored.
                if (installedSingle == null) {
                    installedSingle = ad;
                }
            }
            else if (validAd == null) {
                //记录当前广告
                if (ad != lastAd) {
                    validAd = ad;
                    //如果当前广告就是上次显示的广告
                } else {
                    lastAdAllowed = true;
                }
            }
        }
        ExitRecommend target = null;
        if (installedSingle != null) {
            target = installedSingle;
        } else if (validAd != null) {
            target = validAd;
        } else if (lastAdAllowed) {
            target = lastAd;
        }
        return target;
    }

    public List<CollectionExitView.CollectionItem> getCollectionItems() {
        return adFilter == null ? null : adFilter.buildItems(context);
    }

    /**
     * An ad must be valid for this build. A mobile ad build then accepts it outright; otherwise it
     * must be unfinished and either have its app installed or still be inside its change window.
     */
    public boolean shouldShow(ExitRecommend ad) {
        //基本信息无误
        if (!isInvalid(ad)) {
            if (SystemInfo.getInstance(context).isMobileAd()) {
                return true;
            }
            //未完成，并且已安装或者还在换一换次数范围内
            boolean isAppInstalled = AppManager.isAppInstalled(context, ad.getJumpApkName());
            if (!isFinished(ad) && (isAppInstalled || isInChangeWindow(ad))) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoadable(ExitRecommend ad) {
        return  (!isInvalid(ad)) && (!isFinished(ad));
    }

    public void addShownImage(ExitRecommend ad) {
        if (shownImageUrls == null) {
            shownImageUrls = new CopyOnWriteArraySet<>();
        }
        shownImageUrls.add(ad.getBgPicUrl());
    }

    /**
     * 记录一次打开，每天只记录一次，
     * 打开次数达到要求后标记这条广告已经完成
     */
    public void recordOpen(ExitRecommend ex) {
        if (spStore == null || ex == null) {
            return;
        }
        int num;
        // Only the first open of a day is counted. For example, with needOpenTimes 3, the open on
        // the third distinct day raises the count to 3 and the ad is marked finished.
        if (!isOpenedToday(ex)) {
            //更新已经启动次数
            num = spStore.getInt(bootTimesKey(ex), 0);
            spStore.putInt(bootTimesKey(ex), num + 1);
            //更新启动时间
            spStore.putLong(bootDateKey(ex), (SystemInfo.isDebugMode() ?
                    System.currentTimeMillis() : ServerTime.getServerTime()));

            //判断到达最大次数
            if (num + 1 >= ex.getNeedOpenTimes()) {
                //记录这条广告已经完成了
                markFinished(ex);
                //刷新广告列表
                refreshAds();
                //同步过滤器中的广告
                adFilter.removeInvalid();
            }
        }
    }

    private void markFinished(ExitRecommend ex) {
        if (finishedJumpIds == null) {
            finishedJumpIds = new HashSet<>();
        }
        // The set is written back only when the jump id is new.
        if (!finishedJumpIds.contains(ex.getJumpId())) {
            finishedJumpIds.add(ex.getJumpId());
            spStore.putStringSet("finish_business", finishedJumpIds);
        }
    }

    /**
     * 记录一次显示，显示次数达到换一换次数时刷新广告列表
     */
    public void recordChange(ExitRecommend ad) {
        if (spStore == null || ad == null) {
            return;
        }
        //更新显示次数
        int num = spStore.getInt(showTimesKey(ad), 0);
        spStore.putInt(showTimesKey(ad), num + 1);

        //当显示次数达到换一换次数时判断是否有下一个
        if (num + 1 >= ad.getChangeDay()) {
            refreshAds();
        }
    }

    /**
     * 刷新广告列表
     * 没有可显示的广告时清除显示次数记录
     */
    public void refreshAds() {
        // The picked ad itself is discarded; the call only detects that nothing is eligible, in
        // which case show counts are cleared.
        ExitRecommend next = findNextAd();
        if (next == null) {
            clearShowTimes();
        }
    }

    private void clearShowTimes() {
        // Only keys with the show_times_ prefix are removed; open counts, open dates and finished
        // ids remain.
        Set<String> keys = spStore.getAllKeys();
        for (String key : keys) {
            if (!TextUtils.isEmpty(key) && key.startsWith("show_times_")) {
                spStore.removeKey(key);
            }
        }
    }

    private boolean isInChangeWindow(ExitRecommend ex) {
        return (ex != null && spStore != null &&
                spStore.getInt(showTimesKey(ex), 0) < ex.getChangeDay());
    }

    public boolean hasOpenQuota(ExitRecommend ex) {
        // With no stored record for the ad, this is false even when the open count is zero.
        return (hasRecord(ex) &&
                spStore.getInt(bootTimesKey(ex), 0) < ex.getNeedOpenTimes());
    }

    /**
     * 今天已经被打开过
     */
    public boolean isOpenedToday(ExitRecommend ex) {
        long time = getLastBootDate(ex);
        if (time == 0) {
            return false;
        } else {
            // With a stored time, DateUtils.isAfterToday decides whether it falls on today.
            return DateUtils.isAfterToday(time);
        }
    }

    private long getLastBootDate(ExitRecommend ex) {
        return spStore != null ? spStore.getLong(bootDateKey(ex), 0L) : 0L;
    }

    private String showTimesKey(ExitRecommend ad) {
        // Show counts are keyed by the ad's hashCode, while open data is keyed by jump id. Ads
        // sharing a jump id therefore share open counts but not show counts.
        return "show_times_" + (ad == null ? "" : ad.hashCode());
    }

    private String bootDateKey(ExitRecommend ad) {
        return "boot_date_" + (ad == null ? "" : ad.getJumpId());
    }

    private String bootTimesKey(ExitRecommend ad) {
        return "boot_times_" + (ad == null ? "" : ad.getJumpId());
    }

    public static String getSpName() {
        return "END_AD";
    }

    /**
     * 广告已经完成了
     */
    public boolean isFinished(ExitRecommend ad) {
        // In a mobile ad build, nothing is ever finished.
        if (spStore == null || SystemInfo.getInstance(context).isMobileAd()) {
            return false;
        }
        //已经标记为完成的
        boolean isAppInstalled = AppManager.isAppInstalled(context, ad.getJumpApkName());
        // An installed app with no stored record has no open quota, so it counts as finished too.
        return ((finishedJumpIds != null && finishedJumpIds.contains(ad.getJumpId())) ||
                //安装了但是打开次数已经用完
                (isAppInstalled && !hasOpenQuota(ad)));
    }

    private boolean isInvalid(ExitRecommend ad) {
        // In a market build, any ad with a jump package URL is treated as invalid.
        return ad == null || (CloudConfig.getInstance().isAdMarket()  //市场版不显示跳转安装的广告
                && !TextUtils.isEmpty(ad.getJumpApkUrl()));
    }

    private boolean hasRecord(ExitRecommend ad) {
        return (ad != null && spStore != null &&
                (spStore.contains(showTimesKey(ad)) ||
                        spStore.contains(bootDateKey(ad)) ||
                        spStore.contains(bootTimesKey(ad))));
    }

    public interface ExitAdFilter {

        /**
         * 如果广告已经完成了则过滤掉
         */
        boolean isFilteredOut(ExitRecommend ad);
    }
}
