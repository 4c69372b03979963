/*
 * Polls live match event data for the current match id once a minute on an Android Handler and
 * passes results to a RequestResulListener. start or restStart sets mRunning and posts
 * MSG_START_GET_LIVE_EVENT, and the handler then calls getLiveEventInfo. getLiveEventInfo sends a
 * LiveEventImp request and at once schedules the next message DELAYED_TIME later, so polling
 * continues whatever the outcome until stop removes the queued message. Responses with at least
 * one event get the time offset from initTimeSpan before delivery. setMatchId and
 * setRequestResulListener must come before start, since start returns early without a match id and
 * callbacks call the listener directly.
 */
package com.ixraren.ottplayer.api.liveEvent;

import android.os.Handler;
import android.os.Message;

import com.ixraren.ottplayer.api.carousel.LiveEventImp;
import com.ixraren.ottplayer.api.carousel.contract.LiveEventInfoCallback;
import com.ixraren.protocols.databean.epg.bean.LiveEventBean;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.utils.DateUtil;
import com.ixraren.protocols.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import textutil.LogTextBuilder;

public class UpdateLiveEvent {


    public static final String TAG = "UpdateLiveEvent";
    /**
     * 获取live event数据标识
     */
    public static final int MSG_START_GET_LIVE_EVENT = 1;


    /**
     * 60,000 ms, one minute between polls.
     */
    public static final int DELAYED_TIME = 1000 * 60;

    /**
     * Keys read here: appver, channel_id, match_start_time and live_start_time.
     */
    public HashMap<String, String> mPlayParam;

    public boolean mRunning = false;
    public String mMatchId;
    public long mTimeSpan;
    public LogoHandler logoHandler;
    public RequestResulListener mRequestResulListener;
    /**
     * initTimeSpan multiplies this by 1000 before passing it on as text; zero or less falls back
     * to the live_start_time parameter.
     */
    public long liveStartTime;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this object
     * must be built on a thread that has one.
     */
    public UpdateLiveEvent() {
        logoHandler = new LogoHandler(this);
    }

    private void getLiveEventInfo() {
        LogUtils.d(TAG, "[UpdateLiveEvent.getLiveEventInfo()]" + "[id] = " + mMatchId);
        LiveEventImp liveEventImp = new LiveEventImp();
        String appver = null;
        String channelId = null;
        // Without play parameters, appver and channelId are sent as null.
        if (mPlayParam != null) {
            appver = mPlayParam.get("appver");
            channelId = mPlayParam.get("channel_id");
        }
        liveEventImp.getLiveEvent(mMatchId, appver, channelId, new LiveEventInfoCallback() {
            @Override
            public void onSuccess(Object obj) {

                // Null data, a null list and an empty list are each reported as failure with their
                // own message, and no time span is computed for them.
                LiveEventBean liveEventBean = (LiveEventBean) obj;
                //1.判断是否存在赛事
                if (liveEventBean.getData() == null) {
                    mRequestResulListener.onRequestFail("当前赛事没有赛事数据");
                    return;
                }
                List<LiveEventBean.DataBean.ListBean> list = liveEventBean.getData().getList();
                //2.判断是否存在赛事事件
                if (list == null) {
                    mRequestResulListener.onRequestFail("赛事事件为空");
                    return;
                }
                if (list.size() < 1) {
                    mRequestResulListener.onRequestFail("当前赛事没有事件");
                    return;
                }
                // Recomputed on every successful poll; with no play parameters the previous value,
                // initially 0, is kept.
                initTimeSpan();
                liveEventBean.setTimeSpan(mTimeSpan);
                mRequestResulListener.onRequestSuccess(liveEventBean);

            }

            @Override
            public void onFailed(SdkError sdkError) {
                LogUtils.d(TAG, "[UpdateLiveEvent.java:onFail()]" + " = " + sdkError.getErrorMsg());
                mRequestResulListener.onRequestFail(sdkError.getErrorMsg());
            }
        });


        // The next poll is scheduled right after the request is sent, not when it answers, so a
        // failed or slow response does not stop the loop.
        logoHandler.sendEmptyMessageDelayed(MSG_START_GET_LIVE_EVENT, DELAYED_TIME);


    }


    private void initTimeSpan() {
        if (mPlayParam == null) {
            return;
        }
        String match_start_time = mPlayParam.get("match_start_time");
        // For example, liveStartTime 5 is passed as "5000".
        if (liveStartTime > 0) {
            mTimeSpan = DateUtil.getTimeSpan(String.valueOf(liveStartTime * 1000), match_start_time);
        } else {
            mTimeSpan = DateUtil.getTimeSpan(mPlayParam.get("live_start_time"), match_start_time);

        }
        LogUtils.d("VIEW--", "[initTimeSpan]" + "mTimeSpan: " + mTimeSpan);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Clearing the match id makes later start and restStart calls return early until setMatchId is
     * called again.
     */
    public void reset() {
        LogUtils.d(TAG, "[UpdateLiveEvent.reset()] = ");
        stop();
        mMatchId = null;
    }

    /**
     * 重置播放赛事，以及重置查询
     */
    public void restStart() {
        // Unlike start, this runs even when already running: it drops any queued poll and requests
        // at once.
        LogTextBuilder.log(LogTextBuilder.builder("[UpdateLiveEvent][restStart()] mRunning = ").append(mRunning).append("MatchId=="), mMatchId, TAG);
        if (mMatchId == null || mMatchId.isEmpty()) {
            return;
        }
        mRunning = true;
        logoHandler.removeMessages(MSG_START_GET_LIVE_EVENT);
        logoHandler.sendEmptyMessage(MSG_START_GET_LIVE_EVENT);
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public void setMatchId(String matchId) {
        this.mMatchId = matchId;
        LogTextBuilder.log(LogTextBuilder.builder("[UpdateLiveEvent.setMatchId()][id] = "), mMatchId, TAG);
    }

    public void setPlayParam(HashMap<String, String> playParam) {
        this.mPlayParam = playParam;
    }

    public void setRequestResulListener(RequestResulListener listener) {
        this.mRequestResulListener = listener;
    }

    /**
     * Does nothing when already running or when no match id is set.
     */
    public void start() {
        LogTextBuilder.log(LogTextBuilder.builder("[UpdateLiveEvent][start()] mRunning = ").append(mRunning).append("MatchId=="), mMatchId, TAG);

        if (mRunning) {
            return;
        }
        if (mMatchId == null || mMatchId.isEmpty()) {
            return;
        }
        mRunning = true;
        logoHandler.sendEmptyMessage(MSG_START_GET_LIVE_EVENT);
    }

    /**
     * Only queued messages are removed; the running flag is cleared so start can begin again.
     */
    public void stop() {
        LogUtils.d(TAG, "[UpdateLiveEvent][stop()]" + "  mRunning = " + mRunning);
        if (!mRunning) {
            return;
        }
        mRunning = false;
        logoHandler.removeMessages(MSG_START_GET_LIVE_EVENT);
    }

    /**
     * 定时消息handler
     */
    public class LogoHandler extends Handler {

        /**
         * handleMessage returns early once the referenced object has been collected.
         */
        public WeakReference<UpdateLiveEvent> selfView;

        public LogoHandler(UpdateLiveEvent self) {
            selfView = new WeakReference<>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("VIEW--", "[UpdateLiveEvent][dispatchMessage()] ");
            if (selfView == null || selfView.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START_GET_LIVE_EVENT:
                    if (selfView.get() == null) {
                        return;
                    }
                    // Clears any duplicate queued poll first, so getLiveEventInfo leaves exactly
                    // one pending message.
                    removeMessages(MSG_START_GET_LIVE_EVENT);
                    getLiveEventInfo();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onRequestSuccess receives the bean with its time span set; onRequestFail receives the
     * failure text.
     */
    public interface RequestResulListener {
        void onRequestSuccess(LiveEventBean eventBean);

        void onRequestFail(String param);
    }
}
