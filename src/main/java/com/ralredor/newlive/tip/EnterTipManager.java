/*
 * Keeps one process-wide manager that fetches entry-tip settings over HTTP and shows matching tips
 * one after another on the home view. Tips appear only after both start() and a successful fetch,
 * whichever finishes second, through scheduleTip(). scheduleTip picks tipType from login state,
 * moves index to the first tip to show with showNextTip(), and posts message 1 after 5 s to the
 * main-looper handler. Message 1 shows the tip at index and advances index, then posts message 2
 * after that tip's showTime seconds. Message 2 resets the home view and posts message 1 again
 * after 3 s while index is still valid.
 */
package com.ralredor.newlive.tip;

import okhttp3.RequestBody;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.CoinManager;
import com.ralredor.newlive.home.ViewSelector;
import com.ralredor.newlive.task.TaskManager;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.newlive.tip.entity.EnterTip;
import com.ralredor.tvcore.config.MemberLoginTip;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.DateUtils;

public class EnterTipManager {

    /**
     * Bound to the main looper, so every tip view is bound and shown on the UI thread whatever
     * thread the fetch callback runs on.
     */
    private Handler handler;

    private LoginEnterTip loginTipView;

    private EnterExitLoginTip exitLoginTipView;
    private LoginEnterTempCoinTip coinOverdueTipView;

    private EnterTip enterTip;

    private ViewSelector homeView;

    private Context context;

    /**
     * Set only in scheduleTip to "1", "2" or "3"; showNextTip calls equals on it, so it must be
     * set before that method runs.
     */
    private String tipType;

    /**
     * Created eagerly with the class, so the handler exists before any fetch or start call.
     */
    private static EnterTipManager sInstance = new EnterTipManager();

    /**
     * Set once by start(); with dataLoaded it gates scheduleTip so neither event alone starts the
     * chain.
     */
    private boolean attached = false;

    private boolean dataLoaded = false;

    /**
     * Position shared across the parallel lists in enterTip; -1 means no tip is pending, and the
     * handler drops messages while it is out of range.
     */
    private int index = -1;

    /**
     * Set when a showType "4" tip is bound; after that, showNextTip skips every later showType "4"
     * entry.
     */
    private boolean goodsShown = false;

    private LoginGoodsEnterTip goodsTipView;

    public void setHomeView(ViewSelector homeView) {
        this.homeView = homeView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private EnterTipManager() {
        initHandler();
    }

    public static EnterTipManager getInstance() {
        return sInstance;
    }

    public void fetchEnterTip() {
        RequestBody body = RequestBody.create(ApiConstants.jsonMediaType, "{\"document\":\"enterTip\"}");
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildEnterTipRequest(body), EnterTip.class, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null or wrongly typed result leaves dataLoaded false, so no tip is ever
                // scheduled from this fetch.
                if (result == null || !(result instanceof EnterTip)) {
                    return;
                }
                enterTip = (EnterTip) result;
                dataLoaded = true;
                scheduleTip();
            }
            @Override
            public void onFailure(Exception e) {
                Logger.errorWithThrowable("TipManger", "", e);
            }
        });
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Only posted after dataLoaded is true, so enterTip is non-null here; if homeView
                // is null the chain stops, because nothing is re-posted.
                if (1 == msg.what) {
                    if (index < 0 || enterTip.getBgUrl() == null || index >= enterTip.getBgUrl().size()) {
                        return;
                    }
                    if (homeView != null) {
                        // Index was left by showNextTip on an entry whose showType is "1" to "4",
                        // so bindAndShowTip always gets one of those types.
                        if (bindAndShowTip(enterTip.getShowType().get(index))) {
                            // showTime is read for the tip just shown, before showNextTip moves
                            // index; for example "5" keeps it up for 5000 ms before message 2.
                            int showTime = 0;
                            try {
                                showTime = Integer.parseInt(enterTip.getShowTime().get(index));
                            } catch (Exception e) {
                            }
                            showNextTip();
                            sendEmptyMessageDelayed(2, showTime * 1000);
                        } else {
                            // The view could not be placed; retry the same index in 3 s without
                            // advancing.
                            sendEmptyMessageDelayed(1, 3 * 1000);
                        }
                    }
                }
                if (2 == msg.what) {
                    if (homeView != null) {
                        homeView.reset();
                    }
                    // Once showNextTip has run out of entries index is -1, so the home view is
                    // reset for the last time and no more tips are posted.
                    if (index < 0 || enterTip.getBgUrl() == null || index >= enterTip.getBgUrl().size()) {
                        return;
                    }
                    sendEmptyMessageDelayed(1, 3 * 1000);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Moves index to the next tip of the current tip type that should be shown, or to -1 when none is left.
     */
    public void showNextTip() {
        // Starts one past the current index and scans forward; returning inside the loop leaves
        // index on the tip to show, while running off the end sets it to -1.
        if (enterTip == null || !enterTip.isOpen() || enterTip.getBgUrl() == null || enterTip.getBgUrl().isEmpty()) {
            return;
        }
        index++;
        while (index >= 0 && index < enterTip.getBgUrl().size()) {
            // An entry qualifies only when its type, showType and showTime lists all reach this
            // index, its type equals tipType, and its showTime parses to a number above zero.
            boolean matched = enterTip.getType() != null && index < enterTip.getType().size()
                    && enterTip.getShowType() != null && index < enterTip.getShowType().size()
                    && enterTip.getShowTime() != null && index < enterTip.getShowTime().size()
                    && tipType.equals(enterTip.getType().get(index));
            if (matched) {
                int showTime = 0;
                try {
                    showTime = Integer.parseInt(enterTip.getShowTime().get(index));
                } catch (Exception e) {
                }
                matched = showTime > 0;
            }
            if (matched) {
                // showType "3" stops only while overdue coins exist; otherwise the entry is
                // skipped.
                if ("3".equals(enterTip.getShowType().get(index))) {
                    if (CoinManager.getInstance().getOverdueCoins() > 0) {
                        //有过期的金币，展示提示弹窗
                        return;
                    }
                } else if ("2".equals(enterTip.getShowType().get(index))) {
                    // showType "2" stops when no sign-in time is stored (negative) or
                    // DateUtils.isAfterToday returns false for it.
                    if (MemberLoginTip.getInstance().getSignInTime() < 0 || !DateUtils.isAfterToday(MemberLoginTip.getInstance().getSignInTime())) {
                        return;
                    }
                } else if ("1".equals(enterTip.getShowType().get(index))) {
                    // showType "1" entries are always shown once they match.
                    return;
                } else if ("4".equals(enterTip.getShowType().get(index))) {
                    // showType "4" stops only if no goods tip has been shown and the entry's task
                    // is missing or not completed; any other showType value is skipped.
                    if (!goodsShown) {
                        TaskInfo taskInfo = null;
                        if (enterTip.getTaskCode() != null && index < enterTip.getTaskCode().size()) {
                            taskInfo = TaskManager.getInstance().getTask(enterTip.getTaskCode().get(index));
                        }
                        if (taskInfo == null || !taskInfo.isCompleted()) {
                            return;
                        }
                    }
                }
            }
            index++;
        }
        index = -1;
    }

    public void start() {
        if (attached) {
            return;
        }
        attached = true;
        // Covers the case where the fetch finished first; otherwise the fetch callback makes this
        // call.
        scheduleTip();
    }

    private void scheduleTip() {
        if (!attached || !dataLoaded) {
            return;
        }
        // Login capability wins over the equity flag; with neither, tipType "1" is used.
        tipType = "1";
        if (LoginManager.getInstance().hasLoginCapability()) {
            tipType = "3";
        } else if (LoginManager.getInstance().isEquityFlag()) {
            tipType = "2";
        }
        showNextTip();
        // Index stays -1 when no entry qualifies, and then nothing is posted.
        if (index >= 0) {
            handler.sendEmptyMessageDelayed(1, 5 * 1000);
        }
    }

    private boolean bindAndShowTip(String type) {
        if (homeView == null || index < 0) {
            return false;
        }
        // Any list that is missing or too short leaves its field as an empty string instead of
        // failing.
        String bgUrl = "", title = "", subtitle = "", tip = "", iconUrl = "";
        if (enterTip.getBgUrl() != null && index < enterTip.getBgUrl().size()) {
            bgUrl = enterTip.getBgUrl().get(index);
        }
        if (enterTip.getIconUrl() != null && index < enterTip.getIconUrl().size()) {
            iconUrl = enterTip.getIconUrl().get(index);
        }
        if (enterTip.getTitle() != null && index < enterTip.getTitle().size()) {
            title = enterTip.getTitle().get(index);
        }
        if (enterTip.getSubtitle() != null && index < enterTip.getSubtitle().size()) {
            subtitle = enterTip.getSubtitle().get(index);
        }
        if (enterTip.getTip() != null && index < enterTip.getTip().size()) {
            tip = enterTip.getTip().get(index);
        }
        BaseTip tipView = null;
        if ("3".equals(type)) {
            // Each tip view is inflated lazily on first use and reused for later tips of the same
            // showType.
            if (coinOverdueTipView == null) {
                coinOverdueTipView = new LoginEnterTempCoinTip(R.layout.view_enter_temp_coin_overdue, context);
            }
            coinOverdueTipView.showContent(bgUrl, title, subtitle, tip);
            tipView = coinOverdueTipView;
        } else if ("2".equals(type)) {
            if (loginTipView == null) {
                loginTipView = new LoginEnterTip(R.layout.view_enter_login, context);
            }
            loginTipView.showContent(bgUrl, title, subtitle, tip);
            tipView = loginTipView;
        } else if ("1".equals(type)) {
            if (exitLoginTipView == null) {
                exitLoginTipView = new EnterExitLoginTip(R.layout.view_enter_exit_login, context);
            }
            exitLoginTipView.showContent(bgUrl, title, subtitle, tip);
            tipView = exitLoginTipView;
        } else if ("4".equals(type)) {
            // Set before the selectability check, so a goods tip retried by message 1 still counts
            // as shown.
            goodsShown = true;
            if (goodsTipView == null) {
                goodsTipView = new LoginGoodsEnterTip(R.layout.view_enter_login_goods, context);
            }
            goodsTipView.showContent(bgUrl, title, subtitle, iconUrl, tip);
            tipView = goodsTipView;
            // Goods tips are checked with isSelectableAt and 600; every other type goes through
            // isSelectable.
            return homeView.isSelectableAt(tipView.getView(), 600);
        }
        return homeView.isSelectable(tipView.getView());
    }
}
