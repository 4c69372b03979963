/*
 * Handles a push that UmengPushHelper forwards as a Bundle under "push_message", and parses only
 * messages of type "notification". A notification that names an unknown channel is dropped. When
 * the live screen is flagged visible and a LiveVideoActivity is on the activity stack, the
 * notification is shown there as a popup if server time is inside its send window, or logged if
 * not, and in neither case is it cached. Otherwise it is stored in UmengPushCache.
 */
package com.ralredor.newlive.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.net.json.UmengNotification;
import com.ralredor.tvcore.notification.PopupNotification;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.tracking.UmengPushCache;
import com.ralredor.tvcore.ui.ActivityStack;
import com.ralredor.tvcore.ui.BaseService;
import com.ralredor.tvcore.util.ServerTime;

import java.util.List;

public class PushHandleService extends BaseService {

    /**
     * Shared across the process. It is set through setLiveVideoVisible and read by
     * handleNotification to choose between showing the notification now and caching it.
     */
    private static boolean liveVideoVisible = false;

    public PushHandleService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void setLiveVideoVisible(boolean visible) {
        liveVideoVisible = visible;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("push_message");
            if (bundle != null) {
                String messageType = bundle.getString("umeng_message_type");
                // The literal is the receiver, so a missing type is simply false; case is ignored
                // and other types are skipped.
                if ("notification".equalsIgnoreCase(messageType)) {
                    handleNotification(getApplicationContext(), bundle);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void handleNotification(Context context, Bundle bundle) {
        String msgObj = bundle.getString("umeng_message_obj_json");
        if (!TextUtils.isEmpty(msgObj)) {
            UmengNotification notification = null;
            // A parse failure is logged and leaves notification null, so the message is neither
            // shown nor cached.
            try {
                notification = JsonUtil.fromJson(msgObj, UmengNotification.class);
            } catch (Exception e) {
                Logger.errorWithThrowable("PushHandleService", "", e);
            }

            if (notification != null) {
                // 只判断是否有该频道
                String notificationChannel = notification.getVideoChannelId();
                // An empty channel id passes; only a non-empty id that ChannelManager does not
                // know ends processing.
                if (!TextUtils.isEmpty(notificationChannel)) {
                    Channel channel = ChannelManager.getInstance().getChannelById(notificationChannel);
                    if (channel == null) {
                        return;
                    }
                }

                if (liveVideoVisible) {
                    List<Activity> activityList = ActivityStack.getInstance().getActivities();
                    // A null stack ends handling here, so the notification is neither shown nor
                    // cached.
                    if (activityList == null) {
                        return;
                    }

                    for (int i = 0; i < activityList.size(); i++) {
                        Activity activity = activityList.get(i);
                        if (activity instanceof LiveVideoActivity) {
                            long timeDiff = ServerTime.getServerTimeDiff();
                            long currentTime = ServerTime.getServerTime();
                            Logger.info("PushHandleService", timeDiff + " , " + currentTime);
                            // Both bounds are inclusive and use server time: a window of 1000 to
                            // 2000 accepts 1000 and 2000 but rejects 2001.
                            if (currentTime <= notification.getSendEndTime() && currentTime >= notification.getSendStartTime()) {
                                if (notification.getStayDuration() > 0) {
                                    PopupNotification.create(activity, notification).show();
                                } else {
                                    PopupNotification.create(activity, notification).show();
                                }

                                UmengEventTracker.reportValueIfNotEmpty(context, "push_notification_count", "online");
                            } else {
                                Logger.error("PushHandleService", "notification time is wrong!" + currentTime + ": " + notification.getSendStartTime() + " - " + notification.getSendEndTime());
                            }
                            // Returns at the first LiveVideoActivity found, so an out-of-window
                            // notification is not cached either.
                            return;
                        }
                    }
                }


                // Reached when the live screen is not flagged visible or no LiveVideoActivity is
                // on the stack.
                UmengPushCache.getInstance(context).addNotification(notification);
            }
        }
    }
}
