/*
 * Runs one ad from its request to a single ending, with subclasses supplying the UI parts. open
 * moves the status from NONE to OPENING and asks the event listener for the placement.
 * dataCallback then gets binder, presenter and converter from createAdComponents, converts the
 * data, creates the view, binds it, and adds it to a parent, registering the container as the
 * binder's listener. Later events arrive through the AdLifecycleCallback methods, and the view
 * detaching from its window also ends the ad. Each ending sets a terminal status and end time on
 * the calling thread, posts its listener call and release steps to the main thread in a fixed
 * order, and asks for material caching.
 */
package com.ralrebex.sdk.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ralrebex.sdk.ad.api.IAd;
import com.ralrebex.sdk.ad.api.OnAdListener;
import com.ralrebex.sdk.ad.material.AdEventListener;
import com.ralrebex.sdk.ad.material.AdReporter;
import com.ralrebex.sdk.ad.request.Callback;
import com.ralrebex.sdk.ad.request.TimeoutCallback;
import com.ralrebex.sdk.ad.model.AdMaterial;
import com.ralrebex.sdk.ad.model.AdPlacement;
import com.ralrebex.sdk.ad.model.AdSlot;
import com.ralrebex.sdk.ad.ui.binder.AdViewBinder;
import com.ralrebex.sdk.ad.ui.binder2.AdBinder;
import com.ralrebex.sdk.ad.ui.data.AdData;
import com.ralrebex.sdk.ad.ui.view.AdView;
import com.ralrebex.sdk.ad.log.ContextUtil;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.log.PermissionUtil;
import com.ralrebex.sdk.api.exception.KyException;
import com.ralrebex.sdk.upload.AroundDeviceInfoUploader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 所有广告容器的基类，实现基本的请求逻辑。
 *
 * @param <V> 广告 View 类型。
 * @param <M> 转换后的广告数据类型。
 */
public abstract class BaseAdContainer<V extends AdView, M extends AdData>
    implements View.OnAttachStateChangeListener, IAd, AdLifecycleCallback<V, M> {
    private static final String TAG = "BaseAdContainer";
    /**
     * Bound to the main looper so listener calls and view removal run on the UI thread, whichever
     * thread reports an event.
     */
    private Handler mainHandler;

    /**
     * 状态
     */
    protected AdStatus status;

    /**
     * Weak, so the container does not keep an Activity alive. Once it is cleared, every context
     * check fails: close, display, failure, completion and skip are then ignored, while detach
     * still acts.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Null until setParentView is called; when it or its referent is null, the Activity's content
     * view is used instead.
     */
    protected WeakReference<ViewGroup> parentViewRef;

    /**
     * Weak, and filled only in onSuccess once the view exists, so release steps find no view
     * before that.
     */
    private WeakReference<AdView> adViewRef;

    private AdSlot adSlot;

    /**
     * Set in onSuccess from createAdComponents and null before then, which the release steps check
     * for.
     */
    protected UiCollector adComponents;

    /**
     * Holds the converted placement data; it also gathers each displayed material for monitors and
     * the status report.
     */
    protected AdData adConverter;

    protected AdEventListener adManager;

    /**
     * Cleared by releaseCallback at the end of each ending's posted work, so listener calls stop
     * after that point.
     */
    private OnAdListener adListener;

    /**
     * The context may be of any kind, but only an application context or a live Activity passes
     * the later checks, and placing the view without a parent needs an Activity.
     */
    public BaseAdContainer(Context context, AdSlot slot, AdEventListener sdk) {
        this.contextRef = new WeakReference(context);
        this.adSlot = slot;
        this.adManager = sdk;
        this.status = new AdStatus();
        this.status.setStatus(AdStatus.STATUS_NONE);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void open() {
        LogUtil.debug(TAG, "open... " + this.status.getStatus());
        // open works only once: a second call, or a call in any state but NONE, throws
        // KyException. The response then arrives through dataCallback.
        if (!this.status.isIdle()) {
            throw new KyException("SDK has not been init or function open() has been called.");
        } else {
            // 更新状态
            this.status.setStatus(AdStatus.STATUS_OPENING);
        }

        // 请求数据
        this.adManager.requestAd(this.adSlot, new TimeoutCallback<AdPlacement>(this.dataCallback));
    }

    @Override
    public void close() {
        LogUtil.debug(TAG, "close... " + this.status.getStatus());
        // Ignored once the ad is terminal or the context is unusable, so closing after completion
        // or failure does nothing.
        if (isAdContextValid() && !this.status.isTerminated()) {
            // 更新状态
            this.status.setStatus(AdStatus.STATUS_CLOSED);
            // Status and end time are set on the calling thread before posting, so events arriving
            // before the Runnable runs already see a terminal state, and the duration used by
            // monitors ends here.
            this.status.markEnd();

            // 发送主线程回调，按序执行
            postToMain(new Runnable() {
                // Monitors and the TYPE_ONE report read the converter and the status, so they run
                // before release hands the converter back; the listener hears onAdClose before
                // release clears it. Removing the view fires onViewDetachedFromWindow, which only
                // logs because the status is already terminal.
                @Override
                public void run() {
                    // 发送监播
                    sendMonitors();
                    callbackOnClosed();
                    // 上报广告状态
                    reportStatus(AdReporter.TYPE_ONE);
                    // 释放 SDK 回调
                    releaseSdkCallback();
                    // 释放
                    release();
                }
            });

            // 执行SDK缓存
            cacheMaterial();
        } else {
            LogUtil.debug(TAG,
                "context or ad status is invalid: " + isAdContextValid() + "; " + this.status.getStatus());
        }
    }

    @Override
    public void setOnAdListener(@NonNull OnAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void setParentView(@Nullable ViewGroup view) {
        // Read when the view is added in onSuccess and again when it is removed; a null view, like
        // never calling this, sends both to the Activity's content view.
        this.parentViewRef = new WeakReference<ViewGroup>(view);
    }

    @Override
    public boolean isDisplaying() {
        return this.status.isShowing();
    }

    @Override
    public boolean isBeforeDisplaying() {
        return this.status.isBeforeShowing();
    }

    @Override
    public void onTargetBind(V adView, M adConverter) {
        LogUtil.debug(TAG, "onTargetBind... " + this.status.getStatus());
        // Moves to SHOWING only from a non-terminal state with a usable context. The listener's
        // onAdDisplay follows later on the main thread, and permissions are requested only when
        // the context is an Activity.
        if (isAdContextValid() && !this.status.isTerminated()) {
            // 更新状态
            this.status.setStatus(AdStatus.STATUS_SHOWING);

            // 显示广告时发送回调
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callbackOnDisplaying();
                }
            });

            //权限处理
            requestPermissions();
        } else {
            LogUtil.debug(TAG,
                "context or ad status is invalid: " + isAdContextValid() + "; " + this.status.getStatus());
        }
    }

    @Override
    public void onAdDisplay() {
        // Records the display start used by getDuration; no status check is made here.
        LogUtil.debug(TAG, "onAdDisplay... " + this.status.getStatus());
        // 记录广告开始时间
        this.status.markStart();
    }

    @Override
    public void onDisplayingMaterial(AdMaterial material) {
        LogUtil.debug(TAG, "onDisplayingMaterial... " + this.status.getStatus());
        // Materials reported before data conversion has finished have nowhere to go and are
        // dropped.
        if (this.adConverter != null) {
            this.adConverter.addMaterial(material);
        }
    }

    @Override
    public void onFail(final Throwable e) {
        LogUtil.debug(TAG, "onFail: " + this.status.getStatus());
        LogUtil.logException(e);
        // Unlike the other endings, failure releases the UI before notifying the listener, and
        // sends no monitors, no status report and no uploader call.
        if (isAdContextValid() && !this.status.isTerminated()) {
            // 更新状态
            this.status.setStatus(AdStatus.STATUS_FAILED);
            this.status.markEnd();

            // 发送主线程回调，按序执行
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // 释放UI
                    releaseUI();

                    // 显示失败回调
                    callbackOnFailed(e);

                    // 释放回调
                    releaseCallback();
                }
            });

            // 执行SDK缓存
            cacheMaterial();
        } else {
            LogUtil.debug(TAG,
                "context or ad status is invalid: " + isAdContextValid() + "; " + this.status.getStatus());
        }
    }

    @Override
    public void onCompletion(String eventType) {
        LogUtil.debug(TAG, "onCompletion: " + eventType + ", " + this.status.getStatus());
        // Completion removes the view and releases the converter first, then sends monitors, calls
        // onAdFinish and reports TYPE_TWO, and finally clears the listener.
        if (isAdContextValid() && !this.status.isTerminated()) {
            // 更新状态
            this.status.setStatus(AdStatus.STATUS_COMPLETED);
            this.status.markEnd();

            // 发送主线程回调，按序执行
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // 释放UI
                    releaseUI();

                    // 发送监播
                    sendMonitors();

                    callbackOnFinished();
                    // 上报广告状态
                    reportStatus(AdReporter.TYPE_TWO);
                    // 释放 SDK 回调
                    releaseSdkCallback();

                    // 释放回调
                    releaseCallback();
                }
            });

            // 执行SDK缓存
            cacheMaterial();
        } else {
            LogUtil.debug(TAG,
                "context or ad status is invalid: " + isAdContextValid() + "; " + this.status.getStatus());
        }
    }

    @Override
    public void onAdSkip() {
        LogUtil.debug(TAG, "onAdSkip... " + this.status.getStatus());
        // Follows the same steps and order as close, but the listener hears onAdSkip and the
        // report is TYPE_THREE.
        if (isAdContextValid() && !this.status.isTerminated()) {
            // 更新状态
            this.status.setStatus(AdStatus.STATUS_SKIPPED);
            this.status.markEnd();

            // 发送主线程回调，按序执行
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // 发送监播
                    sendMonitors();

                    callbackOnSkipped();
                    reportStatus(AdReporter.TYPE_THREE);
                    releaseSdkCallback();
                    release();
                }
            });

            // 执行SDK缓存
            cacheMaterial();
        } else {
            LogUtil.debug(TAG,
                "context or ad status is invalid: " + isAdContextValid() + "; " + this.status.getStatus());
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        LogUtil.debug(TAG, "onViewAttachedToWindow");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        LogUtil.debug(TAG, "onViewDetachedFromWindow... " + this.status.getStatus());
        // Unlike the other endings, no context is checked here, so a detach ends the ad even after
        // the Activity is gone. It also ends an ad still being built if the view detaches before
        // SHOWING. Detaches caused by release arrive with a terminal status and only log.
        if (this.status.isTerminated()) {
            LogUtil.debug(TAG,
                "ad status is invalid: " + this.status.getStatus());
        } else {
            // 更新状态
            this.status.setStatus(AdStatus.STATUS_DETACHED);
            this.status.markEnd();

            // 发送主线程回调，按序执行
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // 发送监播
                    sendMonitors();

                    callbackOnTerminated();
                    reportStatus(AdReporter.TYPE_FOUR);
                    releaseSdkCallback();
                    release();
                }
            });

            // 执行SDK缓存
            cacheMaterial();
        }
    }

    /**
     * Called once per open, after the status becomes REQUESTING, on the thread that delivers the
     * data; a null binder, presenter or converter throws inside onSuccess and ends the ad through
     * onFail.
     */
    protected abstract UiCollector createAdComponents(@NonNull AdPlacement adPlacement);

    /**
     * With no parent the context must be an Activity; otherwise the cast throws, and onSuccess
     * turns that into a failure.
     */
    protected void addAdViewIntoParent(@Nullable Context context, @Nullable View view, @Nullable ViewGroup parentView) {
        LogUtil.debug(TAG, "addAdViewIntoParent... " + this.status.getStatus());
        ViewGroup newParent;
        if (parentView == null) {
            LogUtil.debug(TAG, "find parent view from activity");
            newParent = (ViewGroup)((Activity)context).findViewById(android.R.id.content);
        } else {
            newParent = parentView;
        }

        newParent.addView(view);
    }

    private boolean isContextValid(Context context) {
        return ContextUtil.isContextValid(context);
    }

    private boolean isAdContextValid() {
        return ContextUtil.isContextValid(getContext());
    }

    /**
     * Always queues, even when already on the main thread, so posted steps run after the current
     * call returns and in the order they were posted.
     */
    private void postToMain(Runnable runnable) {
        if (runnable != null) {
            this.mainHandler.post(runnable);
        }
    }

    /**
     * Used by close, skip and detach; completion and failure call releaseUI and releaseCallback
     * themselves.
     */
    private void release() {
        LogUtil.debug(TAG, "release");
        // 释放UI内容
        releaseUI();
        // 释放回调
        releaseCallback();
    }

    /**
     * Binder release comes first, then removal from the parent, then converter release; each step
     * tolerates a missing view or missing components.
     */
    private void releaseUI() {
        LogUtil.debug(TAG, "releaseUI");
        // 释放 ad view
        releaseAdView();
        // 从父布局中移除
        removeAdViewFromParent();
        // 释放 converter
        releaseAdConverter();
    }

    private void releaseCallback() {
        LogUtil.debug(TAG, "releaseCallback");
        // 释放回调
        this.adListener = null;
    }

    /** 释放广告视图 */
    protected void releaseAdView() {
        LogUtil.debug(TAG, "releaseAdView");
        AdView adView = getAdView();
        if (adView != null && adComponents != null) {
            try {
                this.adComponents.getBinder().release(adView);
            } catch (Throwable tr) {
                LogUtil.logException(tr);
            }
        }
    }

    /** 从父布局中移除广告视图 */
    protected void removeAdViewFromParent() {
        LogUtil.debug(TAG, "removeAdViewFromParent");
        Context context = getContext();
        AdView adView = getAdView();
        ViewGroup parentView = getParentView();
        // Removal needs an Activity context even when a parent view was given; otherwise the view
        // is left where it is.
        if (context != null && context instanceof Activity && adView != null) {
            ViewGroup viewParent = parentView;

            if (viewParent == null) {
                viewParent = (ViewGroup)((Activity)context).findViewById(android.R.id.content);
            }
            viewParent.removeView(adView);
        }
    }

    protected void releaseAdConverter() {
        LogUtil.debug(TAG, "releaseAdConverter");
        if (adComponents != null && adConverter != null) {
            try {
                this.adComponents.getConverter().release(adConverter);
            } catch (Throwable tr) {
                LogUtil.logException(tr);
            }
        }
    }

    private void sendMonitors() {
        LogUtil.debug(TAG, "sendMonitors");
        if (adConverter != null) {
            List<AdMaterial> materials = adConverter.getMaterials();
            // A material is sent when it has no valid time, when its own displayTime is at most
            // its valid time, or when the ad's duration in ms has reached validDisplayTime
            // seconds. For example, valid time 5 with displayTime 15 is sent only if getDuration()
            // is at least 5000.
            for (AdMaterial material : materials) {
                // 展示时长不足有效时长的素材不发送监播
                if (material.validDisplayTime <= 0
                    || material.displayTime <= material.validDisplayTime
                    || status.getDuration() >= material.validDisplayTime * 1000L) {
                    adManager.sendMonitors(material);
                }
            }
        }
    }

    private void releaseSdkCallback() {
        // Called on every ending except failure.
        AroundDeviceInfoUploader.getInstance().upload(null);
    }

    private void reportStatus(int reportType) {
        // Skipped when no data was converted, as for an ad closed while still OPENING.
        if (adConverter != null) {
            // 上报广告状态
            AdReporter.reportAdEvent(adManager,
                adConverter.getAdvertisement(),
                status, reportType);
        }
    }

    private void cacheMaterial() {
        LogUtil.debug(TAG, "cacheMaterial");
        // Runs on the calling thread right after posting, not inside the Runnable, so it may start
        // before the listener hears of the ending.
        this.adManager.cacheMaterials();
    }

    /**
     * Receives the requested placement on whatever thread delivers it and builds the ad from it;
     * any exception while building becomes a failure.
     */
    private Callback<AdPlacement> dataCallback = new Callback<AdPlacement>() {
        @Override
        public void onSuccess(@NonNull AdPlacement placement) {
            LogUtil.debug(TAG, "data request onSucess");
            LogUtil.debug(TAG, placement.toString());

            Context context = getContext();
            // Drops the result unless the status is still OPENING, so a response arriving after
            // close or failure, or a second delivery, does nothing.
            if (!isContextValid(context) || !status.isOpening()) {
                LogUtil.debug(TAG,
                    "context or ad status is invalid: " + isContextValid(context) + "; " + status.getStatus());
                return;
            }

            try {
                // 更新状态
                status.setStatus(AdStatus.STATUS_REQUESTING);

                // The status is already REQUESTING here, so a repeated delivery is dropped by the
                // check above, while close, failure and detach still apply during building.
                adComponents = createAdComponents(placement);

                AdViewBinder adViewBinder = adComponents.getBinder();
                AdBinder adPresenter = adComponents.getPresenter();

                // 设置回调
                adViewBinder.setListener(BaseAdContainer.this);

                // 数据转换
                AdData targetModel = adComponents.getConverter().convert(placement);

                adConverter = targetModel;
                adConverter.setCollector(status);

                // The attach listener is registered before the view is added, so later detaches
                // are seen; the presenter binds the data before the view is attached, and the
                // binder shows it last.
                AdView adView = adViewBinder.createView(context);
                // 设置广告 view 属性监听回调
                adView.addOnAttachStateChangeListener(BaseAdContainer.this);

                // Wrap 为 WeakReference
                adViewRef = new WeakReference<AdView>(adView);

                // 广告数据 绑定到 广告 View 上
                adPresenter.bind(adView, adConverter);

                // addView 到父 View 上
                addAdViewIntoParent(context, adView, getParentView());

                // 展示 View
                adViewBinder.bind(adView, adConverter);

            } catch (Throwable tr) {
                LogUtil.logException(tr);
                // onFailure calls onFail; with the status still REQUESTING, the ad moves to FAILED
                // and releases whatever UI was already built.
                onFailure(tr);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            LogUtil.debug(TAG, "data request onFail");
            onFail(error);
        }
    };

    /**
     * An application context skips the request; only an Activity is passed on.
     */
    private void requestPermissions() {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            PermissionUtil.requestPermissions((Activity) context);
        }
    }

    @Nullable
    private AdView getAdView() {
        return this.adViewRef == null ? null : this.adViewRef.get();
    }

    @Nullable
    private Context getContext() {
        return this.contextRef == null ? null : this.contextRef.get();
    }

    @Nullable
    private ViewGroup getParentView() {
        return this.parentViewRef == null ? null : this.parentViewRef.get();
    }

    //////////////////////// 以下是主线程回调 ////////////////////////////

    @MainThread
    private void callbackOnDisplaying() {
        LogUtil.debug(TAG, "callbackOnDisplaying");
        // The listener may never have been set, or may already have been cleared by an ending's
        // release, hence the null check in every callback here.
        if (this.adListener != null) {
            this.adListener.onAdDisplay();
        }
    }

    @MainThread
    private void callbackOnFailed(Throwable error) {
        LogUtil.debug(TAG, "callbackOnFailed");
        if (this.adListener != null) {
            this.adListener.onAdFail(error);
        }
    }

    @MainThread
    private void callbackOnFinished() {
        LogUtil.debug(TAG, "callbackOnFinished");
        if (this.adListener != null) {
            this.adListener.onAdFinish();
        }
    }

    @MainThread
    private void callbackOnClosed() {
        LogUtil.debug(TAG, "callbackOnClosed");
        if (this.adListener != null) {
            this.adListener.onAdClose();
        }
    }

    @MainThread
    private void callbackOnTerminated() {
        LogUtil.debug(TAG, "callbackOnTerminated");
        if (this.adListener != null) {
            this.adListener.onAdTerminate();
        }
    }

    @MainThread
    private void callbackOnSkipped() {
        LogUtil.debug(TAG, "callbackOnSkipped");
        if (this.adListener != null) {
            this.adListener.onAdSkip();
        }
    }
}
