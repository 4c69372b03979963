/*
 * Keeps one corner advertisement over a TV channel view. Ad data arrives through the observer,
 * which filters the entries and splits them into two lists by channel delivery type; showCorner
 * then picks a list and the first entry that can be delivered on the given channel. Display runs
 * as a Handler cycle. Message 2 builds and places the view after the entity's delay, message 0
 * asks DisplayManager to show it, a finished image load counts one showing and queues message 1 to
 * hide after the duration, and hiding queues message 0 again after the interval. The shared
 * singleton state links these steps, and the handler binds to the looper of the thread that first
 * schedules.
 */
package com.ralredor.tvcore.ad.corner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.IAdDate;
import com.ralredor.tvcore.ad.AdJumpHelper;
import com.ralredor.tvcore.ad.AdReporter;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.FloatAdEntity;
import com.ralredor.tvcore.ad.model.TimePeriod;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.display.DisplayManager;
import com.ralredor.tvcore.display.DisplayItem;
import com.ralredor.tvcore.util.DateUtils;
import com.ralredor.tvcore.util.FlagChecker;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.filecache.FileCacheManager;
import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.download.DownloadManager2;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CornerAdManager {
    /**
     * Picture URL of the corner last placed by showView, cleared by hideCorner and reset;
     * showEntity compares against it to skip rebuilding the view for the same picture.
     */
    private static String currentPicUrl;
    private Handler handler;
    private View cornerView;
    private TextView actionText;
    private ImageView picView;

    /**
     * Maps a buildCountKey key to the number of counted showings; created lazily, and a null map
     * or missing key reads as zero.
     */
    private Map<String, Integer> shownCounts;
    /**
     * channel, currentEntity and layout describe the corner being scheduled or shown; showEntity
     * sets them, hideCorner clears them, and the handler messages read them.
     */
    private Channel channel;
    private FloatAdEntity currentEntity;
    private RelativeLayout layout;
    /**
     * Reused by isInDeliveryTime, which resets it to server time before resolving each daily
     * period.
     */
    private Calendar calendar = Calendar.getInstance();
    private Context context;
    /**
     * Points to whichever of the two lists selectEntities chose last (the same list object, not a
     * copy); findEntity and clearShownCounts walk it.
     */
    private List<FloatAdEntity> activeEntities;
    /**
     * Type 1 entities show only on channels sharing one of their tags; type 2 entities show only
     * on channels sharing none (see matchesTags).
     */
    private List<FloatAdEntity> typeOneEntities;
    private List<FloatAdEntity> typeTwoEntities;

    /**
     * Only load type 1 changes state; a null ad or an empty corner list with that type resets
     * everything, while other load types are ignored.
     */
    private IAdDate.AdDataObserver observer = new IAdDate.AdDataObserver() {
        @Override
        public void onAdDataChanged(@LoadType int loadType, Ad ad) {
            if (ad == null) {
                if (loadType == 1) {
                    reset();
                }
                return;
            }

            if (loadType == 1) {
                List<FloatAdEntity> entities = ad.getCorner();
                if (entities == null || entities.isEmpty()) {
                    //为空代表没有数据每次都reset
                    reset();
                    return;
                }

                // Lists that already exist are cleared in place, so activeEntities, which may
                // alias one of them, sees the new content.
                if (typeOneEntities == null) {
                    typeOneEntities = new ArrayList<>();
                } else {
                    typeOneEntities.clear();
                }
                if (typeTwoEntities == null) {
                    typeTwoEntities = new ArrayList<>();
                } else {
                    typeTwoEntities.clear();
                }

                // Entries without a picture or rejected by the device mask are dropped, drainage
                // entries flagged for auto download start fetching their APK, and entries whose
                // delivery type is neither 1 nor 2 are dropped.
                for (FloatAdEntity entity : entities) {
                    if (entity == null || TextUtils.isEmpty(entity.getPicUrl())) {
                        continue;
                    }
                    if (!FlagChecker.isAllowed(context, entity.getDeviceMask(), true)) {
                        continue;
                    }

                    if (needsAutoDownload(entity)) {
                        preDownload(entity);
                    }

                    if (entity.getChannelDeliveryType() == 1) {
                        typeOneEntities.add(entity);
                    } else if (entity.getChannelDeliveryType() == 2) {
                        typeTwoEntities.add(entity);
                    }

                }
            }
        }
    };

    /**
     * Drops all loaded lists, pending messages and the shown picture, and hides through
     * DisplayManager; shown counts and the current entity fields are kept.
     */
    private void reset() {
        currentPicUrl = null;
        cancelMessages();
        DisplayManager.hideByKey(DisplayManager.floatAdKey);

        activeEntities = null;
        typeOneEntities = null;
        typeTwoEntities = null;
    }

    public IAdDate.AdDataObserver getObserver() {
        return observer;
    }

    private static volatile CornerAdManager instance;

    private CornerAdManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field; only the context from the first call is stored,
     * and later contexts are ignored.
     */
    public static CornerAdManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (CornerAdManager.class) {
                if (instance == null) {
                    instance = new CornerAdManager(ctx);
                }
            }
        }
        return instance;
    }

    private boolean hasEntities() {
        return (typeOneEntities != null && typeOneEntities.size() > 0) ||
                (typeTwoEntities != null && typeTwoEntities.size() > 0);
    }

    /**
     * When neither list has entries, the call returns without touching the layout, so any corner
     * already there stays.
     */
    public void showCorner(Context context, RelativeLayout layout, Channel channel) {
        if (hasEntities()) {
            if (!selectEntities(channel)) {
                //当前频道没有匹配的角标广告时，不展示
                hideCorner(layout);
            } else {
                showEntity(layout, channel);
            }
        }
    }

    /**
     * If nothing in the active list can be delivered, the counts for this channel are cleared and
     * the search repeats, so the rotation restarts. Example: an entity with total count 3 shown 3
     * times fails isUnderLimit, its key is removed, and the second findEntity returns it with
     * count 0.
     */
    private void showEntity(RelativeLayout layout, Channel channel) {

        if (findEntity(channel) == null) {
            clearShownCounts(channel);
        }

        FloatAdEntity entity = findEntity(channel);
        // Still null here means time windows or the drainage checks rule every entity out, so the
        // corner is hidden.
        if (entity == null) {
            hideCorner(layout);
        } else {
            //当图片一样并且没有延时展示时，只更新对应数据即可，不必切换view；
            if (!entity.getPicUrl().equals(currentPicUrl) || entity.getDelayTime() > 0) {
                hideCorner(layout);

                this.channel = channel;
                this.currentEntity = entity;
                this.layout = layout;
                scheduleShow();
            } else {
                this.channel = channel;
                this.currentEntity = entity;
                this.layout = layout;
            }
        }
    }

    /**
     * Removes the count key of every active entity with a picture that matches the channel, so
     * each becomes under its limit again.
     */
    private void clearShownCounts(Channel channel) {
        for (FloatAdEntity entity : activeEntities) {
            if (entity == null || TextUtils.isEmpty(entity.getPicUrl())) {
                continue;
            }
            if (!matchesChannel(entity, channel)) {
                continue;
            }

            if (shownCounts == null) {
                continue;
            }

            shownCounts.remove(buildCountKey(channel, entity));
        }
    }

    /**
     * The type 1 list takes precedence: if any of its entities matches the channel, it becomes
     * active even when type 2 entities also match.
     */
    private boolean selectEntities(Channel channel) {
        if (typeOneEntities != null && typeOneEntities.size() > 0) {
            for (FloatAdEntity entity : typeOneEntities) {
                if (matchesChannel(entity, channel)) {
                    activeEntities = typeOneEntities;
                    return true;
                }
            }
        }

        if (typeTwoEntities != null && typeTwoEntities.size() > 0) {
            for (FloatAdEntity entity : typeTwoEntities) {
                if (matchesChannel(entity, channel)) {
                    activeEntities = typeTwoEntities;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first entity in list order that has a picture, matches the channel and passes
     * isDeliverable, or null.
     */
    private FloatAdEntity findEntity(Channel channel) {
        for (FloatAdEntity entity : activeEntities) {
            if (entity == null || TextUtils.isEmpty(entity.getPicUrl())) {
                continue;
            }
            if (!matchesChannel(entity, channel)) {
                continue;
            }
            if (!isDeliverable(channel, entity)) {
                continue;
            }
            return entity;
        }

        return null;
    }

    /**
     * Removes every child of the given layout, not only the corner view, and cancels all pending
     * show, hide and next messages.
     */
    private void hideCorner(RelativeLayout layout) {
        currentPicUrl = null;
        this.channel = null;
        this.currentEntity = null;
        this.layout = null;
        layout.removeAllViews();
        cancelMessages();
    }

    /**
     * Before the first schedule the handler is null, so there is nothing pending to remove.
     */
    private void cancelMessages() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(0);
            handler.removeMessages(2);
        }
    }

    private boolean matchesChannel(FloatAdEntity entity, Channel channel) {
        if (entity == null || channel == null) {
            return false;
        }
        return matchesTags(entity, channel);
    }

    /**
     * An entity with no tag matches every channel whatever its delivery type. Otherwise matched is
     * set when any non-empty channel tag equals an entity tag; type 1 needs a match and every
     * other type needs none. Example: entity tags "a,b" and channel tags "b,c" give matched true,
     * so type 1 returns true and type 2 false; a channel without tags returns false for type 1 and
     * true for type 2.
     */
    private boolean matchesTags(FloatAdEntity entity, Channel channel) {
        if (TextUtils.isEmpty(entity.getChannelTag())) {
            return true;
        }
        String[] tags = entity.getChannelTag().split(",");
        if (tags == null || tags.length <= 0) {
            return true;
        }

        String[] channelTags = null;
        boolean invalidTags = TextUtils.isEmpty(channel.getTagCode());
        if (!invalidTags) {
            channelTags = channel.getTagCode().split(",");
            if (channelTags == null || channelTags.length <= 0) {
                invalidTags = true;
            }
        }

        boolean matched = false;
        if (!invalidTags) {
            for (String tag : channelTags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                for (String tmpTag : tags) {
                    if (tag.equals(tmpTag)) {
                        matched = true;
                    }
                }
            }
        }

        if (entity.getChannelDeliveryType() == 1) {
            return matched;
        }
        return !matched;
    }

    /**
     * A negative total count means unlimited. Example: total 2 with 2 counted returns false; total
     * -1 always returns true.
     */
    private boolean isUnderLimit(Channel channel, FloatAdEntity entity) {
        String key = buildCountKey(channel, entity);
        Log.i("CornerAdManager", key + ":" + getShownCount(key) + ":" + entity.getTotalCount());
        return getShownCount(key) < entity.getTotalCount() || entity.getTotalCount() < 0;
    }

    /**
     * Server time must lie in the entity's half-open window [start, end). When daily periods
     * exist, it must also fall inside one of them, resolved against the current server day;
     * periods that resolve to non-positive values or with start not before end are skipped. A null
     * or empty period list leaves only the overall window.
     */
    private boolean isInDeliveryTime(FloatAdEntity entity) {
        long startTime = entity.getStartTime();
        long endTime = entity.getEndTime();
        long serverTime = ServerTime.getServerTime();
        boolean matched = serverTime >= startTime && serverTime < endTime;
        if (!matched) {
            return false;
        }

        List<TimePeriod> deliveryTimeDailies = entity.getDeliveryTimeDaily();
        if (deliveryTimeDailies != null && deliveryTimeDailies.size() > 0) {
            matched = false;
            for (TimePeriod period : deliveryTimeDailies) {
                if (period == null) {
                    continue;
                }
                calendar.setTimeInMillis(ServerTime.getServerTime());
                long start = DateUtils.timeOfDayToMillis(period.getBeginTime(), calendar);
                long end = DateUtils.timeOfDayToMillis(period.getEndTime(), calendar);

                //保证有效时间的逻辑正确性
                if (start > 0 && end > 0 && start < end) {// 开始结束时间得有效，否则过滤掉
                    if (serverTime >= start && serverTime < end) {// 当服务器时间在这个时间段内才行
                        matched = true;
                        break;
                    }
                }

            }

            return matched;
        }

        return true;
    }

    /**
     * Order matters: the count limit is checked first, then a drainage entity needs its app
     * installed or a valid cached APK, and finally the time window.
     */
    private boolean isDeliverable(Channel channel, FloatAdEntity entity) {
        if (!isUnderLimit(channel, entity)) {
            return false;
        }

        boolean appOk = true;

        if (entity.isDrainage()) {
            boolean appInstalled = AppManager.isAppInstalled(context, AdJumpHelper.getPackageName(entity.getJump()));
            appOk = appInstalled;
            if (!appOk) {
                FileCacheManager manager = FileCacheManager.getInstance();
                boolean cacheOk = manager.isCacheValid(entity);
                appOk = cacheOk;
            }
        }

        return appOk && isInDeliveryTime(entity);
    }

    /**
     * Only drainage entries with auto download qualify, and only while the app is neither
     * installed nor already cached.
     */
    private boolean needsAutoDownload(FloatAdEntity entity) {
        if (entity == null || !entity.isDrainage() || !entity.isAutoDownload()) {
            return false;
        }

        if (AppManager.isAppInstalled(context, AdJumpHelper.getPackageName(entity.getJump()))) {
            return false;
        }

        if (FileCacheManager.getInstance().isCacheValid(entity)) {
            return false;
        }

        return true;
    }

    /**
     * The view is inflated once and reused. Layout params are created only when the view has none,
     * and placeView then applies the real size and position.
     */
    private void showView() {
        currentPicUrl = currentEntity.getPicUrl();
        int height = ScaleHelper.getInstance().scaleHeight(currentEntity.getHeight());
        int width = ScaleHelper.getInstance().scaleWidth(currentEntity.getWidth());
        if (cornerView == null) {
            cornerView = LayoutInflater.from(context).inflate(R.layout.view_corner_ad, null);
            actionText = (TextView) cornerView.findViewById(R.id.tv_ad_action);
            picView = (ImageView) cornerView.findViewById(R.id.iv_ad_pic);
        }

        //调整尺寸
        ViewGroup.LayoutParams params = cornerView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        cornerView.setLayoutParams(params);

        placeView(currentEntity, this.layout, cornerView);
        // A DisplayManager item is registered only when none exists for the key or it targets a
        // different layout, so returning to the same layout reuses the earlier item.
        DisplayItem target = DisplayManager.find(DisplayManager.floatAdKey);
        DisplayItem item;
        if (target == null || target.target == null || target.target.get() != layout) {
            // onShow binds and reveals the view, and onHide only sets it GONE, so visibility stays
            // under DisplayManager's priority rules.
            item = new DisplayItem(layout, DisplayManager.floatAdKey, DisplayManager.floatAdPriority) {
                @Override
                protected boolean onShow() {
                    if (cornerView != null) {
                        bindView();
                        return true;
                    }
                    return false;
                }

                @Override
                protected boolean onHide() {
                    if (cornerView != null) {
                        cornerView.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            };
            DisplayManager.register(item);
        }

        // Left hidden on purpose; message 0 only asks DisplayManager to show while the view is not
        // visible.
        cornerView.setVisibility(View.GONE);
    }

    /**
     * A drainage entity whose app is neither installed nor cached returns before the view becomes
     * visible, so no image loads and no showing is counted. installed is captured at bind time and
     * decides both the button label and what a click does.
     */
    private void bindView() {
        if (currentEntity == null || cornerView == null || picView == null || actionText == null) {
            return;
        }

        if (!currentEntity.isDrainage()) {
            actionText.setVisibility(View.GONE);
            cornerView.setOnClickListener(null);
        } else {
            final boolean installed = AppManager.isAppInstalled(context, AdJumpHelper.getPackageName(currentEntity.getJump()));
            if (!installed && !FileCacheManager.getInstance().isCacheValid(currentEntity)) {
                return;
            }

            actionText.setVisibility(View.VISIBLE);
            actionText.setText(installed ? R.string.drainage_ok_watch : R.string.drainage_ok_install);
            cornerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installed) {
                        AppManager.launchApp(context, AdJumpHelper.getPackageName(currentEntity.getJump()));
                        AdReporter.reportClick(context, installed, "立即使用");
                    } else {
                        AppManager.installApk(context, FileCacheManager.getInstance().getCacheFile(currentEntity));
                        AdReporter.reportClick(context, installed, "立即安装");
                    }
                }
            });
        }

        cornerView.setVisibility(View.VISIBLE);

        //setImage
        switch (currentEntity.getType()) {
            case 1:
            case 2:
                RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate();
                Glide.with(context).load(currentEntity.getPicUrl()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        Logger.info("CornerAdManager", "load onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        // Glide's model object is the URL that was loaded; if the cast fails, the
                        // empty string is rejected by onImageLoaded.
                        String info = "";
                        try {
                            info = (String) o;
                        } catch (Exception e) {
                        }

                        onImageLoaded(cornerView, info);
                        return false;
                    }
                }).apply(options).into(picView);
                break;
            default:
                break;
        }
    }

    /**
     * Counts a showing only when the load belongs to the current entity and the view is still
     * visible and attached, so loads for a picture that has since been replaced are ignored.
     * Example: a key at 1 becomes 2; the showing is then reported and the hide is scheduled.
     */
    private void onImageLoaded(View view, String urlLoaded) {
        if (currentEntity == null
                || channel == null
                || cornerView == null
                || cornerView.getVisibility() != View.VISIBLE
                || view.getParent() == null
                || TextUtils.isEmpty(urlLoaded)
                || !urlLoaded.equals(currentEntity.getPicUrl())) {
            return;
        }

        if (TextUtils.isEmpty(urlLoaded) || !urlLoaded.equals(currentEntity.getPicUrl())) {
            return;
        }

        String key = buildCountKey(channel, currentEntity);
        int count = getShownCount(key) + 1;
        if (shownCounts == null) {
            shownCounts = new HashMap<>();
        }
        shownCounts.put(key, count);

        AdReporter.reportShow(context, currentEntity.getName());
        this.scheduleHide();
    }

    private int getShownCount(String key) {
        if (shownCounts == null) {
            return 0;
        }
        Integer count = shownCounts.get(key);
        return count == null ? 0 : count;
    }

    /**
     * Position codes: 1 is top-left, 4 top-right, 3 centred with top and left margins, 2
     * bottom-left and 5 bottom-right. Any other code adds no rule, leaving the view at the
     * container's top-left without margins. x and y are scaled like the size.
     */
    private void placeView(FloatAdEntity ad, RelativeLayout container, View view) {
        if (ad == null || container == null || view == null) {
            return;
        }

        int height = ScaleHelper.getInstance().scaleHeight(ad.getHeight());
        int width = ScaleHelper.getInstance().scaleWidth(ad.getWidth());
        int y = ScaleHelper.getInstance().scaleHeight(ad.getY());
        int x = ScaleHelper.getInstance().scaleWidth(ad.getX());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        switch (ad.getPosition()) {
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.topMargin = y;
                params.leftMargin = x;
                break;

            case 4:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.topMargin = y;
                params.rightMargin = x;
                break;

            case 3:
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.topMargin = y;
                params.leftMargin = x;
                break;

            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.bottomMargin = y;
                params.leftMargin = x;
                break;

            case 5:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.bottomMargin = y;
                params.rightMargin = x;
                break;

        }

        // The view is detached from its old parent first, because Android rejects adding a view
        // that still has a parent.
        container.removeAllViews();
        try {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("CornerAdManager", "", e);
        }
        container.addView(view, params);
    }

    /**
     * Queues message 1 after the entity's duration, in milliseconds, replacing any hide still
     * pending.
     */
    private void scheduleHide() {
        handler.removeMessages(1);
        Message message = Message.obtain();
        message.what = 1;

        if (handler == null) {
            handler = new CornerHandler(Looper.myLooper());
        }

        final long duration = currentEntity.getDuration();
        handler.sendMessageDelayed(message, duration);
    }

    /**
     * Queues message 2 after the entity's delay; the handler is created on the looper of the
     * calling thread on first use.
     */
    private void scheduleShow() {
        Message message = Message.obtain();
        message.what = 2;

        if (handler == null) {
            handler = new CornerHandler(Looper.myLooper());
        }

        final long delay = currentEntity.getDelayTime();
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Queues message 0 after the entity's interval, which sets the pause between one hide and the
     * next show attempt.
     */
    private void scheduleNext() {
        Message message = Message.obtain();
        message.what = 0;

        if (handler == null) {
            handler = new CornerHandler(Looper.myLooper());
        }

        final long interval = currentEntity.getInterval();
        handler.sendMessageDelayed(message, interval);
    }

    /**
     * Downloads the APK named in the jump data into the entity's cache file, and does nothing when
     * no cache file location is given.
     */
    private void preDownload(FloatAdEntity entity) {
        if (entity == null) {
            return;
        }

        String url = AdJumpHelper.getDownloadUrl(entity.getJump());
        String pkgName = AdJumpHelper.getPackageName(entity.getJump());
        long versionCode = AdJumpHelper.getApkVersionCode(entity.getJump());
        File file = FileCacheManager.getInstance().getCacheFile(entity);
        if (file == null) {
            return;
        }
        DownloadManager2.getInstance(context).download(url, pkgName, pkgName, versionCode, file.getAbsolutePath(), true, null);
    }

    /**
     * Example: channel id 12, number 5, picture p.png and tag news give "12-5-p.png-news"; a null
     * tag appears as the text null.
     */
    private String buildCountKey(Channel channel, FloatAdEntity entity) {
        return channel.getId() + "-" + channel.getNum() + "-" + entity.getPicUrl() + "-" + entity.getChannelTag();
    }


    /**
     * Message 2 builds the view, 0 tries to show it, and 1 hides it; each message schedules the
     * next, keeping the cycle running.
     */
    private class CornerHandler extends Handler {

        CornerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Acts only while the corner is hidden. If the entity is still deliverable,
                // DisplayManager is asked to show it and a refusal retries after the interval;
                // otherwise selection runs again and may pick another entity or hide the corner.
                case 0:
                    if (cornerView.getVisibility() != View.VISIBLE) {
                        if (isDeliverable(channel, currentEntity)) {
                            if (!DisplayManager.showByKey(DisplayManager.floatAdKey)) {
                                scheduleNext();
                            }
                        } else {
                            showEntity(layout, channel);
                        }
                    }
                    break;

                // Hides through DisplayManager and waits the interval before trying again.
                case 1:
                    if (cornerView != null) {
                        DisplayManager.hideByKey(DisplayManager.floatAdKey);
                        scheduleNext();
                    }
                    break;

                // Builds and registers the view, then tries to show it at once; an exception is
                // logged, and since nothing further is queued the cycle stops there.
                case 2:
                    try {
                        showView();
                        sendEmptyMessage(0);
                    } catch (Exception e) {
                        Logger.warnWithThrowable("CornerAdManager", "", e);
                    }
                    break;

                default:
                    break;
            }
        }

    }

}
