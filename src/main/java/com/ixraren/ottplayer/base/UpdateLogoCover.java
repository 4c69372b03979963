/*
 * Polls a carousel SDK for the live logo cover of the current program and overlays it as an image
 * on top of a video view. start() queues a message on LogoHandler, and each handled message calls
 * getLogoCoverInfo(), which issues the request and queues the next poll 150 seconds later. A
 * non-empty result has its size converted from 1920x1080 pixels to screen fractions and is
 * compared with the last cover. Only a changed cover reaches the listener and showLogoCoverBean(),
 * which posts sizing, positioning and scaling onto the video view's thread. setLogoView() must be
 * called before any cover is shown, and setProgramId() before start(). The VOD path swaps in a
 * separately fetched logo URL.
 */
package com.ixraren.ottplayer.base;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixraren.ottplayer.api.carousel.OTTSdkCarouselLogoCoverImp;
import com.ixraren.ottplayer.api.carousel.contract.OTTCarouselInfoCallback;
import com.ixraren.protocols.databean.epg.bean.LogoCoverResultBean;
import com.ixraren.protocols.databean.epg.bean.OTTSdkCarouselVodLogoUrlBean;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.SimpleUrlImageView;
import com.ixraren.protocols.utils.SizeUtil;

import java.lang.ref.WeakReference;

public class UpdateLogoCover {

    public static final String TAG = "UpdateLogoCover";

    public static final int DISPLAY_WIDTH = SizeUtil.sysWidth;
    public static final int DISPLAY_HEIGHT = SizeUtil.sysHeight;

    public static final int MSG_START_GET_LOGO = 1;
    /**
     * Poll interval in milliseconds (150 s), measured from each request being issued, not from its
     * reply.
     */
    public static final int DELAYED_TIME = 150000;

    public static final int PLAYER_MARK_POSITION_LEFT = 0; //左
    public static final int PLAYER_MARK_POSITION_BOTTOM = 1; //下
    public static final int PLAYER_MARK_POSITION_RIGHT = 2; //右
    public static final int PLAYER_MARK_POSITION_DEFAULT = 3;

    public static final int DEFAULT_LOGO_WIDTH = 392;
    public static final int DEFAULT_LOGO_HEIGHT = 182;

    public boolean mRunning = false;
    public String mProgramId;
    public String mImageCode;
    public LogoHandler logoHandler;
    public FrameLayout.LayoutParams lp;
    public SimpleUrlImageView logoView;
    public View mVideoView;
    public String mVodInnerLogoUrl;
    public LogoCoverResultBean.LogoCover logoCover;
    public RequestFailListener mRequestFailListener;
    /**
     * Set by checkResultInfoChanged(); when false, a poll result is dropped silently with neither
     * listener callback.
     */
    public boolean mResultInfoChanged;

    public interface RequestFailListener {
        public void onRequestFail();
        public void onRequestSuccess();
    }

    /**
     * LogoHandler uses the no-Looper Handler constructor, so it binds to the calling thread's
     * Looper, and the constructor must run on a thread that has one.
     */
    public UpdateLogoCover(View videoView) {
        mVideoView = videoView;
        logoHandler = new LogoHandler(this);
    }

    /**
     * Values above 1 are taken as pixels on a 1920x1080 design; displayWidth / 1920 * w /
     * displayWidth reduces to w / 1920, e.g. width 392 becomes about 0.204 and height 182 / 1080
     * about 0.169. If either value is 1 or less, both are kept as already-fractional. The passed
     * object is changed in place and returned.
     */
    private LogoCoverResultBean.LogoCover TransRatio(LogoCoverResultBean.LogoCover logoCover) {
        LogUtils.i("VIEW--", "[UpdateLogoCover][TransRatio][before]" + logoCover.toString());
        float scaleWidth = logoCover.getWidth();
        float scaleHeight = logoCover.getHeight();
        if (scaleWidth > 1 && scaleHeight > 1) {
            int displayWidth = DISPLAY_WIDTH;
            int displayHeight = DISPLAY_HEIGHT;
            scaleWidth = displayWidth / 1920.0F * scaleWidth / displayWidth;
            scaleHeight = displayHeight / 1080.0F * scaleHeight / displayHeight;
            logoCover.setWidth(scaleWidth);
            logoCover.setHeight(scaleHeight);
            LogUtils.i("VIEW--", "[UpdateLogoCover][TransRatio][after]" + logoCover.toString());
        }
        return logoCover;
    }

    private void callbackResultListener(boolean isResult) {
        LogUtils.d("VIEW--", "[UpdateLogoCover][callbackResultListener] success = "+isResult);
        if(mRequestFailListener == null) {
            return;
        }
        if(isResult) {
            mRequestFailListener.onRequestSuccess();
        } else {
            mRequestFailListener.onRequestFail();
        }
    }

    private void checkResultInfoChanged(LogoCoverResultBean.LogoCover logoCover) {
        LogUtils.d("VIEW--", "[UpdateLogoCover][checkResultInfoChanged()] ");
        // Compares against the last cover shown, using LogoCover's own equals, so a poll with
        // identical values never redraws the logo.
        if(logoCover.equals(this.logoCover)) {
            mResultInfoChanged = false;
        } else {
            mResultInfoChanged = true;
        }
    }

    private void getLogoCoverInfo() {
        LogUtils.d("VIEW--", "[UpdateLogoCover.getLogoCoverInfo()][id] = " + mProgramId + " [mImageCode] = "+ mImageCode);
        // With no program id or image code, no request is made and the listener gets a failure,
        // but the poll is still rescheduled below.
        if (!TextUtils.isEmpty(mProgramId) && !TextUtils.isEmpty(mImageCode)) {
            OTTSdkCarouselLogoCoverImp info = new OTTSdkCarouselLogoCoverImp();
            info.getOTTSdkCarouselLiveLogoCover(mProgramId, mImageCode, new OTTCarouselInfoCallback() {

                @Override
                public void onFailed(SdkError error) {
                    LogUtils.d("VIEW--", "[UpdateLogoCover.java:onFail()] = " + error.getErrorMsg());
                    callbackResultListener(false);
                }

                @Override
                public void onSuccess(Object obj) {
                    LogoCoverResultBean bean = (LogoCoverResultBean) obj;
                    LogoCoverResultBean.LogoCover logoCover = bean.getLogoCover();
                    if (logoCover == null || TextUtils.isEmpty(logoCover.getUrl())) {
                        callbackResultListener(false);
                        return;
                    }
                    // Conversion must come before the comparison, because the stored cover already
                    // holds fractions.
                    logoCover = TransRatio(logoCover);
                    checkResultInfoChanged(logoCover);
                    if(!mResultInfoChanged) {
                        LogUtils.w("VIEW--", "[UpdateLogoCover][onSuccess] logoCover has not changed.");
                        return;
                    }
                    callbackResultListener(true);
                    showLogoCoverBean(logoCover);
                }
            });
        } else {
            callbackResultListener(false);
        }

        // poll again after the delay
        logoHandler.sendEmptyMessageDelayed(MSG_START_GET_LOGO, DELAYED_TIME);
    }

    /**
     * Width and height are fractions of the screen, so 0.204 * 1920 gives about 392 px. It throws
     * if logoView or logoCover is null; showLogoCoverBean catches that.
     */
    private void initLogoImage() {
        LogUtils.d("VIEW--", "[UpdateLogoCover][initLogoImage][logoCover]" + logoCover.toString());
        resetLogoView();
        int width = (int) (logoCover.getWidth() * DISPLAY_WIDTH);
        int height = (int) (logoCover.getHeight() * DISPLAY_HEIGHT);
        LogUtils.d("VIEW--", "[UpdateLogoCover][initLogoImage][lp.width]=" + width + "[lp.height]=" + height
                + "  DISPLAY_WIDTH = " + DISPLAY_WIDTH
                + "  DISPLAY_HEIGHT = " + DISPLAY_HEIGHT);
        lp.width = width;
        lp.height = height;
        logoView.setLayoutParams(lp);
        logoView.setImageURL(logoCover.getUrl());
    }

    private void resetLogoView() {
        LogUtils.d("VIEW--", "[UpdateLogoCover][resetLogoView()] ");
        // The layout params are read back from the view and cast, so logoView must sit inside a
        // FrameLayout. This replaces the WRAP_CONTENT params made in setLogoView().
        lp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
        lp.gravity = Gravity.NO_GRAVITY;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = DEFAULT_LOGO_WIDTH;
        lp.height = DEFAULT_LOGO_HEIGHT;
        // The posted runnable holds the same lp object that initLogoImage() and
        // updateLogoPosition() go on to change, so when it runs it applies whatever values lp has
        // by then.
        logoView.post(new Runnable() {
            @Override
            public void run() {
                logoView.setLayoutParams(lp);
                logoView.setPivotX(0);
                logoView.setPivotY(0);
            }
        });
    }

    //放大缩小
    private void scaleLogoView(float scale) {
        LogUtils.d("VIEW--", "[UpdateLogoCover][scaleLogoView()] scale=" + scale);
        logoView.setScaleX(scale);
        logoView.setScaleY(scale);
    }

    /**
     * The logo's quadrant is picked from its position ratios: an exact 0.5 on either axis, or the
     * lower-left quadrant, falls through to the default. That default pivots at the top-right like
     * the right case. Measured sizes are zero before the first layout pass.
     */
    private void setLogoPivot(float xRatio, float yRatio) {
        float currentPivotX = 0;
        float currentPivotY = 0;
        //设置放大缩小的中心点方向
        int direction;

        if (xRatio < 0.5 && yRatio < 0.5) {//左上角
            direction = PLAYER_MARK_POSITION_LEFT;
        } else if (xRatio > 0.5 && yRatio < 0.5) {//右上角
            direction = PLAYER_MARK_POSITION_RIGHT;
        } else if (xRatio > 0.5 && yRatio > 0.5) {//右下角
            direction = PLAYER_MARK_POSITION_BOTTOM;
        } else {
            direction = PLAYER_MARK_POSITION_DEFAULT;
        }

        switch (direction) {
            case PLAYER_MARK_POSITION_LEFT://左
                currentPivotX = 0;
                currentPivotY = 0;
                break;
            case PLAYER_MARK_POSITION_BOTTOM: //下
                currentPivotX = logoView.getMeasuredWidth();
                currentPivotY = logoView.getMeasuredHeight();
                break;
            case PLAYER_MARK_POSITION_RIGHT: //右
                currentPivotX = logoView.getMeasuredWidth();
                currentPivotY = 0;
                break;
            case PLAYER_MARK_POSITION_DEFAULT: //默认
                currentPivotX = logoView.getMeasuredWidth();
                currentPivotY = 0;
                break;
            default:
                currentPivotX = logoView.getMeasuredWidth();
                currentPivotY = 0;
                break;
        }
        logoView.setPivotX(currentPivotX);
        logoView.setPivotY(currentPivotY);
    }

    /**
     * Clears any earlier VOD URL before the request, so setLogoCoverBean() cannot apply a stale
     * URL while this call is in flight. A failure leaves the URL empty.
     */
    public void getVodInnerLogoUrl(String homefeedTaskId) {
        LogUtils.i("VIEW--", "[UpdateLogoCover][getVodInnerLogoUrl][imageCode] = " + homefeedTaskId);
        if (TextUtils.isEmpty(homefeedTaskId)) {
            return;
        }
        mVodInnerLogoUrl = "";
        OTTSdkCarouselLogoCoverImp info = new OTTSdkCarouselLogoCoverImp();
        info.getOTTSdkCarouselVodLogoUrl(homefeedTaskId, new OTTCarouselInfoCallback() {

            @Override
            public void onFailed(SdkError error) {
                LogUtils.i("VIEW--", "[UpdateLogoCover][getVodInnerLogoUrl][onFailed] = " + error.getErrorMsg());
            }

            @Override
            public void onSuccess(Object obj) {
                OTTSdkCarouselVodLogoUrlBean bean = (OTTSdkCarouselVodLogoUrlBean) obj;
                LogUtils.i("VIEW--", "[UpdateLogoCover][getVodInnerLogoUrl][onSuccess]");
                setVodInnerLogoUrl(bean.data.url);
            }

        });
    }

    /**
     * Drops both halves of the VOD state, so the next cover or URL waits for its counterpart
     * before anything is shown.
     */
    public void restVodLogoInfo() {
        LogUtils.d("VIEW--","[UpdateLogoCover][restVodLogoInfo]");
        logoCover = null;
        mVodInnerLogoUrl = "";
    }

    /**
     * Pairs with setVodInnerLogoUrl(): whichever of the cover or the VOD URL arrives second
     * triggers display with the VOD URL replacing the cover's own.
     */
    public void setLogoCoverBean(LogoCoverResultBean.LogoCover logoCover){
        LogUtils.d("VIEW--", "[UpdateLogoCover.setLogoCoverBean()] " + logoCover);
        this.logoCover = logoCover;
        if (!TextUtils.isEmpty(mVodInnerLogoUrl) && this.logoCover != null) {
            this.logoCover.setUrl(mVodInnerLogoUrl);
            showLogoCoverBean(this.logoCover);
        }
    }

    /**
     * A null view is ignored and any earlier view is kept.
     */
    public void setLogoView(SimpleUrlImageView logoView) {
        LogUtils.d("VIEW--", "[UpdateLogoCover.setLogoView()] view = " + logoView);
        if(logoView == null) {
            return;
        }
        this.logoView = logoView;
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing until a cover exists, so a logo that was never loaded is not made visible.
     */
    public void setLogoViewVisible(int visibility) {
        if (logoView != null && logoCover != null) {
            LogUtils.d("VIEW--", "[UpdateLogoCover][setLogoViewVisible]");
            logoView.setVisibility(visibility);
        }
    }

    public void setProgramId(String id, String imageCode) {
        mProgramId = id;
        mImageCode = imageCode;
    }

    public void setRequestFailListener(RequestFailListener listener) {
        mRequestFailListener = listener;
    }

    public void setVodInnerLogoUrl(String vodInnerLogoUrl) {
        LogUtils.d("VIEW--", "[UpdateLogoCover.setVodInnerLogoUrl][vodInnerLogoUrl] " + vodInnerLogoUrl);
        mVodInnerLogoUrl = vodInnerLogoUrl;
        if (TextUtils.isEmpty(mVodInnerLogoUrl) || logoCover == null) {
            return;
        }
        logoCover.setUrl(mVodInnerLogoUrl);
        showLogoCoverBean(logoCover);
    }

    /**
     * Stores the cover at once but defers layout to the video view's message queue, so that
     * getWidth() and getHeight() in updateLogoPosition() see the view's current size.
     */
    public void showLogoCoverBean(LogoCoverResultBean.LogoCover result) {
        LogUtils.d("VIEW--", "[UpdateLogoCover.showLogoCoverBean()] ");
        logoCover = result;
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initLogoImage();
                    updateLogoPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.w("VIEW--", "[showLogoCoverBean][run()] logoCover is null.");
                }
            }
        });
    }

    /**
     * The mRunning guard keeps repeated start() calls from creating parallel polling chains; the
     * first request goes out without delay.
     */
    public void start() {
        LogUtils.d("VIEW--", "[UpdateLogoCover][start()] mRunning = " + mRunning);
        if (mRunning) {
            return;
        }
        mRunning = true;
        logoHandler.sendEmptyMessage(MSG_START_GET_LOGO);
    }

    /**
     * Removes the queued poll and clears the ids, so a later start() polls nothing until
     * setProgramId() is called again. A request already sent can still complete and draw.
     */
    public void stop() {
        LogUtils.d("VIEW--", "[UpdateLogoCover][stop()]  mRunning = " + mRunning);
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mProgramId = "";
        mImageCode = "";
        logoHandler.removeMessages(MSG_START_GET_LOGO);
    }

    /**
     * Margins place the logo's top-left corner at ratios of the video size. For example, xRatio
     * 0.05 on a 1280-wide video gives leftMargin 64.
     */
    public void updateLogoPosition() {
        LogUtils.d("VIEW--", "[UpdateLogoCover][updateLogoPosition()] ");
        if (logoCover == null) {
            LogUtils.w("VIEW--", "[UpdateLogoCover][updateLogoPosition()] logoCover is null.");
            return;
        }
        float xRatio = logoCover.getXRatio();
        float yRatio = logoCover.getYRatio();
        int videoWidth = mVideoView.getWidth();
        int videoHeight = mVideoView.getHeight();
        int leftMargin = (int) (xRatio * videoWidth);
        int topMargin = (int) (yRatio * videoHeight);
        LogUtils.d("VIEW--", "[UpdateLogoCover][updateLogoPosition()] xRatio=" + xRatio + ",yRatio=" + yRatio + ",videoWidth=" + videoWidth + ",videoHeight=" + videoHeight + ",mVideoView.getX()=" + mVideoView.getX() + ",mVideoView.getY()=" + mVideoView.getY());
        LogUtils.d("VIEW--", "[UpdateLogoCover][updateLogoPosition()] leftMargin=" + leftMargin + ", topMargin=" + topMargin);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        logoView.setLayoutParams(lp);
        // Zero ratios select the top-left pivot, so the scaling below shrinks the logo toward its
        // margin point and does not move it.
        setLogoPivot(0, 0);
        // The logo was sized against the full screen, so it is scaled by the video's share of the
        // screen width. A 1280-wide video on a 1920 screen gives 0.667, and a 392 px logo draws
        // about 261 px wide. The same factor is applied to both axes.
        scaleLogoView(videoWidth / (float) DISPLAY_WIDTH);
    }

    public class LogoHandler extends Handler {
        public WeakReference<UpdateLogoCover> selfView;

        public LogoHandler(UpdateLogoCover self) {
            selfView = new WeakReference<>(self);
        }

        /**
         * Only MSG_START_GET_LOGO is handled, and only while the weak reference still resolves.
         */
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("VIEW--", "[UpdateLogoCover][dispatchMessage()] ");
            if (selfView == null || selfView.get() == null) {
                return;
            }
            int what = msg.what;
            if (what != MSG_START_GET_LOGO) {
                return;
            }
            if (selfView.get() == null) {
                return;
            }
            // Drops any other queued poll so that only the one getLogoCoverInfo() schedules stays
            // pending. Without this, a start() during a pending delay could double the polling
            // rate.
            removeMessages(MSG_START_GET_LOGO);
            getLogoCoverInfo();
        }
    }
}
