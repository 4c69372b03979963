/*
 * Stacks three children in one FrameLayout: a video output view, a corner logo image, and an
 * optional WebView for floating H5 ads. DataConfig.cropFunSwitchOn decides whether the video view
 * is a texture or a surface. Logo work goes to an UpdateLogoCover, which only getVodInnerLogoUrl
 * or setLogoCoverWithId create, so setLogoCoverData and showMarkView do nothing before one of them
 * runs. The WebView is built by initH5Player and stays hidden until showNatantAd, which a matching
 * page title triggers through OTTPlayerManager. finishNatantAdPlay tears the WebView down, and it
 * also runs on detach.
 */
package com.ixraren.ottplayer.base;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.protocols.Constants;
import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.databean.epg.bean.LogoCoverResultBean;
import com.ixraren.protocols.databean.epg.bean.UpperPlayObj;
import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.iplayer.RatioSurfaceView;
import com.ixraren.protocols.iplayer.RatioTextureView;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.SimpleUrlImageView;

import java.io.ByteArrayInputStream;

public class BaseVideoView extends FrameLayout implements IBaseVideoView {

    /**
     * Built in initVideoView and resetSurface; removeSurface sets it to null until resetSurface
     * runs again.
     */
    public IResizeModeView playerView;
    /**
     * Null until initH5Player runs, and null again after finishNatantAdPlay.
     */
    public WebView mWebView;
    public SimpleUrlImageView logoCoverView;
    /**
     * View width over a 1920-pixel baseline, set in onSizeChanged; a 1280-wide view gives 0.6667,
     * a 3840-wide one gives 2.0.
     */
    public float markViewScale = 1.0f;

    /**
     * Set to VOD by getVodInnerLogoUrl and to LIVE by setLogoCoverWithId; in this class it is only
     * logged.
     */
    public MediaType mMediaType = MediaType.VOD;
    public UpdateLogoCover updateLogoCover;
    /**
     * Only setLogoCoverWithId assigns this, and nothing here clears it, so after one live call
     * hideMarkView keeps stopping the updater.
     */
    public String playId;

    /**
     * Both constructors make the container non-focusable before adding children, so the player
     * view is added first and the logo is drawn above it.
     */
    public BaseVideoView(Context context) {
        super(context);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        initVideoView();
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        initVideoView();
    }

    /**
     * addView appends, so a player view re-added through resetSurface ends up drawn above the logo
     * and any WebView already present.
     */
    private void addPlayerView(IResizeModeView targetView) {
        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(targetView.getView(), lp);
    }

    private void initVideoView() {
        LogUtils.i("VIEW--", "[BaseVideoView][initVideoView]");
        // With the switch on, the view is a TextureView variant and getHolder returns null; with
        // it off, getHolder casts this to SurfaceView.
        playerView = DataConfig.cropFunSwitchOn ? new RatioTextureView(getContext()) : new RatioSurfaceView(getContext());
        addPlayerView(playerView);
        addLogoView();
    }

    /**
     * The scale argument is only logged; the updater is asked to reposition the logo, and only if
     * one exists.
     */
    private void setMarkViewScale(float scale) {
        LogUtils.d("VIEW--", "[BaseVideoView][setMarkViewScale] scale =" + scale);
        if (null != updateLogoCover) {
            updateLogoCover.updateLogoPosition();
        }
    }

    private void setWebViewSettings() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
                // Refuse pages whose certificate fails validation
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Host match: a URL whose host is a NatantWhiteList entry or a subdomain of one
                // loads normally, and an empty list blocks every request.
                boolean isWhiteUrl = false;
                // URLs with no host, such as about: or data: URLs, leave host null and fall
                // through to the blocked branch.
                String host = Uri.parse(url).getHost();
                for (String whiteUrl : Constants.NatantWhiteList) {
                    if (host != null && (host.equalsIgnoreCase(whiteUrl)
                            || host.toLowerCase().endsWith("." + whiteUrl.toLowerCase()))) {
                        isWhiteUrl = true;
                        break;
                    }
                }
                if (isWhiteUrl) {
                    // The default WebViewClient returns null here, which lets the WebView fetch
                    // the resource itself.
                    return super.shouldInterceptRequest(view, url);
                } else {
                    // Blocked requests get an empty HTML body instead of a network load.
                    return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("".getBytes()));
                }
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持多Javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);// 设置缩放开关
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets http resources load inside https pages, though each request still goes through
            // the host check above.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The ad is shown only when the title contains the marker text and the WebView is
                // not yet visible, so repeated title callbacks do not call showNatantAd again.
                if (!TextUtils.isEmpty(title) && title.contains("Dapend Sample") &&
                        mWebView.getVisibility() != VISIBLE) {
                    OTTPlayerManager.showNatantAd(BaseVideoView.this);
                }
            }
        });
    }

    /**
     * The logo starts invisible at a fixed 392x182 pixels with no gravity, so it sits at the
     * top-left. FIT_XY stretches any image to fill that box.
     */
    public void addLogoView() {
        logoCoverView = new SimpleUrlImageView(getContext());
        logoCoverView.setFocusable(false);
        logoCoverView.setVisibility(View.INVISIBLE);
        logoCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = 182;
        lp.width = 392;
        addView(logoCoverView, lp);
    }

    @Override
    public void finishNatantAdPlay() {
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy() is called on it.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.removeAllViews();
            mWebView.destroy();
            // Clearing the field makes a second call a no-op and makes the next initH5Player build
            // a new WebView.
            mWebView = null;
        }
    }

    public SurfaceHolder getHolder() {
        return DataConfig.cropFunSwitchOn ? null : ((SurfaceView) playerView).getHolder();
    }

    @Override
    public IResizeModeView getPlayerView() {
        return playerView;
    }

    /**
     * logo角标接口
     * @param imageCode
     */
    @Override
    public void getVodInnerLogoUrl(String imageCode) {
        LogUtils.i("VIEW--", "[BaseVideoView][getVodInnerLogoUrl][imageCode] = " + imageCode);
        // An empty code returns before any logo state is touched, so a running updater is left
        // alone.
        if (TextUtils.isEmpty(imageCode)) {
            return;
        }
        // Lazy creation shared with setLogoCoverWithId; the updater is then reused across later
        // calls.
        if (null == updateLogoCover) {
            updateLogoCover = new UpdateLogoCover(this);
            updateLogoCover.setLogoView(logoCoverView);
        }
        // The updater is stopped and its earlier VOD logo info cleared before the new request is
        // issued.
        updateLogoCover.stop();
        updateLogoCover.restVodLogoInfo();
        mMediaType = MediaType.VOD;
        updateLogoCover.getVodInnerLogoUrl(imageCode);
    }

    @Override
    public View getSelf() {
        return this;
    }

    public void hideMarkView() {
        LogUtils.i("VIEW--", "[BaseVideoView][hideMarkView][mMediaType] = " + mMediaType);
        // The updater is stopped only once a live id has been set; the logo view is hidden in
        // every case where it exists.
        if (!TextUtils.isEmpty(playId)) {
            if (null != updateLogoCover) {
                updateLogoCover.stop();
            }
        }
        if (null == logoCoverView) {
            return;
        }
        logoCoverView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initH5Player(String url) {
        // An empty URL is ignored, which leaves any existing WebView and its page as they are.
        if (TextUtils.isEmpty(url)) return;
        if (mWebView == null) {
            mWebView = new WebView(getContext());
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mWebView, lp);
            setWebViewSettings();
        } else {
            // A reused WebView is hidden again, so the next page stays invisible until its title
            // triggers showNatantAd. It is re-added if something removed it from the layout.
            mWebView.setVisibility(View.INVISIBLE);
            if (mWebView.getParent() == null) {
                FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(mWebView, lp);
            }
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the container destroys the ad WebView, so a later ad needs initH5Player again.
        finishNatantAdPlay();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width is scaled against a 1920-wide baseline, and the height is not used.
        markViewScale = w / 1920f;
        LogUtils.d("VIEW--", "[BaseVideoView][onSizeChanged]-w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh +
                ",markViewScale=" + markViewScale);
        setMarkViewScale(markViewScale);
    }

    public void removePlayerView() {
        removeView(playerView.getView());
    }

    @Override
    public void removeSurface() {
        // The view is removed only if it is still a child. Only the surface variant gets
        // release(), and nulling the field makes a repeated call do nothing.
        if (playerView != null && indexOfChild(playerView.getView()) != -1) {
            if (playerView instanceof RatioSurfaceView)
                ((RatioSurfaceView) playerView).release();
            removeView(playerView.getView());
            playerView = null;
            LogUtils.d("mp--", "[removeSurface][remove surface in BaseVideoView visbility = " + getVisibility() + "]");
        }

    }

    @Override
    public void resetSurface() {
        //移除并释放旧的surface
        removeSurface();
        //new以便系统创建新的surface
        playerView = DataConfig.cropFunSwitchOn ? new RatioTextureView(getContext()) : new RatioSurfaceView(getContext());
        // The new player view is appended last, so it becomes the top child in z-order.
        addPlayerView(playerView);
        LogUtils.d("mp--", "[resetSurface][create new surface because changeEng basevideoview visbility = " + getVisibility() + "]");
    }

    @Override
    public void setLogoCoverData(UpperPlayObj.InnerLogoObj mInnerLogoObj) {
        LogUtils.d("VIEW--", "[BaseVideoView][setLogoCoverData][vod][mInnerLogoObj]");
        //根据数据显示对应的logo
        if (null == mInnerLogoObj) {
            LogUtils.d("VIEW--", "[BaseVideoView][setLogoCoverData][vod][mInnerLogoObj][null]");
            return;
        }
        if (null == updateLogoCover) {
            LogUtils.d("VIEW--", "[BaseVideoView][setLogoCoverData][vod][updateLogoCover][null]");
            return;
        }
        // Logo data that the playback source did not supply is ignored here.
        if (!mInnerLogoObj.isPlayProvided) {
            LogUtils.d("VIEW--", "[BaseVideoView][setLogoCoverData][vod][isPlayProvided][false]");
            return;
        }
        LogUtils.d("VIEW--", "[BaseVideoView][setLogoCoverData][vod][mInnerLogoObj][before]" + mInnerLogoObj.toString());
        //获取内容区内的角标坐标
        mInnerLogoObj.getInnerLogoObjIncludedPadding(mInnerLogoObj);
        LogoCoverResultBean.LogoCover mLogoCover = new LogoCoverResultBean.LogoCover();
        mLogoCover.setXRatio((float) mInnerLogoObj.innerLogo_ax);
        mLogoCover.setYRatio((float) mInnerLogoObj.innerLogo_ay);
        mLogoCover.setWidth((float) mInnerLogoObj.innerLogo_awidth);
        mLogoCover.setHeight((float) mInnerLogoObj.innerLogo_aheight);
        // This bean is always marked as playback-provided, since the checks above rejected
        // anything else.
        mLogoCover.setPlayProvided(true);
        updateLogoCover.setLogoCoverBean(mLogoCover);
    }

    @Override
    public void setLogoCoverWithId(String id, String identification) {
        LogUtils.i("VIEW--", "[BaseVideoView][setLogoCoverWithId][id] = " + id + " [identification] = " + identification);
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(identification)) {
            return;
        }
        if (null == updateLogoCover) {
            updateLogoCover = new UpdateLogoCover(this);
            updateLogoCover.setLogoView(logoCoverView);
        }
        updateLogoCover.stop();
        updateLogoCover.restVodLogoInfo();
        // Both callbacks only log, so a failed request leaves the logo state as the updater
        // handles it.
        updateLogoCover.setRequestFailListener(new UpdateLogoCover.RequestFailListener() {
            @Override
            public void onRequestFail() {
                LogUtils.i("VIEW--", "[BaseVideoView][setLogoCoverWithId][onRequestFail]");
            }

            @Override
            public void onRequestSuccess() {
                LogUtils.i("VIEW--", "[BaseVideoView][setLogoCoverWithId][onRequestSuccess]");
            }
        });
        this.playId = id;
        mMediaType = MediaType.LIVE;
        // The program id must be set before start() so that the updater starts with the new
        // program.
        updateLogoCover.setProgramId(id, identification);
        updateLogoCover.start();
    }

    public void showMarkView() {
        LogUtils.i("VIEW--", "[BaseVideoView][showMarkView][mMediaType] = " + mMediaType);
        // The logo stays hidden until one of the logo request methods has created the updater,
        // even if the logo view exists.
        if (logoCoverView == null || updateLogoCover == null) {
            LogUtils.i("VIEW--", "[BaseVideoView][showMarkView][something is null]");
            return;
        }
        logoCoverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNatantAd() {
        // Only changes visibility; with no WebView loaded this does nothing.
        if (mWebView != null) {
            mWebView.setVisibility(VISIBLE);
        }
    }
}
