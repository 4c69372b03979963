package com.ralrebex.sdk.ad.ui.binder;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.ui.AdLifecycleCallback;
import com.ralrebex.sdk.ad.ui.callback.CountDownController;
import com.ralrebex.sdk.ad.ui.data.AdData;
import com.ralrebex.sdk.ad.ui.view.AdView;
import com.ralrebex.sdk.api.exception.KyException;

import java.lang.ref.WeakReference;

/**
 * Binds data to a view, runs the countdown and handles the skip key. The view is held weakly, so
 * getView may return null after collection.
 */
public abstract class AdViewBinder<V extends AdView, M extends AdData> implements View.OnKeyListener {
    protected static final String TAG = AdViewBinder.class.getSimpleName();
    @Nullable protected AdLifecycleCallback listener;
    protected M adData;
    private CountDownController callback;
    private boolean showCountDown;
    private boolean canSkip;
    private boolean nowCanSkip;
    private WeakReference<V> viewRef;

    public AdViewBinder() {
    }

    public void setCallback(CountDownController callback) {
        this.callback = callback;
    }

    public void setListener(@Nullable AdLifecycleCallback listener) {
        this.listener = listener;
    }

    /**
     * 创建View，必须在主线程调用
     */
    @MainThread
    public abstract @Nullable V createView(@NonNull Context context);

    /**
     * 绑定M到V上
     */
    public final void bind(V view, M data) {

        try {
            adData = data;
            attachAd(view, data);
        } catch (Throwable e) {
            if (listener != null) {
                listener.onFail(e);
            }
        }
    }

    /**
     * viewRef is set first so getView works during binding and onBound. The key listener and
     * callbacks run only after a successful bind.
     */
    private void attachAd(V view, M data) {

        this.viewRef = new WeakReference<>(view);

        if (!bindViewData(view, data)) {
            throw new KyException("Target bind error.");
        }

        view.setOnKeyListener(this);

        if (listener != null) {
            listener.onTargetBind(view, data);
            listener.onDisplayingMaterial(data.getMaterial());
        }

        onBound();
    }

    /**
     * 释放V
     */
    public final void release(V view) {
        if (callback != null) {
            callback.stop();
        }
        releaseView(view);
    }

    protected abstract void releaseView(V view);

    protected abstract boolean bindViewData(V view, M data);

    @Nullable
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        if (listener == null || !canSkip || !nowCanSkip) {
            return false;
        }

        int action = keyEvent.getAction();
        LogUtil.debug(TAG, "keyCode = " + keyCode + ", action = " + action);

        if (isSkipKey(keyCode, action)) {
            listener.onAdSkip();
            return true;
        }

        return false;
    }

    private boolean isSkipKey(int keyCode, int action) {
        return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && action == KeyEvent.ACTION_UP;
    }

    protected void onBound() {
    }

    /**
     * Resets nowCanSkip on every start. The view takes focus so it can receive the skip key. The
     * duration passed to the controller is read at this moment.
     */
    void startCountDown() {
        showCountDown = adData.isCountDownEnabled();
        canSkip = adData.isSkippable();
        nowCanSkip = false;

        LogUtil.debug(TAG, "showCountDown = " + showCountDown + ", canSkip = " + canSkip + ", nowCanSkip = " + nowCanSkip);

        V view = getView();
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true); //使view能够获得焦点
            view.requestFocus(); //请求焦点
            view.initCountDownAndSkip(showCountDown, canSkip, nowCanSkip);
        }

        if (callback != null) {
            callback.start(this, adData.getDuration());
        }
    }

    /**
     * 更新倒计时
     */
    public void onCountDown(int total, int played) {

        V view = getView();
        if (view == null) {
            return;
        }

        int countDown = adData.getCountDown();
        if (canSkip && !nowCanSkip) {
            // 修改“可以跳过广告”状态
            nowCanSkip = played >= countDown;

            LogUtil.debug(TAG, "now can skip = " + nowCanSkip);

            if (nowCanSkip) {
                LogUtil.debug(TAG, "now can skip ad");
                view.enableSkip();
            }
        }

        view.updateCountDown(total, countDown, played);
    }

    /**
     * 倒计时结束
     */
    public void onCountDownFinished() {
        LogUtil.debug(TAG, "finishCountDown");
        if (listener != null) {
            listener.onCompletion("ad play completed");
        }
    }
}
