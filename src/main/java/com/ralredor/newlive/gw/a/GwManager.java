/*
 * Shows watch-task tips on the home view when the channel changes, and completes the channel's
 * watch task after the required viewing time. fetchTaskTip loads the WatchTaskTip configuration
 * into taskTip asynchronously. onChannelChanged checks that configuration and TaskManager's watch
 * task, then posts delayed messages to a main-looper handler. Message 1 shows a tip and schedules
 * message 2, which resets the home view. Message 3 completes the task and, on success, posts
 * message 4, which shows the completion tips. setContext and setHomeView must be called before any
 * tip can show; reset cancels pending messages and forgets the task and channel.
 */
package com.ralredor.newlive.gw.a;

import okhttp3.RequestBody;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.newlive.R;
import com.ralredor.newlive.gw.entity.WatchTaskTip;
import com.ralredor.newlive.home.ViewSelector;
import com.ralredor.newlive.task.TaskCompleteCallback;
import com.ralredor.newlive.task.TaskManager;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.config.MemberLoginTip;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.ServerTime;

public class GwManager {
    private static GwManager instance;
    private Context context;
    private Handler handler;
    private ViewSelector homeView;
    private WatchTaskTip taskTip;
    private TaskInfo taskInfo;
    private WatchTipView watchTipView;
    private Channel currentChannel;
    /**
     * Set after the not-logged-in tip has shown; reset does not clear it, so that tip appears at
     * most once for this instance.
     */
    private boolean tipShownOnce = false;

    static {
        instance = new GwManager();
    }

    private GwManager() {
        initHandler();
    }

    public static GwManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHomeView(ViewSelector homeView) {
        this.homeView = homeView;
    }

    public void fetchTaskTip() {
        String content = "{\"document\":\"watchTaskTip\"}";
        RequestBody requestBody = RequestBody.create(ApiConstants.jsonMediaType, content);
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildWatchTaskTipRequest(requestBody), WatchTaskTip.class, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                if (t != null && t instanceof WatchTaskTip) {
                    GwManager.this.taskTip = ((WatchTaskTip) t);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                Logger.errorWithThrowable("GwManager", "", ex);
            }
        });
    }

    private void initHandler() {
        // Bound to the main looper, so every message, and therefore every view change, runs on the
        // UI thread whichever thread posted it.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // For message 1, obj holds the background URL, arg1 the show time in seconds, and
                // arg2 the tip type as an int.
                if (1 == msg.what) {
                    String bgTip = (String) msg.obj;

                    if (homeView != null && showTip(bgTip)) {
                        // arg2 comes from Integer.parseInt of the type string, so type "1" travels
                        // as 1 and converts back to "1" here.
                        if (WatchTaskTip.TYPE_NOT_LOGIN.equals(String.valueOf(msg.arg2))) {
                            tipShownOnce = true;
                            MemberLoginTip.getInstance().
                                    setWatchGwNotLoginTip(ServerTime.getServerTime());
                        }

                        // The tip is hidden only if it was actually shown; with arg1 = 5, message
                        // 2 fires after 5000 ms.
                        sendEmptyMessageDelayed(2, msg.arg1 * 1000);
                    }
                } else if (2 == msg.what) {
                    if (homeView != null) {
                        homeView.reset();
                    }
                } else if (3 == msg.what) {
                    if (taskInfo == null) {
                        return;
                    }

                    TaskManager.getInstance().completeTask(taskInfo.getCode(), new TaskCompleteCallback() {
                        @Override
                        public void onSuccess() {
                            // Posting message 4 instead of showing the tips here keeps the display
                            // work on the main thread.
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                } else if (msg.what == 4) {
                    // Entries are read by index across the parallel lists, and an index missing
                    // from any list is skipped. Completion tips show at once with no delay, and
                    // every matching entry reuses the single tip view.
                    for (int i = 0; i < taskTip.getBgUrl().size(); i++) {
                        if (taskTip.getType() == null || i >= taskTip.getType().size()
                                || taskTip.getDelayTime() == null || i >= taskTip.getDelayTime().size()
                                || taskTip.getShowTime() == null || i >= taskTip.getShowTime().size()) {
                            continue;
                        }

                        String bgUrl = taskTip.getBgUrl().get(i);
                        if (TextUtils.isEmpty(bgUrl) || !WatchTaskTip.TYPE_LOGIN_COMPLETE.
                                equals(taskTip.getType().get(i))) {
                            continue;
                        }

                        int show = 0;
                        try {
                            show = Integer.parseInt(taskTip.getShowTime().get(i));
                        } catch (Exception ignore) {
                            continue;
                        }

                        if (show <= 0) {
                            continue;
                        }

                        if (showTip(bgUrl)) {
                            sendEmptyMessageDelayed(2, show * 1000);
                        }
                    }
                }

                super.handleMessage(msg);
            }
        };
    }

    public void onChannelChanged(Channel channel) {
        if (channel == null) {
            return;
        }

        // Also returns when the channel equals currentChannel, so repeated notifications for the
        // same channel schedule nothing new.
        if (taskTip == null || !taskTip.isOpen() || taskTip.getBgUrl() == null
                || taskTip.getBgUrl().isEmpty() || taskTip.getShowTime() == null
                || taskTip.getShowTime().isEmpty() || taskTip.getDelayTime() == null
                || taskTip.getDelayTime().isEmpty() || taskTip.getType() == null
                || taskTip.getType().isEmpty() || channel.equals(currentChannel)) {
            return;
        }

        TaskInfo info = TaskManager.getInstance().findWatchTask(channel.getTagCode());
        // The task needs a positive watch time and remaining daily completions; for example,
        // dayCompCount 3 with dayDoCountMax 3 returns here.
        if (info == null || info.getChaWatchTime() <= 0
                || info.getDayCompCount() >= info.getDayDoCountMax()) {
            return;
        }

        // The task and channel are recorded before the login branches, so a not-logged-in user who
        // has already seen the tip still marks this channel as current.
        taskInfo = info;
        currentChannel = channel;

        if (LoginManager.getInstance().hasLoginCapability()) {
            // The completion timer runs only when logged in; a chaWatchTime of 60 posts message 3
            // after 60000 ms. Messages from earlier channels are not cancelled here.
            handler.sendEmptyMessageDelayed(3, info.getChaWatchTime() * 1000);
        }

        String messageType;

        if (LoginManager.getInstance().hasLoginCapability()) {
            messageType = WatchTaskTip.TYPE_LOGIN_WATCH;
        } else {
            if (tipShownOnce) {
                return;
            }
            messageType = WatchTaskTip.TYPE_NOT_LOGIN;
        }

        // Each entry whose type matches posts its own delayed message, so several tips can be
        // queued.
        for (int i = 0; i < taskTip.getBgUrl().size(); i++) {
            if (taskTip.getType() == null || i >= taskTip.getType().size()
                    || taskTip.getDelayTime() == null || i >= taskTip.getDelayTime().size()
                    || taskTip.getShowTime() == null || i >= taskTip.getShowTime().size()) {
                continue;
            }

            String bgUrl = taskTip.getBgUrl().get(i);
            if (TextUtils.isEmpty(bgUrl) || !messageType.equals(taskTip.getType().get(i))) {
                continue;
            }

            int delay;
            int show;
            try {
                show = Integer.parseInt(taskTip.getShowTime().get(i));
                delay = Integer.parseInt(taskTip.getDelayTime().get(i));
                // Only the show time is checked for a positive value; the delay is used as parsed.
                if (show <= 0) {
                    continue;
                }
            } catch (Exception ignore) {
                continue;
            }

            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = bgUrl;
            message.arg1 = show;
            message.arg2 = Integer.parseInt(messageType);
            handler.sendMessageDelayed(message, delay * 1000);
        }
    }

    /**
     * Reuses one lazily created tip view, so context must already be set. It returns
     * homeView.isSelectableAt's answer, and callers schedule the hide only when that answer is
     * true.
     */
    private boolean showTip(String url) {
        if (homeView == null) {
            return false;
        }
        if (watchTipView == null) {
            watchTipView = new WatchTipView(R.layout.view_watch_tip, context);
        }

        watchTipView.setBgUrl(url);
        watchTipView.loadBackground();

        return homeView.isSelectableAt(watchTipView.getView(), 540);
    }

    public void reset() {
        // A null token removes every pending message and callback, which cancels queued tips and
        // task completion.
        handler.removeCallbacksAndMessages(null);
        if (homeView != null) {
            homeView.reset();
        }
        taskInfo = null;
        currentChannel = null;
    }
}
