/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the IPlayer contract and plays one MediaPlayInfo at a
 * time from an HLS or progressive URL. The public control calls post messages to a handler on the
 * main looper, and the handler runs the matching private method, so player work happens in order
 * on that thread. Player state changes become numeric statuses and events. Statuses go through
 * onListenerCallback to one background executor in order, events go through onEventCallback to new
 * threads, and most also update a P2P status in the AgentPassageway. A display view must be bound
 * first, and play waits briefly on a shared lock for its surface to exist; live positions and
 * durations are derived from server times held in the current info.
 */
package com.ixraren.xplayer.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.databean.BaseStatusListener;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.databean.StartPos;
import com.ixraren.protocols.datasource.AgentPassageway;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.error.Type;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.iplayer.RatioSurfaceView;
import com.ixraren.protocols.iplayer.RatioTextureView;
import com.ixraren.protocols.iplayer.SurfaceEventCallback;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.ReflectUtil;
import com.ixraren.protocols.utils.TimeUtil;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.lang.ref.WeakReference;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * Holds one SimpleExoPlayer at a time in player, and play releases any previous one before
 * building the next. Flags inherited from IPlayer (isLiveShifting, changeFtMode, changeEngMode,
 * isInCDNRefreshMode) change which callbacks reach the listener.
 */
public class XPlayerImp extends IPlayer<MediaPlayInfo> {

    /**
     * Message codes for XPlayerHandler. Every public control method except destroy clears pending
     * messages of its own code before sending, so only the newest request of each kind stays
     * queued.
     */
    public static final int XPLAYER_GET_POS = 5007;
    public static final int XPLAYER_PAUSE = 5005;
    public static final int XPLAYER_PLAY = 5001;
    public static final int XPLAYER_QUIT = 5004;
    public static final int XPLAYER_REMOVE = 5002;
    public static final int XPLAYER_RESUME = 5006;
    public static final int XPLAYER_SEEK = 5003;

    /**
     * HTTP client used only for HLS streams; other streams load through DefaultDataSourceFactory.
     */
    public OkHttpClient client = CloudyTraceUtil.getOkHttpClient2();
    public volatile SimpleExoPlayer player;
    public IResizeModeView displayView;

    /**
     * Server times in seconds, taken from playObj.svrTime in play() for live items with sourceType
     * 0. firstPlayTs is set only while still 0, so it keeps the first play's time while
     * currentPlayTs moves to each new play; their difference feeds live position and duration.
     */
    public volatile long currentPlayTs;
    public volatile long firstPlayTs;
    /**
     * Pair filled from passageway.getP2PBufferTimes in xGetPosition: index 0 goes to
     * p2pSdkTime.setBufferTime and index 1 to calBufferTime.
     */
    public int[] bufferTimes = {0, 0};
    /**
     * Raw engine position in seconds, reset to 0 by doCleanUp and copied into currentInfo.engPos
     * by xGetPosition.
     */
    public volatile int engPos;

    /**
     * Read from executor and callback threads. callbackToWork clears it after delivering status 1
     * once destroyWithMsg has set xplayerThreadQuit.
     */
    public volatile BaseStatusListener listener;

    /**
     * Built fresh by doPlay with one source; addMediaSource appends to it and
     * removeLastMediaSource drops its tail.
     */
    public ConcatenatingMediaSource mediaSource;

    public XPlayerHandler xPlayerHandler;
    public volatile boolean xplayerThreadQuit;
    /**
     * Monitor on which initXplayer waits for a surface and which the surface onCreate callback
     * notifies.
     */
    public Object lock = new Object();
    /**
     * Counts READY states since the last doCleanUp; only the READY seen while it is 0 runs the
     * first-ready work.
     */
    public AtomicInteger readyCount = new AtomicInteger();
    /**
     * At most one thread with an unbounded queue, so status callbacks run one at a time in
     * submission order. The idle thread ends after 60 seconds, and a new one starts with the next
     * task.
     */
    private final ThreadPoolExecutor statusExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Either a Surface or a SurfaceHolder target. It is set by bindSurfaceView and onCreate,
     * cleared by onDestroy, and tested by initXplayer before a player is created.
     */
    public volatile Object surface;
    /**
     * Timestamps passed by the player's media-list load callbacks. -1 marks not yet set, and each
     * is reset to -1 once used in a load-time measurement.
     */
    public volatile long mediaListloadedTime = -1;
    public volatile long mediaListLoadStartTime = -1;

    // on this device playback is only started once the player first reports ready
    private boolean isNeedSeekDelayPlayWorkround() {
        // Compares Util.DEVICE for an exact match. On a match, doPlay leaves playWhenReady false
        // and the first READY sets it.
        return Util.DEVICE.equals("PPTV-55P");
    }

    /**
     * Runs queued control messages on the looper given at construction (the main looper here), so
     * play, xPause and the others execute one after another on that thread. The weak reference
     * lets the player be collected while messages are pending; in that case the message is only
     * logged.
     */
    public static class XPlayerHandler extends Handler {

        public WeakReference<XPlayerImp> self;

        public XPlayerHandler(Looper looper, XPlayerImp xPlayerImp) {
            super(looper);
            self = new WeakReference<>(xPlayerImp);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (self != null && self.get() != null) {
                switch (msg.what) {
                    case XPLAYER_PLAY:
                        self.get().play();
                        break;
                    case XPLAYER_REMOVE:
                        // msg.obj carries the StopType packed by remove().
                        self.get()
                                .xRemove((StopType) msg.obj);
                        break;
                    case XPLAYER_PAUSE:
                        self.get().xPause();
                        break;
                    case XPLAYER_RESUME:
                        self.get().xResume();
                        break;
                    case XPLAYER_SEEK:
                        // arg1 is the position in seconds and arg2 the seek type, as packed by
                        // seekTo().
                        self.get().xSeekTo(msg.arg1, msg.arg2);
                        break;
                    case XPLAYER_GET_POS:
                        self.get().xGetPosition();
                        break;
                    case XPLAYER_QUIT:
                        self.get().destroyWithMsg();
                        break;
                }
            } else {
                LogUtils.e("MP--", "xplayer handlerMessage fail because self is null");
            }
        }
    }

    /**
     * Creates the handler lazily, so after destroyWithMsg has nulled it the next control call
     * builds a new one.
     */
    private XPlayerHandler getXplayerHandler() {
        return xPlayerHandler == null ? initXplayerHandler()
                : xPlayerHandler;
    }

    private XPlayerHandler initXplayerHandler() {
        xPlayerHandler = new XPlayerHandler(
                Looper.getMainLooper(), this);
        logger("initXplayerHandler", "initXplayerHandler---");
        return xPlayerHandler;
    }

    public String getExtensionStr(String url) {
        String extensionUrl = url;
        if (url.contains("?")) {
            extensionUrl = url.substring(0, url.lastIndexOf("?"));
        }
        return extensionUrl;
    }

    /**
     * Chooses the source by the type ExoPlayer infers from a file name. The extension string is
     * the whole URL prefixed with '.', so only its ending matters, and a name ending in .m3u8
     * yields HLS; an empty string falls back to the uri. Any type other than HLS or TYPE_OTHER
     * throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String extensionStr, boolean loopMode) {
        int type = TextUtils.isEmpty(extensionStr) ? Util.inferContentType(uri) : Util
                .inferContentType(".".concat(extensionStr));
        MediaSource result;
        logger("buildMediaSource", "loop:" + loopMode);
        switch (type) {
            case C.TYPE_HLS:
                DataSource.Factory hlsDataSourceFactory = new OkHttpDataSourceFactory(client,
                        "demo-x-player");
                result = new HlsMediaSource.Factory(hlsDataSourceFactory).createMediaSource(uri);
                if (loopMode) {
                    result = new LoopingMediaSource(result);
                }
                return result;
            case C.TYPE_OTHER:
                // Needs displayView bound, since its context supplies the application context for
                // the data source.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(displayView.getView().getContext()
                        .getApplicationContext(), "demo-x-player");
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                result = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(extractorsFactory)
                        .createMediaSource(uri);
                // Looping wraps the built source, so the concatenated playlist repeats this item
                // rather than moving on.
                if (loopMode) {
                    result = new LoopingMediaSource(result);
                }
                return result;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Appends to the current concatenated source only for non-live items, only with the
     * DataConfig.X_PLAYER_SS flag on, and only after doPlay has built mediaSource; otherwise the
     * call does nothing.
     */
    public void addMediaSource(final MediaPlayInfo mediaPlayInfo) {
        if (mediaPlayInfo.mediaType != MediaType.LIVE) {
            if (DataConfig.X_PLAYER_SS) {
                if (mediaSource != null) {
                    mediaSource.addMediaSource(
                            buildMediaSource(Uri.parse(mediaPlayInfo.url), getExtensionStr(mediaPlayInfo.url),
                                    mediaPlayInfo.loopMode));
                    logger_v("addMediaSource", "add source:" + mediaPlayInfo.sourceUrl + ",len:" + mediaSource.getSize());
                }
            }
        }
    }

    /**
     * Removes the tail of the concatenated source, whichever item it holds.
     */
    public void removeLastMediaSource() {
        mediaSource.removeMediaSource(mediaSource.getSize() - 1);
    }

    @Override
    public String[] getEngineNames() {
        return null;
    }

    /**
     * Marks an engine change, so the next READY sends event 9 to the listener and clears the flag.
     */
    @Override
    public void setEngine(int engineIndex) {
        if (currentInfo != null) {
            currentInfo.engIndex = engineIndex;
        }
        changeEngMode = true;
    }

    /**
     * Stores the item and passageway on the caller's thread, then posts XPLAYER_PLAY. A play still
     * pending is dropped, so only the latest info is played, and the handler runs the private
     * play() on the main looper.
     */
    @Override
    public void play(MediaPlayInfo info, AgentPassageway passageway) {
        this.passageway = passageway;
        this.currentInfo = info;
        getXplayerHandler().removeMessages(XPLAYER_PLAY);
        getXplayerHandler().sendEmptyMessage(XPLAYER_PLAY);
    }

    /**
     * For live items with sourceType 0, records the machine time in seconds and the server times
     * used by live position and duration. It then resets per-item counters, stops and releases any
     * existing player with NEW_PROGRAM, and builds a new one. When initXplayer returns null
     * because no surface appeared, nothing is prepared and the error status has already been sent.
     */
    private void play() {
        logger("play()", "x play() invoked info = " + currentInfo.toString());
        if ((currentInfo.sourceType == 0) && (currentInfo.mediaType == MediaType.LIVE)) {
            firstPlayMachineTs = System.currentTimeMillis() / 1000;
            if ((firstPlayTs == 0)) {
                firstPlayTs = currentInfo.playObj.svrTime;
            }
            currentPlayTs = currentInfo.playObj.svrTime;
        }
        // Runs before xRemove, so readyCount is 0 and the next READY is treated as the first for
        // this item.
        doCleanUp();
        if (player != null) {
            logger("play()", "check status validity,make sure status is IDLE before play");
            xRemove(StopType.NEW_PROGRAM);
        }
        player = initXplayer();
        if (player != null)
            doPlay();
    }

    /**
     * Must find a surface before creating a player: it reads one from displayView if needed, or
     * else waits up to SURFACE_WAIT_MILLIS for the onCreate callback to notify lock. On timeout it
     * fills an S0/138 SdkError, reports status 2 straight to the listener and returns null.
     */
    private SimpleExoPlayer initXplayer() {
        synchronized (lock) {
            logger("initXplayer()", "surface start");
            if ((surface == null) && (displayView != null)) {
                surface = displayView.getSurfaceTarget();
            }
            if (surface == null) {
                try {
                    logger("initXplayer()",
                            "surface-- is not created yet,surface is not ready,waiting...");
                    // wait releases lock so onCreate can enter, set surface and notify. The
                    // surface is checked again afterwards because the wait may also end by
                    // timeout.
                    lock.wait(SURFACE_WAIT_MILLIS);
                } catch (InterruptedException e) {
                    logger_e("initXplayer()",
                            "x_surface is not created yet,surface is not ready,waiting..finished.");
                    e.printStackTrace();
                }

            }
            if (surface == null) {
                logger_e("MP--", "surface create timeout with displayView:" + displayView);
                if (listener != null && currentInfo != null) {
                    logger_e("MP--", "surface create timeout throw error:" + 138);
                    currentInfo.sdkError = new SdkError();
                    currentInfo.sdkError.code_type = Type.TYPE_SDK;
                    currentInfo.sdkError.urlEnum = "S0";
                    currentInfo.sdkError.code_player = "138";
                    listener.onStatus(2, currentInfo);
                }
                return null;
            }
            logger("initXplayer()", "surface is ready");
        }

        AdaptiveTrackSelection.Factory adaptiveFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveFactory);
        player = ExoPlayerFactory.newSimpleInstance(displayView.getView()
                .getContext(), trackSelector);
        player.setVolume(1.0f);
        logger("initXPlayer()", "create new xplayer");
        // Binds the player to the view by its kind: a texture view, a surface view, or, for any
        // other view, the stored surface when it is a SurfaceHolder and null otherwise.
        if (displayView instanceof RatioTextureView) {
            player.setVideoTextureView((TextureView) displayView);
        } else if (displayView instanceof RatioSurfaceView) {
            player.setVideoSurfaceView((SurfaceView) displayView);
        } else {
            player.setVideoSurfaceHolder((surface instanceof SurfaceHolder) ? (SurfaceHolder) surface : null);
        }
        EventLogger mEventLogger = new EventLogger(trackSelector);
        player.addAnalyticsListener(mEventLogger);
        // Seeks land on the nearest sync frame rather than the exact position.
        player.setSeekParameters(SeekParameters.CLOSEST_SYNC);
        return player;
    }

    /**
     * Resets per-item state: readyCount to 0, engPos to 0, and lastPauseMts to the current time in
     * seconds.
     */
    private void doCleanUp() {
        logger("doCleanUp（）", "");
        if (!isInLiveShiftingMode()) {
            logger("onEventReady", "setReadyCount=0");
        }
        readyCount.set(0);
        engPos = 0;
        lastPauseMts = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Prepares the player for the current item. The DRM URL replaces the plain one when isDrm is
     * set. An empty URL raises event 17 with an S1/141 error and returns, leaving the player
     * unprepared.
     */
    private void doPlay() {
        String playUrl;
        if (currentInfo.isDrm) {
            playUrl = currentInfo.drmPlayUrl;
        } else {
            playUrl = currentInfo.url;
        }
        if (TextUtils.isEmpty(playUrl)) {
            currentInfo.sdkError = new SdkError();
            currentInfo.sdkError.code_type = Type.TYPE_SDK;
            currentInfo.sdkError.urlEnum = "S1";
            currentInfo.sdkError.code_real = 141;
            currentInfo.sdkError.msg = "播放地址为空,请重试";
            onEventCallback(17, currentInfo);
            return;
        }
        MediaSource[] sources = new MediaSource[1];
        sources[0] = buildMediaSource(Uri.parse(playUrl),
                getExtensionStr(playUrl),
                currentInfo.loopMode);
        // Wrapped in a concatenating source so that addMediaSource can append later items to the
        // same playlist.
        mediaSource = new ConcatenatingMediaSource(false, sources);
        // Listeners are added before prepare so the first state changes reach them. Status 3 is
        // also reported before prepare.
        setPlayerStatusListener();
        onListenerCallback(3);
        setVideoScaleMode(currentInfo.currentScaleIndex);
        player.prepare(mediaSource);
        // Speed is reapplied only when above 1, since setPlaybackParameters refuses speeds below
        // 1.
        if (playbackSpeed > 1f) {
            setPlaybackParameters(playbackSpeed, 1f);
        }
        logger_v("doPlay", "playbackSpeed is " + playbackSpeed);
        if (currentInfo.isDrm) {
            if (passageway != null) {
                // onDrmPlayReady runs on its own thread, so the main looper does not wait for it.
                new Thread() {
                    @Override
                    public void run() {
                        if (passageway != null)
                            passageway.onDrmPlayReady();
                    }
                }.start();
            }
        }

        // startPos is in seconds and seekTo takes milliseconds, so 90 becomes 90000. Live items
        // are not seeked here, and a seekType of 5 is reset to -1 before the seek.
        if ((currentInfo.startPos.getValue() != 0) && (currentInfo.mediaType != MediaType.LIVE)) {
            if (currentInfo.seekType == 5) {
                currentInfo.seekType = -1;
            }
            player.seekTo(currentInfo.startPos.getValue() * 1000);
        }
        if (!isNeedSeekDelayPlayWorkround()) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Marks a definition change: sets changeFtMode and sends event 6 directly to the listener. The
     * next READY sends event 7 unless isNoPerceptionSwitch is set.
     */
    @Override
    public void changeFt(Definition ft) {
        changeFtMode = true;
        if (listener != null) {
            listener.onEvent(6, currentInfo);
        }
    }

    @Override
    public void setListener(BaseStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Attaches the player event and video listeners that translate ExoPlayer callbacks into
     * statuses and events. doPlay calls it once for each new player.
     */
    public void setPlayerStatusListener() {
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                logger("onTracksChanged()", "XPlayer onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            // Load time is the gap between the start and complete timestamps. The start is reset
            // to -1 so one load is measured once, and -1 or a null item skips the measurement.
            // mediaListloadedTime is kept for the first-IDR measurement on READY.
            @Override
            public void onMediaSourceListLoadComplete(long ts) {
                logger("onMediaSourceListLoadComplete()", " complete " + ts);
                if ((currentInfo == null) || (mediaListLoadStartTime == -1) || (ts == -1))
                    return;
                mediaListloadedTime = ts;
                currentInfo.mediaFileLoadTimeMs = mediaListloadedTime - mediaListLoadStartTime;
                mediaListLoadStartTime = -1;
                logger("onMediaSourceListLoadComplete()", "limpid mediaFileLoadTime:" + currentInfo.mediaFileLoadTimeMs);
            }

            @Override
            public void onMediaSourceListLoadStart(long ts) {
                logger("onMediaSourceListLoadStart()", " start " + ts);
                mediaListLoadStartTime = ts;
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                logger("onPlayerStateChanged", "playWhenReady = " + playWhenReady + "  playbackState = "
                        + playbackState);
                // Maps ExoPlayer states: BUFFERING sends event 4 (buffer start), READY after
                // buffering sends event 5 (buffer end), ENDED sends status 8 unless looping, and
                // IDLE sends status 0.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        if (currentInfo != null) {
                            currentInfo.buffering = true;
                        }

                        setP2PStatus(P2P_BUFFER_STATUS);
                        onEventCallback(4, currentInfo);
                        break;
                    case Player.STATE_ENDED:
                        if (!currentInfo.loopMode) {
                            onListenerCallback(8);
                        }
                        break;
                    case Player.STATE_IDLE:
                        onListenerCallback(0);
                        break;
                    case Player.STATE_READY:
                        if ((currentInfo != null) && (currentInfo.buffering)) {
                            currentInfo.buffering = false;
                            setP2PStatus(P2P_BUFFER_STATUS);
                            onEventCallback(5, currentInfo);
                        }
                        // First READY since doCleanUp. It measures the first-IDR load time from
                        // the loaded media list (firstIDRTs 5300 with loaded time 5000 gives 300),
                        // refreshes duration, reports statuses 4 then 5 and event 0, and on the
                        // workaround device starts playback. Incrementing readyCount keeps later
                        // READY states out of this block.
                        if (readyCount.get() == 0) {
                            long firstIDRTs = player.getFirstIDRTs();
                            if ((currentInfo != null) && (player != null) && (firstIDRTs != -1) && (mediaListloadedTime != -1)) {
                                currentInfo.firstIDRLoadtimeMs = firstIDRTs - mediaListloadedTime;
                                mediaListloadedTime = -1;
                                logger("event_ready", "limpid mediaFileIDRTime:" + currentInfo.firstIDRLoadtimeMs);
                            }
                            setDuration();
                            onListenerCallback(4);
                            onListenerCallback(5);
                            onEventCallback(0, currentInfo);
                            readyCount.incrementAndGet();
                            if (isNeedSeekDelayPlayWorkround()) {
                                if (player != null) {
                                    player.setPlayWhenReady(true);
                                }
                            }
                        }
                        // A READY after liveSeek ends live shifting and sends event 11.
                        if ((isLiveShifting)) {
                            isLiveShifting = false;
                            onEventCallback(11, currentInfo);
                        }
                        // Status 7 is what xPause reports, so a READY with playWhenReady set while
                        // still in 7 reports status 5 again after a resume.
                        if (player != null) {
                            if (player.getPlayWhenReady() && (mStatus == 7)) {
                                onListenerCallback(5);
                            }
                        }
                        if (changeFtMode) {
                            changeFtMode = false;
                            if (!isNoPerceptionSwitch && listener != null) {
                                listener.onEvent(7, currentInfo);
                            }
                        }
                        if (changeEngMode) {
                            changeEngMode = false;
                            if (listener != null) {
                                listener.onEvent(9, currentInfo);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                logger("onPlayerError()",
                        "XPlayer status error with " + error.getMessage() + ",witch code:" + error.errorCode);
                // Sets mStatus directly and calls the listener on the player callback thread,
                // bypassing onListenerCallback. No P2P status is sent, and the live-shift and
                // CDN-refresh filters do not apply.
                mStatus = 2;
                if (listener != null) {
                    currentInfo.sdkError = new SdkError();
                    currentInfo.sdkError.code_type = Type.TYPE_SDK;
                    currentInfo.sdkError.urlEnum = "E1";
                    currentInfo.sdkError.code_player = error.errorCode + "";
                    listener.onStatus(2, currentInfo);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                logger("onPositionDiscontinuity()", "XPlayer onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                logger("onPlaybackParametersChanged()", "XPlayer onPlaybackParametersChanged");
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                logger("onRepeatModeChanged()", "XPlayer onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                logger("onShuffleModeEnabledChanged()", "XPlayer onShuffleModeEnabledChanged");
            }

            @Override
            public void onSeekProcessed() {
                logger("onSeekProcessed()", "XPlayer onseekProcessed");
                // Pairs with event 10 sent by xSeekTo and liveSeek, and is reported as seek end.
                onEventCallback(11, currentInfo);
            }

        });
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees,
                                           float pixelWidthHeightRatio) {
                logger("onVideoSizeChanged()",
                        "XPlayer onVideoSizeChanged with width=" + width + " height=" + height);
                if (displayView == null) {
                    return;
                }
                // Aspect ratio is width over height, so 1920x1080 gives about 1.78; a zero side
                // gives 1. pixelWidthHeightRatio is only logged, and the update is posted to the
                // view's thread.
                float ratio = 0 == height || 0 == width ? 1 : width * 1.0f / height;
                logger("onVideoSizeChanged()",
                        "xplayer_invalid video width(" + width + ") or height(" + height + ") with ratio:" + ratio + ",xratio:" + pixelWidthHeightRatio);
                final float videoAspectRatio = ratio;
                displayView.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        displayView.setAspectRatio(videoAspectRatio);
                    }
                });
            }

            @Override
            public void onRenderedFirstFrame() {
                logger("onRenderedFirstFrame()", "XPlayer onRender first frame");
            }
        });
    }

    /**
     * Posts XPLAYER_RESUME after dropping any pending one. xResume only sets playWhenReady; status
     * 5 comes from the READY callback while mStatus is still 7.
     */
    @Override
    public void resume() {
        getXplayerHandler().removeMessages(XPLAYER_RESUME);
        getXplayerHandler().sendEmptyMessage(XPLAYER_RESUME);
    }

    private void xResume() {
        logger("resume()", "resume invoke");
        if (player != null) {
            player.setPlayWhenReady(true);
        } else {
            logger("resume()", "XPlayer resume fail with player  null");
        }
    }

    @Override
    public void pause() {
        getXplayerHandler().removeMessages(XPLAYER_PAUSE);
        getXplayerHandler().sendEmptyMessage(XPLAYER_PAUSE);
    }

    /**
     * Reports status 7 right away and records the pause time in seconds in lastPauseMts.
     */
    private void xPause() {
        logger("pause()", "pause invoke");
        if (player == null) {
            logger("pause()", "XPlayer pause with player  null");
            return;
        }
        player.setPlayWhenReady(false);
        onListenerCallback(7);
        lastPauseMts = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Runs on the caller's thread, not through the handler. Status 1 is set by release and 6 is
     * reported here, so a second stop or a stop after release does nothing; a null currentInfo
     * also returns early. The duration is stored on the item before the player stops.
     */
    @Override
    public void stop(StopType type) {
        if ((player != null) && (mStatus != 1) && (mStatus != 6)) {
            if (currentInfo == null) {
                return;
            }
            currentInfo.duration = getDuration();
            logger("stop()", "stop: " + (type == null ? "" : type.name()));
            currentInfo.stopType = type;
            player.stop();
            onListenerCallback(6);
        } else {
            logger("stop()", "player is " + player + " OR status is invalid,aborting stop action,with status:" + mStatus);
        }
    }

    /**
     * Packs the StopType into a message; the handler then runs xRemove, which stops and then
     * releases.
     */
    @Override
    public void remove(StopType stopType) {
        logger("remove", "invoke with stopType:" + stopType);
        getXplayerHandler().removeMessages(XPLAYER_REMOVE);
        Message msg = Message.obtain();
        msg.obj = stopType;
        msg.what = XPLAYER_REMOVE;
        getXplayerHandler().sendMessage(msg);
    }

    private void xRemove(StopType stopType) {
        stop(stopType);
        release();
    }

    @Override
    public void reset() {
        logger("reset()", "XPlayer reset do Nothing");
    }

    @Override
    public void release() {
        // Setting mStatus to 1 before releasing sends a repeated call to the else branch. Status 1
        // is then queued to the listener.
        if ((player != null) && (mStatus != 1)) {
            logger("release()", "XPlayer is going to  release");
            mStatus = 1;
            player.release();
            onListenerCallback(1);
            logger("release()", "XPlayer is  released");
        } else {
            logger("release()", "player is null OR status is invalid,aborting release action,with action:" + mStatus);
        }
    }

    /**
     * Posts the seek and drops one still pending, so rapid calls apply only the last position.
     */
    @Override
    public void seekTo(int posInSec, int seekType) {
        getXplayerHandler().removeMessages(XPLAYER_SEEK);
        Message msg = Message.obtain();
        msg.what = XPLAYER_SEEK;
        msg.arg1 = posInSec;
        msg.arg2 = seekType;
        getXplayerHandler().sendMessage(msg);
    }

    /**
     * Stores the seek type, sends event 10 (seek start), and seeks in milliseconds: 30 seconds
     * becomes 30000.
     */
    private void xSeekTo(int posInSec, int seekType) {
        // on seek start
        if (player != null) {
            currentInfo.seekType = seekType;
            onEventCallback(10, currentInfo);
            player.seekTo(posInSec * 1000);
        } else {
            logger("seekTo", "player is null,aborting seekTo action");
        }
    }

    /**
     * Queues XPLAYER_QUIT behind earlier messages and does not release the player. If no handler
     * exists, nothing happens.
     */
    @Override
    public void destroy() {
        logger("destroy()", "destroy method invoke");
        if (xPlayerHandler != null) {
            xPlayerHandler.sendEmptyMessage(XPLAYER_QUIT);
            logger("destroy", "send_MSG_XPLAYER_QUIT");
        }
    }

    /**
     * Sets xplayerThreadQuit so the next status 1 callback clears the listener, and drops the
     * handler; later control calls build a new one.
     */
    private void destroyWithMsg() {
        xplayerThreadQuit = true;
        xPlayerHandler = null;
        logger("destroyWithMsg", "xPlayerthread quit");
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * Live durations are recomputed from the clock on every call. A VOD duration is recomputed
     * only while it is not positive.
     */
    @Override
    public int getDuration() {
        if ((currentInfo.duration <= 0) || currentInfo.mediaType == MediaType.LIVE) {
            setDuration();
        }
        return currentInfo.duration;
    }

    @Override
    public void addMediaTask(MediaPlayInfo info) {
        addMediaSource(info);
    }

    @Override
    public void removeMediaTask(MediaPlayInfo info) {
        // Ignores info and drops the last appended source.
        removeLastMediaSource();
    }

    @Override
    public TreeMap<Definition, PlayURL> getFtList() {
        if (currentInfo != null) {
            return currentInfo.urls;
        }
        return null;
    }

    /**
     * currentInfo.status changes only when onListenerCallback lets a status through, so it can lag
     * mStatus during live shifting or CDN refresh.
     */
    @Override
    public int getCurrentStatus() {
        return currentInfo == null ? mStatus : currentInfo.status;
    }

    /**
     * Returns the position cached by the last xGetPosition and queues a fresh read, so each call
     * sees the value from the previous refresh. With no item it returns 0.
     */
    @Override
    public int getPosition() {
        if (currentInfo != null) {
            getXplayerHandler().removeMessages(XPLAYER_GET_POS);
            getXplayerHandler().sendEmptyMessage(XPLAYER_GET_POS);
            return currentInfo.currentPos;
        } else {
            return 0;
        }
    }

    /**
     * Last computed position in seconds, kept while the player is not playing or is live shifting.
     */
    public volatile int pos = 0;

    /**
     * Runs on the main looper. Positions are read only while isPlaying is true; otherwise the
     * stored pos is reused and copied back into the item.
     */
    private int xGetPosition() {
        int result = 0;
        try {
            if (player == null || !isPlaying()) {
                logger_v("xGetPosition", "else" + pos);
            } else {
                // VOD reads happen in statuses 5 or 7, or in 8 when looping. A position of 65400
                // ms gives pos 65, and the buffer ahead passed to the passageway is the buffered
                // position minus pos*1000: 80000 - 65000 = 15000 ms.
                if ((currentInfo != null)
                        && (currentInfo.mediaType == MediaType.VOD)
                        && ((mStatus == 5) || (mStatus == 7) ||
                        ((mStatus == 8) && (currentInfo.loopMode)))) {
                    pos = (int) (player.getCurrentPosition() / 1000);
                    engPos = pos;
                    currentInfo.bufferedPos = (int) (player.getBufferedPosition() / 1000);
                    logger_v("xGetPosition", "vod,Pos:" + pos + ", playerBufferedPos:" + player.getBufferedPosition()
                            + ",totalBuffer:" + player.getTotalBufferedDuration() + ",bufferedPos:" + currentInfo.bufferedPos);
                    if (passageway != null) {
                        passageway.setPlayCurrentPos("Xplayerimp", currentInfo.url, pos * 1000);
                        int playBuffered = (int) (player.getBufferedPosition() - pos * 1000);
                        passageway.setPlayBuffer("Xplayerimp", currentInfo.url, playBuffered);
                    }
                }
                if ((currentInfo != null) && (currentInfo.mediaType == MediaType.LIVE)) {
                    if (isLiveShifting || !isPlaying()) {
                        logger_v("xGetPosition", "in shift mode,retain pos with" + pos);
                    } else if (((currentInfo.playObj.startTime <= 0) ||
                            (currentInfo.playObj.startTime <= currentInfo.playObj.svrTime)) && (currentInfo.playObj.startTime != 0)) {
                        // Live with a non-zero start time not after the server time. pos adds the
                        // time since the first play, the player position in seconds, the gap from
                        // startTime to firstPlayTs and the machine-minus-server offset, then
                        // subtracts startPos. With firstPlayTs 1000, currentPlayTs 1060, startTime
                        // 900, 30000 ms played, startPos 0 and a zero offset: 60 + 30 + 100 = 190.
                        long offset = firstPlayTs - currentInfo.playObj.startTime;
                        pos = (int) (currentPlayTs - firstPlayTs + player.getCurrentPosition() / 1000 + offset)
                                - currentInfo.startPos.getValue() + (int) (firstPlayMachineTs + currentInfo.playObj.localTimeOffset - currentInfo.playObj.svrTime);
                        engPos = (int) (player.getCurrentPosition() / 1000);
                        logger_v("xGetPosition", "直播中，pos:" + TimeUtil.secToTime(pos) + ",dur:"
                                + (int) (player.getCurrentPosition() / (long) (1000)) + ",mp_local:"
                                + (currentPlayTs - firstPlayTs) + ",mp_server:" + (firstPlayTs - currentInfo.playObj.startTime)
                                + ",nowDur:" + currentInfo.duration + ",shift:" + currentInfo.startPos.getValue());
                    } else {
                        // Other live cases add the fixed 7200 where the start-time gap was used.
                        // With the same figures that gives 60 + 30 + 7200 = 7290, and the
                        // passageway also gets the raw position and buffer ahead in milliseconds.
                        long posTs = player.getCurrentPosition();
                        engPos = (int) (posTs / 1000);
                        if (passageway != null) {
                            passageway.setPlayCurrentPos("XplayerImp", currentInfo.url, (int) posTs);
                            long playBuffer = player.getBufferedPosition() - posTs;
                            passageway.setPlayBuffer("Xplayerimp", currentInfo.url, (int) playBuffer);
                        }
                        pos = (int) (currentPlayTs - firstPlayTs + (int) (posTs / 1000) + 7200L)
                                - currentInfo.startPos.getValue() + (int) (firstPlayMachineTs + currentInfo.playObj.localTimeOffset - currentInfo.playObj.svrTime);
                        logger_v("xGetPosition", "垫片，pos:" + TimeUtil.secToTime(pos) + ",dur:" + (int) (player.getCurrentPosition() / (long) (1000))
                                + ",mp_local:" + (currentPlayTs - firstPlayTs) + "(" + currentPlayTs + "," + firstPlayTs + ")" + ",mp_server:" +
                                7200 + ",nowDur:" + currentInfo.duration + ",shift:" + currentInfo.startPos.getValue() +
                                "totalBuffer:" + player.getTotalBufferedDuration());
                    }
                }
                // Copies the passageway's P2P buffer times for the item and creates p2pSdkTime on
                // first use.
                if ((currentInfo != null) && (passageway != null)) {
                    bufferTimes = passageway.getP2PBufferTimes(currentInfo.url);
                    if (currentInfo.p2pSdkTime == null) {
                        currentInfo.p2pSdkTime = new MediaPlayInfo.P2PSdkTime();
                    }
                    currentInfo.p2pSdkTime.setBufferTime = bufferTimes[0];
                    currentInfo.p2pSdkTime.calBufferTime = bufferTimes[1];
                }
            }
            if (currentInfo != null) {
                currentInfo.currentPos = pos;
                currentInfo.engPos = engPos;
            }
            result = pos;
        } catch (Exception e) {
            logger_e("xGetPosition", "exception:" + e.toString());
        }
        return result;
    }

    /**
     * True for sourceType 0 items whose startPos is LIVE_SHIFT_SEEK, compared with ==.
     */
    private boolean isInLiveShiftingMode() {
        if ((currentInfo != null) && (currentInfo.sourceType == 0) && (currentInfo.startPos == StartPos.LIVE_SHIFT_SEEK)) {
            logger("isInLiveShiftingMode", "true");
            return true;
        }
        return false;
    }

    @Override
    public void sendSignal(int signal) {
        logger("sendSignal()", "[sendSignal][ signal:" + signal + "]");
        // Only signal 8 is acted on, and it is reported as a status; any other signal is only
        // logged.
        if (signal == 8) {
            onListenerCallback(signal);
        }
    }

    /**
     * Statuses 4, 5 and 7 count as playing for position reads.
     */
    private boolean isPlaying() {
        return (mStatus == 5) ||
                (mStatus == 7) ||
                (mStatus == 4);
    }

    /**
     * Type 0 is a status and goes to statusExecutor; any other type is an event run on a new
     * thread. listener and currentInfo are read when the task runs, not when it is queued, so a
     * later play or liveSeek can change the info delivered.
     */
    private void callbackToWork(final int type, final int event) {
        Runnable callBack = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (type == 0) {
                        listener.onStatus(event, currentInfo);
                        if ((event == 1) && xplayerThreadQuit) {
                            listener = null;
                        }
                    } else {
                        listener.onEvent(event, currentInfo);
                    }
                } else {
                    logger("callbackToWork()", "XPlayer callbackToWork fail because listener = null");
                }
            }
        };
        // Statuses run in order on one background thread.
        if (type == 0) {
            statusExecutor.execute(callBack);
            return;
        }
        Thread callBackThread = new Thread(callBack);
        callBackThread.start();
        // buffer start and end events are delivered synchronously
        if ((type == 1) && ((event == 5) || (event == 4))) {
            try {
                // The join blocks the player callback thread until the listener has handled the
                // buffer start or end. All other events run on unjoined threads, so their order
                // relative to each other is not fixed.
                callBackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onEventCallback(int event, MediaPlayInfo info) {
        // Drops the ready event 0 while live shifting, and does nothing without a listener. Event
        // 0 also sets currentInfo.extra to 2 and canSwitchStream to true before dispatch; events 4
        // and 5 are joined in callbackToWork, so for them this call waits for the listener.
        if ((isLiveShifting) && (event == 0)) {
            logger("onEventCallback()", "abort callback for event:" + event);
            return;
        }
        if (listener != null) {
            switch (event) {
                case 4:
                    logger("onEventCallback()", "XPlayer on event callback buffer start");
                    break;
                case 5:
                    logger("onEventCallback()", "XPlayer on event callback buffer end");
                    break;
                case 6:
                    logger("onEventCallback()", "XPlayer on event callback changeFtStart");
                    break;
                case 7:
                    logger("onEventCallback()", "XPlayer on event callback changeFtEnd");
                    break;
                case 8:
                    logger("onEventCallback()", "XPlayer on event callback changeEngStart");
                    break;
                case 9:
                    logger("onEventCallback()", "XPlayer on event callback changeEngEnd");
                    break;
                case 10:
                    logger("onEventCallback()", "XPlayer on event callback seek start");
                    break;
                case 11:
                    logger("onEventCallback()", "XPlayer on event callback seek end");
                    break;
                case 12:
                    logger("onEventCallback()", "XPlayer on event callback surfaceSizeChange");
                    break;
                case 13:
                    logger("onEventCallback()", "XPlayer on event callback bufferPercentUpdate");
                    break;
                case 0:
                    currentInfo.extra = 2;
                    canSwitchStream = true;
                    logger("onEventCallback()", "XPlayer on event callback ready");
                    break;
                default:
                    break;
            }
            callbackToWork(1, event);
        }
    }

    private void onListenerCallback(int status) {
        // mStatus and the P2P status change for every status, even one that is then suppressed.
        // While live shifting only statuses 2 and 5 pass. In CDN refresh mode 2 passes, 5 passes
        // and ends the mode, and others are dropped.
        mStatus = status;
        // set p2p status
        setP2PStatus(status);
        if ((isLiveShifting)
                && (status != 2)
                && (status != 5)) {
            logger("onStatusCallback()", "abort callback for status:" + status);
            return;
        }
        if (isInCDNRefreshMode) {
            if (status == 2) {
                // allow callback
            } else if (status == 5) {
                isInCDNRefreshMode = false;
            } else {
                logger("onStatusCallback()", "abort callback for status in cdn refresh mode:" + status);
                return;
            }
        }
        if (currentInfo != null) {
            currentInfo.status = status;
        }
        logger("onStatusCallback()", "on status:" + status);

        callbackToWork(0, status);

    }

    /**
     * Maps statuses to passageway P2P codes on a new thread per call. Status 5 and
     * P2P_BUFFER_STATUS give 2 while buffering and 1 otherwise, 7 gives 3 and 6 gives 0, and other
     * statuses send nothing. DRM items and a null passageway skip it; the threads are not joined,
     * so two close calls may reach the passageway in either order.
     */
    private void setP2PStatus(final int status) {
        if (currentInfo != null) {
            if (currentInfo.isDrm) {
                return;
            }
            if (passageway != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            switch (status) {
                                case 5:
                                case P2P_BUFFER_STATUS:
                                    if (currentInfo.buffering) {
                                        passageway.setP2PStatus("XPlayerImpl_setP2PStatus()", currentInfo.url, 2);
                                    } else {
                                        passageway.setP2PStatus("XPlayerImpl_setP2PStatus()", currentInfo.url, 1);
                                    }
                                    break;
                                case 7:
                                    passageway.setP2PStatus("XPlayerImpl_setP2PStatus()", currentInfo.url, 3);
                                    break;
                                case 6:
                                    passageway.setP2PStatus("XPlayerImpl_setP2PStatus()", currentInfo.url, 0);
                                    break;
                            }
                        } catch (Exception e) {
                            logger_e("setP2PStatus", "setP2PStatus fail because exception:" + e.getCause());
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Replaces currentInfo and sets isLiveShifting. It then sends event 10 through a thread and
     * event 4 directly on the caller's thread, without seeking the player. Shifting ends on the
     * next READY, which sends event 11.
     */
    @Override
    public void liveSeek(MediaPlayInfo info) {
        currentInfo = info;
        if ((currentInfo != null) && (player != null)) {
            isLiveShifting = true;
            onEventCallback(10, currentInfo);
            if (listener != null) {
                listener.onEvent(4, currentInfo);
            }
        } else {
            logger("liveSeek()", "liveSeek fail because currentinfo is null or player is null");
        }
    }

    @Override
    public void setVideoScaleMode(int mode) {
        // Applies only with a player and the DataConfig.MEDIA_PLAYER_SCALE flag on: mode 0 fits,
        // and any other value fits with cropping.
        if ((player != null) && DataConfig.MEDIA_PLAYER_SCALE) {
            int scaleMode = (mode == 0) ? C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                    : C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
            player.setVideoScalingMode(scaleMode);
            logger("setVideoScaleMode", "set scaleMode is " + scaleMode);
        }
    }

    @Override
    public boolean setPlaybackParameters(float speed, float pitch) {
        // Speeds below 1 and a missing player are refused with false.
        if ((player != null) && (speed >= 1.0f)) {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, pitch);
            player.setPlaybackParameters(playbackParameters);
            logger_v("setPlaybackParameters",
                    "setPlaybackParameters success with speed=" + speed + "---pitch=" + pitch);
            return true;
        } else {
            logger_e("setPlaybackParameters",
                    "setPlaybackParameters fail with bacause player is null or speed = " + speed);
            return false;
        }
    }

    /**
     * Call before play: initXplayer takes the context and view type from displayView, and the
     * registered callback keeps surface current.
     */
    @Override
    public void bindSurfaceView(IResizeModeView displayView) {
        this.displayView = displayView;
        surface = displayView.getSurfaceTarget();
        displayView.addCallback(surfaceEventCallback);
        logger("bindSurfaceView()", "xplayer_bindSurfaceView:" + displayView.getView().getClass().getName());
    }

    /**
     * Surface lifecycle callback held by the view; its weak reference to the player does not keep
     * the player alive.
     */
    public SurfaceEventCallback surfaceEventCallback = new SurfaceEventCallback() {

        public WeakReference<XPlayerImp> weakImp = new WeakReference<XPlayerImp>(XPlayerImp.this);

        @Override
        public void onChange(Object obj, int width, int height) {
            logger("SurfaceEventCallback", "x_surfaceChanged in thread " + Thread.currentThread().getId() + ",width w:" + width + ",h:" + height + ",format:");
            // on surface size change
            if ((weakImp.get() != null) && (weakImp.get().player != null) && (weakImp.get().currentInfo != null)) {
                weakImp.get().currentInfo.w = width;
                weakImp.get().currentInfo.h = height;
                onEventCallback(12, currentInfo);
                if ((weakImp.get().currentInfo.status == 5)
                        || (weakImp.get().currentInfo.status == 7)) {
                    // set surface
                    if (obj instanceof Surface) {
                        weakImp.get().player.setVideoSurface((Surface) obj);
                        logger("SurfaceEventCallback", "on surface change,do setdisplay");
                    } else if (obj instanceof SurfaceHolder) {
                        weakImp.get().player.setVideoSurfaceHolder((SurfaceHolder) obj);
                        logger("SurfaceEventCallback", "on surface change,do setdisplay");
                    }
                }
            }
        }

        // Sets surface under lock and wakes a thread waiting in initXplayer; notify wakes a single
        // waiter.
        @Override
        public void onCreate(Object obj) {
            synchronized (lock) {
                logger("SurfaceEventCallback",
                        "surface-- on create syn surface start-- in Thread " + Thread.currentThread().getName());
                if (weakImp.get() != null) {
                    weakImp.get().surface = obj;
                    lock.notify();
                }
                logger("SurfaceEventCallback",
                        "surface-- on create syn surface finish-");
            }

        }

        // Clears surface, so the next initXplayer reads a new one from the view or waits. It
        // synchronizes on the surface object itself, not on lock.
        @Override
        public void onDestroy(Object obj) {
            if ((weakImp == null) || (weakImp.get() == null) || (weakImp.get().surface == null)) {
                logger("SurfaceEventCallback", "surface-- on onDestroy  with surface is null");
            } else {
                synchronized (weakImp.get().surface) {
                    logger("SurfaceEventCallback",
                            "surface-- on onDestroy syn surface start-");
                    if (weakImp.get() != null)
                        weakImp.get().surface = null;
                    logger("SurfaceEventCallback",
                            "surface-- on onDestroy syn surface finish-");
                }
            }
            logger("onDestroy",
                    "surface-- with thread" + Thread.currentThread().getId());
        }
    };

    /**
     * Calls a static getP2PSpeed by reflection with the item URL. DRM items, a null item or a null
     * result give 0.
     */
    @Override
    public int getSpeed() {
        int speed = 0;
        if (currentInfo != null) {
            if (currentInfo.isDrm) {
                return speed;
            }
            // use reflect
            Object speedObj = ReflectUtil.invokeStaticMethod("com.ixraren.ottplayer.utils.P2PEngineAgent", "getP2PSpeed", new Class[]{String.class}, new Object[]{currentInfo.url});
            if (speedObj != null) {
                speed = (int) speedObj;
            }
        }
        return speed;
    }

    /**
     * For live items with playObj, the duration is derived from the clock in seconds. For VOD with
     * a player it is the player duration in seconds, and other cases leave it unchanged.
     */
    public void setDuration() {
        if ((currentInfo != null) && (currentInfo.mediaType != null)
                && ((currentInfo.mediaType == MediaType.LIVE))
            && (currentInfo.playObj != null)) {
            // When startTime is 0 or later than svrTime: now + (currentPlayTs - firstPlayTs +
            // 7200) - svrTime + localTimeOffset. Otherwise the terms reduce to now - startTime +
            // localTimeOffset, for example 10000 - 9000 + 5 = 1005.
            if (((currentInfo.playObj.startTime > 0) &&
                    (currentInfo.playObj.startTime > currentInfo.playObj.svrTime))
                    || (currentInfo.playObj.startTime == 0)) {
                currentInfo.duration = (int)
                        (System.currentTimeMillis() / 1000 + (currentPlayTs - firstPlayTs + 7200L)
                                - currentInfo.playObj.svrTime + currentInfo.playObj.localTimeOffset);
                logger_v("getDur", "live:" + currentInfo.duration);
            } else {
                currentInfo.duration = (int) (System.currentTimeMillis() / 1000 +
                        (currentInfo.playObj.svrTime - currentInfo.playObj.startTime) - currentInfo.playObj.svrTime + currentInfo.playObj.localTimeOffset);
                logger_v("getDur", "live positive:" + currentInfo.duration);
            }
        } else if (player != null) {
            if ((currentInfo.mediaType != null) && (currentInfo.mediaType == MediaType.VOD)) {
                // player.getDuration is in milliseconds, so 125500 gives 125.
                currentInfo.duration = (int) (player.getDuration() / 1000);
            }
        }
        logger_v("setDuration", "duration==" + currentInfo.duration);
    }

}
