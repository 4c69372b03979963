/*
 * Plays media through an IMediaPlayer wrapper around the platform MediaPlayer and turns its
 * callbacks into numbered statuses and events for a BaseStatusListener. play() waits on lock until
 * the surface callback supplies a surface, then doCleanUp() and doPlay() create the wrapper, set
 * the data source, register listeners and call prepareAsync; onPrepared runs doStart(), which may
 * seek to the start position and then starts playback. Every status change goes through
 * onListenerCallback, which reports to the AgentPassageway, filters statuses during live shifting
 * or CDN refresh, and queues delivery on a single background thread. Events go through
 * onEventCallback and callbackEventWork on a new thread each, and getPosition is polled off the
 * main thread to derive VOD or live positions.
 */
package com.ixraren.xplayer.player;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.databean.BaseStatusListener;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.databean.StartPos;
import com.ixraren.protocols.datasource.AgentPassageway;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.error.Type;
import com.ixraren.protocols.exception.MethodInWrongThreadException;
import com.ixraren.protocols.iplayer.IMediaPlayer;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.iplayer.SurfaceEventCallback;
import com.ixraren.protocols.utils.ReflectUtil;
import com.ixraren.protocols.utils.TimeUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过系统自带的MediaPlayer播放
 */

public class SystemPlayerImp extends IPlayer<MediaPlayInfo> {


    /**
     * Monitor for the surface handoff: play() waits on it for up to SURFACE_WAIT_MILLIS while
     * surface is null, and onCreate sets surface and calls notify while holding it.
     */
    public Object lock = new Object();
    /**
     * The render target handed to the player; doPlay picks SysMediaPlayer when it is a Surface and
     * SysSurfaceHolderMediaPlayer otherwise, and onDestroy sets it back to null.
     */
    public volatile Object surface;
    public IResizeModeView displayView;
    public volatile IMediaPlayer mediaPlayer;
    public volatile BaseStatusListener listener;
    /**
     * For a sourceType 0 live play, firstPlayTs takes svrTime only while it is still 0, so it
     * keeps the first play's server time; currentPlayTs takes svrTime on each such play. Their
     * difference feeds the live duration and position formulas.
     */
    public long firstPlayTs;
    public long currentPlayTs;
    /**
     * Position captured by stop() or signal 8 before the player stops; the queued stop status
     * reports it in place of currentPos.
     */
    public int stopPos;
    public volatile int pos = 0;//播放中的位置，获取播放器的当前位置
    /**
     * -1 means no position has been read since doCleanUp, so checkReadySend needs at least two
     * readings before it can detect progress.
     */
    public volatile int lastPos = -1;
    /**
     * Raw player position in seconds, mirrored into currentInfo.engPos at the end of getPosition.
     */
    public volatile int engPos = 0;
    public boolean mIsVideoSizeKnown = false;
    /**
     * Number of ready events sent since the last reset; while it is 0, either a rendering-start
     * info or position progress may send the single ready event.
     */
    public AtomicInteger readyCount = new AtomicInteger();
    /**
     * Core size 0, maximum 1 and an unbounded queue give at most one worker, so queued statuses
     * run one after another in submission order; the worker ends after 60 seconds idle.
     */
    private final ThreadPoolExecutor statusExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    //直播时播放器的当前位置
    public volatile int currentPos;

    /**
     * Registered on the display view by bindSurfaceView; it reaches this player through weakImp
     * and skips its work when that reference is empty.
     */
    public SurfaceEventCallback surfaceEventCallback = new SurfaceEventCallback() {
        public WeakReference<SystemPlayerImp> weakImp = new WeakReference<>(SystemPlayerImp.this);

        @Override
        public void onChange(Object glues, final int width, final int height) {
            logger("SurfaceEventCallback", "surface-- onChanged  ,width w:" + width + ",h:" + height + ",format:");
            // Size changes are applied only when a listener is set and currentInfo exists; event
            // 12 is logged as surfaceSizeChange.
            if (weakImp.get() != null && weakImp.get().listener != null && currentInfo != null) {

                currentInfo.w = width;
                currentInfo.h = height;
                //surfaceview 宽高发生变化后手动发出callback
                onEventCallback(12, weakImp.get().currentInfo);
                //暂停或播放中时重设surface
                if (weakImp.get().currentInfo.status == 7 ||
                        weakImp.get().currentInfo.status == 5) {
                    // Status 7 is what pause() sets and 5 is what resume() and doStart() set, so
                    // the new surface is rebound only while playback is paused or running.
                    weakImp.get().mediaPlayer.setDisplay(glues);
                    logger("SurfaceEventCallback", "on surface change,do setdisplay");
                }

            }

        }

        @Override
        public void onCreate(Object glues) {
            // surface创建时赋值一次
            synchronized (lock) {
                // notify wakes one thread waiting in play(); that thread rechecks surface after
                // wait returns.
                logger("SurfaceEventCallback", "surface-- on create syn surface start--");
                if (weakImp.get() != null) {
                    surface = glues;
                    //当surface被初始化好后会唤醒因为等待surface而wait的播放线程进行后续操作
                    lock.notify();
                }
                logger("SurfaceEventCallback", "surface-- on create syn surface finish-");
            }
        }

        @Override
        public void onDestroy(final Object xGlue) {

            // Locks on the current surface object rather than on lock, then clears the field so
            // that the next play() must fetch a target from displayView or wait for onCreate
            // again.
            if (weakImp != null &&
                    weakImp.get() != null &&
                    weakImp.get().surface != null) {
                synchronized (weakImp.get().surface) {
                    logger("SurfaceEventCallback", "surface-- on onDestroy syn surface start-");
                    if (weakImp.get() != null) {
                        weakImp.get().surface = null;
                    }
                    logger("SurfaceEventCallback", "surface-- on onDestroy syn surface finish-");
                }
            } else {
                logger("SurfaceEventCallback", "surface-- on onDestroy the surface is null");
            }
            logger("onDestroy", "surface-- with thread" + Thread.currentThread().getId());
        }
    };


    /**
     * bindSurfaceView 绑定播放窗口
     *
     * @param surface
     */
    @Override
    public void bindSurfaceView(IResizeModeView surface) {
        // The target may still be null if the view has not created its surface yet; play() then
        // waits for onCreate.
        displayView = surface;
        this.surface = displayView.getSurfaceTarget();
        displayView.addCallback(surfaceEventCallback);
        logger("bindSurfaceView()", "sys_bindSurfaceView:" + surface.getView().getClass().getName());
    }

    /**
     * seek 调整播放器进度
     *
     * @param offset
     */
    @Override
    public void seekTo(int offset, int seekType) {

        // offset is in seconds and is multiplied by 1000 for the player. A seek happens only with
        // a positive duration and status 4, 5 or 7, and it is clamped to the duration; for example
        // duration 3600 and offset 4000 seek to 3600000 ms. Event 10 is sent here, and event 11
        // comes from onSeekComplete.
        logger("seekto()", "getPos Seek to:" + TimeUtil.secToTime(offset) + ",with duration:" + getDuration() + ",seekTo:" + offset);

        //seek to 前check status check是否在播放中，
        if (mediaPlayer != null) {
            currentInfo.seekType = seekType;
            // Refreshes the duration before the checks so that a live duration reflects the
            // current clock; for VOD it updates only while isPlaying holds.
            setDuration();
            if (offset >= 0 && getDuration() > 0 && (mStatus == 4 || mStatus == 5 || mStatus == 7)) {

                if (offset > getDuration() && getDuration() > 0) {
                    offset = getDuration();
                    logger("seekto()", "Seek to time>totalTime:" + getDuration() + ",reset seekToTime to totaltime");
                }
                mediaPlayer.seekTo(offset * 1000);

                onEventCallback(10, currentInfo);

            } else {
                logger("seekto()", "Seek to:" + offset + ",with duration:" + getDuration() + ",won't seek ,return");
            }

        }

    }


    /**
     * 发送信号
     *
     * @param signalType
     */
    @Override
    public void sendSignal(int signalType) {
        logger("sendSignal()", "[sendSignal][ signal:" + signalType + "]");

        // Only signal 8 is handled: it records the stop position and reports status 8 without
        // calling the player.
        if (signalType == 8) {
            stopPos = currentInfo.currentPos;
            mStatus = signalType;
            onListenerCallback(mStatus);
        }


    }

    /**
     * onListenerCallback 播放器的回调
     *
     * @param status
     */
    private void onListenerCallback(int status) {
        //播放状态的发送，将status 发送给界面
        mStatus = status;
        // The passageway is updated before any filtering below, so it sees statuses the listener
        // never receives.
        setP2PStatus(status);
        if (currentInfo != null) {
            // statusBuff keeps one digit per status in arrival order; the shifting branch below
            // searches it for the last stop.
            currentInfo.statusBuff.append(status);
        }
        // While shifting, status 2 passes and every other status except 5 is dropped. The first 5
        // ends shifting and sends event 11, the seek end.
        if (isLiveShifting && status != 2) {
            //时移过程中只放行播放状态
            if (status != 5) {
                logger("onListenerCallback()", "abort callback for status in shifting mode:" + status);
                return;
            }

            isLiveShifting = false;
            onEventCallback(11, currentInfo);
            //statusBuff去除stop
            int lastStopIndex = currentInfo.statusBuff.lastIndexOf("6");

            boolean isShifting = false;
            if (lastStopIndex > 0) {
                isShifting = Integer.valueOf("" + currentInfo.statusBuff.charAt(lastStopIndex - 1)).intValue() == 7;
            }

            if (!isShifting) {
                return;
            }
            currentInfo.statusBuff = currentInfo.statusBuff.delete(0, lastStopIndex - 1);
        }
        //cdn刷新过程中只放行播放状态
        if (isInCDNRefreshMode && status != 2) {
            if (status != 5) {
                logger("onListenerCallback()", "abort callback for status in cdn refresh mode:" + status);
                return;
            }

            isInCDNRefreshMode = false;

        }
        logger("onListenerCallback()", "status:" + status);
        // Without a listener the status is still kept in mStatus and statusBuff but is not
        // delivered.
        if (listener != null) {
            //将此回调从当前线程里取出来，（可能是引擎的线程）
            statusExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Statuses run in order on one background thread, so the listener never runs
                    // on the player's callback thread. currentInfo.status is written only on that
                    // thread, so it lags behind mStatus until the task runs. A stop reports the
                    // stopPos captured before the player stopped.
                    currentInfo.status = status;
                    if (currentInfo.status == 6) {
                        currentInfo.currentPos = stopPos;
                    }
                    listener.onStatus(status, currentInfo);

                }
            });
        }
    }

    /**
     * Maps statuses to passageway values: 6 to 0, 7 to 3, and 5 or P2P_BUFFER_STATUS to 2 while
     * buffering or 1 otherwise. Other statuses send nothing, and DRM content or a missing
     * passageway sends nothing.
     */
    private void setP2PStatus(int status) {
        if (currentInfo != null && !currentInfo.isDrm && passageway != null) {
            if (status == 6) {
                passageway.setP2PStatus("SystemPlayerImpl_setP2PStatus()", currentInfo.url, 0);
            } else if (status == 7) {
                passageway.setP2PStatus("SystemPlayerImpl_setP2PStatus()", currentInfo.url, 3);
            } else if (status == 5 || status == P2P_BUFFER_STATUS) {
                //播放中或缓冲状态变化时按缓冲状态上报
                passageway.setP2PStatus("SystemPlayerImpl_setP2PStatus()", currentInfo.url, currentInfo.buffering ? 2 : 1);
            }
        }
    }

    /**
     * addMediaTask 添加播放任务
     *
     * @param mediaTask
     */
    @Override
    public void addMediaTask(MediaPlayInfo mediaTask) {

    }

    /**
     * removeMediaTask 移除播放任务
     *
     * @param mediaTask
     */
    @Override
    public void removeMediaTask(MediaPlayInfo mediaTask) {

    }

    /**
     * The flag is consumed in doStart: after the next start, event 9 (logged as changeEngEnd) is
     * sent and the flag is cleared.
     */
    @Override
    public void setEngine(int engineIndex) {
        if (currentInfo != null) {
            currentInfo.engIndex = engineIndex;
        }
        changeEngMode = true;
    }

    /**
     * 系统播放器不支持
     *
     * @param speed
     * @return false
     */
    @Override
    public boolean setPlaybackParameters(final float speed, final float rate) {
        // Speed changes are not applied through this player; the call only logs and returns false.
        logger_e("setPlaybackParameters", "systemPlayer setPlaybackParameters is not supported or mediaPlayer" + "=" + mediaPlayer);
        return false;
    }

    @Override
    public void setListener(BaseStatusListener iPlayerStatusListener) {
        this.listener = iPlayerStatusListener;
    }

    /**
     * 调整音量
     *
     * @param volume
     */
    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setvolume(volume);
        }
    }

    /**
     * pause 暂停
     */
    @Override
    public void pause() {
        // Pausing happens only from status 5; lastPauseMts records the pause time in whole
        // seconds.
        logger("pause()", "sys_pause() invoked! with status:" + mStatus + ",mid:" + this.hashCode());

        if (mediaPlayer != null) {
            if (mStatus == 5) {
                mediaPlayer.pause();
                mStatus = 7;
                onListenerCallback(mStatus);
                lastPauseMts = (int) (System.currentTimeMillis() / 1000);
            }
        }

    }

    /**
     * resume 继续播放
     */
    @Override
    public void resume() {
        // Resuming happens only from status 7, the status pause() sets.
        if (mediaPlayer != null) {
            if (mStatus == 7) {
                logger("resume()", "sys_resume() invoked!,mid:" + this.hashCode());
                mediaPlayer.start();
                mStatus = 5;
                onListenerCallback(mStatus);
            }
        }
    }

    /**
     * stop 停止播放
     */
    @Override
    public void stop(StopType type) {

        if (mediaPlayer != null) {
            // Skipped for statuses 2, 1, 0 and 6. Duration and stopPos are captured before the
            // player stops so that the stop status reports the last known position.
            if (mStatus != 2 && mStatus != 1 && mStatus != 0 && mStatus != 6) {
                logger("stop()", "--" + (type == null ? "" : type.name()));
                currentInfo.duration = getDuration();
                if (currentInfo != null) {
                    stopPos = currentInfo.currentPos;
                    currentInfo.stopType = type;
                }

                mediaPlayer.stop();
                mStatus = 6;
                onListenerCallback(mStatus);
            }

        }
    }

    /**
     * reset  重置播放器
     */
    @Override
    public void reset() {
        if (mediaPlayer != null) {
            // Resets from any status except 0 and 1 and reports 0.
            if (mStatus != 0 && mStatus != 1) {
                mediaPlayer.reset();
                mStatus = 0;
                logger("mediaReset()", "reset finish");
                onListenerCallback(mStatus);
            }
        }
    }

    /**
     * release 释放播放器
     */
    @Override
    public void release() {

        // The mediaPlayer field keeps the released instance; a later remove() on it is gated by
        // mStatus, which is 1 after this.
        if (mediaPlayer != null) {
            if (mStatus != 1) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }

                mStatus = 1;
                onListenerCallback(mStatus);
                logger("release()", "release finish");
            }

        }
    }

    /**
     * remove 多次结束 确保结束操作不出错
     *
     * @param type
     */
    @Override
    public void remove(StopType type) {
        // Each step checks mStatus itself, so only the steps valid for the current state run. From
        // 5 the path is stop to 6, reset to 0, release to 1; from 2, stop is skipped and reset and
        // release still run.
        stop(type);
        reset();
        release();
    }

    /**
     * destroy  销毁播放器
     */
    @Override
    public void destroy() {
        // Only logs; the player is freed through remove() or release().
        logger("destroy()", "destroy method invoke");

    }

    /**
     * getCurrentStatus 获取当前状态
     *
     * @return
     */
    @Override
    public int getCurrentStatus() {
        // currentInfo.status is written on the status executor thread, so it can trail mStatus
        // until the queued task runs.
        return currentInfo == null ? mStatus : currentInfo.status;
    }

    /**
     * getDuration 获取视频总的时长 可能是获取当前时间 或总的时长
     *
     * @return
     */
    @Override
    public int getDuration() {
        //直播时每次重新计算
        if (currentInfo.duration <= 0 || currentInfo.mediaType == MediaType.LIVE) {
            // A live duration grows with wall-clock time, so it is recomputed on every call; VOD
            // recomputes only while no positive duration is stored.
            setDuration();
        }
        return currentInfo.duration;
    }

    /**
     * getPosition 获取当前播放位置，不能在主线程调用
     *
     * @return
     */
    @Override
    public int getPosition() {

        // Reading the position is refused on the main looper thread with
        // MethodInWrongThreadException.
        if (verifyThread(Looper.getMainLooper())) {
            throw new MethodInWrongThreadException("SystemPlayerImp getPosition() can not run in mainThread");
        }
        // Outside statuses 4, 5 and 7, the previous pos is returned unchanged.
        if (mediaPlayer != null && isPlaying()) {
            getDuration();

            if (currentInfo.mediaType == MediaType.VOD) {
                if (isPlaying() && mediaPlayer != null) {
                    // The player reports milliseconds; integer division gives whole seconds, so
                    // 12345 ms gives 12.
                    pos = mediaPlayer.getCurrentPosition() / 1000;
                    engPos = pos;
                    // Called before lastPos is updated, so it compares the new reading with the
                    // previous one.
                    checkReadySend(pos);
                    lastPos = pos;
                    logger_v("getPosition", "vod:" + pos);
                    if (passageway != null) {
                        // The passageway receives the position in milliseconds.
                        passageway.setPlayCurrentPos("SystemPlayerImpl", currentInfo.url, pos * 1000);
                    }
                }

            }
            if (currentInfo.mediaType == MediaType.LIVE) {
                if (!isLiveShifting && isPlaying() && mediaPlayer != null) {
                    //local
                    currentPos = mediaPlayer.getCurrentPosition() / 1000;
                    engPos = currentPos;
                    logger_v("getPosition", "live:" + pos);
                    if (passageway != null) {
                        passageway.setPlayCurrentPos("SystemPlayerImpl", currentInfo.url, currentPos * 1000);
                    }
                    checkReadySend(currentPos);
                    lastPos = currentPos;
                    // && binds tighter than ||, so this branch runs when startTime is 0 or is
                    // positive and later than svrTime. It uses a fixed base of 7200 seconds. For
                    // example, equal play timestamps, currentPos 30, start value 0 and a
                    // machine/server term of 5 give pos = 0 + 30 + 7200 - 0 + 5 = 7235.
                    if (currentInfo.playObj.startTime > 0 && currentInfo.playObj.startTime > currentInfo.playObj.svrTime || currentInfo.playObj.startTime == 0) {
                        pos = (int) (currentPlayTs - firstPlayTs + currentPos + 2 * 60 * 60)
                                - currentInfo.startPos.getValue() + (int) (firstPlayMachineTs + currentInfo.playObj.localTimeOffset - currentInfo.playObj.svrTime);
                        logger_v("getPosition", "直播中， 垫片，pos:" + TimeUtil.secToTime(pos)
                                + ",dur:" + currentPos
                                + ",mp_local:" + (currentPlayTs - firstPlayTs)
                                + "(" + currentPlayTs + "," + firstPlayTs + ")"
                                + ",mp_server:" + (2 * 60 * 60)
                                + ",nowDur:" + getDuration()
                                + ",shift:" + currentInfo.startPos.getValue()
                        );

                    } else {
                        // TTS is the time from startTime to the first play's server time; for
                        // example firstPlayTs 1000 and startTime 400 give 600, so with currentPos
                        // 30 and the other terms 0, pos is 630.
                        long TTS = firstPlayTs - currentInfo.playObj.startTime;
                        pos = (int) (currentPlayTs - firstPlayTs + currentPos + TTS) - currentInfo.startPos.getValue()
                                + (int) (firstPlayMachineTs + currentInfo.playObj.localTimeOffset - currentInfo.playObj.svrTime);
                        logger_v("getPosition", "直播中，pos:" + TimeUtil.secToTime(pos)
                                + ",dur:" + currentPos
                                + ",mp_local:" + (currentPlayTs - firstPlayTs)
                                + ",mp_server:" + (firstPlayTs - currentInfo.playObj.startTime)
                                + ",nowDur:" + getDuration()
                                + ",shift:" + currentInfo.startPos.getValue());
                    }

                }
                //时移中保留原有的pos
                else {
                    logger_v("getPosition", "in shift mode,retain pos with" + pos);
                }
            }


        } else {
            logger_v("getPosition", "else" + pos);
        }
        {
            // Runs on every path, including the early else, so currentInfo always mirrors the
            // returned pos and engPos when it exists.
            if (currentInfo != null) {
                currentInfo.engPos = engPos;
                currentInfo.currentPos = pos;
            }
            return pos;
        }
    }

    /**
     * A fallback ready for when no rendering-start info arrives. It fires once per readyCount
     * reset, and only after a prior reading exists and the position grows; for example lastPos 3
     * and pos 4 send ready, then send event 7 if a definition change is pending.
     */
    private void checkReadySend(int pos) {
        //进度开始前进后补发ready
        if (readyCount.get() == 0 && lastPos != -1 && pos > lastPos) {
            logger("checkReadySend", "send checkReady with pos:" + pos + "  duration:" + getDuration());
            currentInfo.extra = 2;
            if (readyCount.get() == 0) {
                logger("onEventReady", "MEDIA_currentInfo_EVENT_READY");
                onEventCallback(0, currentInfo);
                readyCount.incrementAndGet();
            }
            if (changeFtMode) {
                changeFtMode = false;
                onEventCallback(7, currentInfo);
            }
        }
    }

    /**
     * 是否正在播放
     */
    private boolean isPlaying() {
        // Covers the statuses set after prepare (4), by pause (7) and by start or resume (5).
        return mStatus == 5 || mStatus == 7 || mStatus == 4;
    }

    /**
     * doPlay 播放入口
     */
    private void doPlay() {

        try {
            IMediaPlayer tempMediaPlayer = null;
            // The previous player is taken through stop, reset and release with the NEW_PROGRAM
            // stop type before a new one replaces it.
            if (mediaPlayer != null) {
                logger("doPlay()", "player is not null,check status validity,make sure remove done safely ");
                remove(IPlayer.StopType.NEW_PROGRAM);
            }

            // The wrapper is chosen by the surface's runtime type.
            if (surface instanceof Surface) {
                tempMediaPlayer = new SysMediaPlayer();
            } else {
                tempMediaPlayer = new SysSurfaceHolderMediaPlayer();
            }
            mediaPlayer = tempMediaPlayer;
            logger("doPlay()", "player is created");

            // Reports 0 for the new player and then 3 once the data source is set; DRM content
            // uses drmPlayUrl instead of url.
            mStatus = 0;
            onListenerCallback(mStatus);
            {
                //setDataSource
                if (currentInfo.isDrm) {
                    mediaPlayer.setDataSource(currentInfo.drmPlayUrl);
                } else {
                    mediaPlayer.setDataSource(currentInfo.url);
                }
                mStatus = 3;
                onListenerCallback(mStatus);

                // Listeners are attached before prepareAsync, so the prepared callback that drives
                // doStart cannot be missed.
                setListener(mediaPlayer);
            }

            mediaPlayer.setDisplay(surface);
            logger("play()", "prepare invoke,mid:" + this.hashCode() + "   sys_MediaPlaycurrentInfo==" + currentInfo.url);
            // The scale mode is applied before preparing, using the stored scale index.
            setVideoScaleMode(currentInfo.currentScaleIndex);
            mediaPlayer.prepareAsync();
            if (passageway != null) {
                passageway.onDrmPlayReady();
            }
            // Looping is set on the player only from Android M; on older versions onCompletion
            // restarts the stream itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setLooping(currentInfo.loopMode);
            }
        } catch (Exception e) {
            // Failures here are logged and reported as an error status.
            e.printStackTrace();
            logger_e("doPlay()", "do play(),with  exception,error: " + e.getMessage());
            // Any exception during setup ends as status 2 with urlEnum "E0" and no code_player.
            currentInfo.sdkError = new SdkError();
            currentInfo.sdkError.code_type = Type.TYPE_SDK;
            currentInfo.sdkError.urlEnum = "E0";
            mStatus = 2;
            onListenerCallback(mStatus);

        }
    }

    @Override
    public void setVideoScaleMode(int currentScaleIndex) {
        // Applied only when DataConfig.MEDIA_PLAYER_SCALE is set; index 0 fits the video inside
        // the view and any other index fits with cropping.
        if (mediaPlayer != null && DataConfig.MEDIA_PLAYER_SCALE) {
            int mode;
            if (currentScaleIndex == 0) {
                mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
            } else {
                mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
            }
            logger("setVideoScaleMode", "set scaleMode is " + mode);
            mediaPlayer.setVideoScaleMode(mode);
        }
    }


    private void doStart() {
        // Starts only from status 3, so a stop or reset that lands before preparation finishes
        // keeps playback from starting.
        if (mStatus == 3) {
            mStatus = 4;
            onListenerCallback(mStatus);
            {
                // Status 4 counts as playing, so for VOD this reads the now-known duration from
                // the player.
                setDuration();
            }

            logger("onPrepared()", "sys_onPrepared,withDuration:" + currentInfo.duration);
            //非直播且有起播位置时先seek
            if (currentInfo != null && currentInfo.startPos.getValue() > 0 &&
                    currentInfo.viewType != 3 && currentInfo.mediaType != MediaType.LIVE) {
                if (currentInfo.seekType == 5) {
                    currentInfo.seekType = -1;
                }
                seekTo(currentInfo.startPos.getValue(), currentInfo.seekType);
            }

            // Starts only if the status is 4, 7 or 8 at this point.
            if (mStatus == 4 || mStatus == 7 || mStatus == 8) {
                {
                    {
                        mediaPlayer.start();
                        mStatus = 5;
                        logger("onPrepared()", "video is prepared sys_started,mIsVideoSizeKnown:" + mIsVideoSizeKnown);
                        onListenerCallback(mStatus);
                        if (changeEngMode) {
                            changeEngMode = false;
                            this.onEventCallback(9, currentInfo);
                        }
                    }

                }

            }

        }
    }


    /**
     * For live media the duration is derived from server and local clocks. Example first branch:
     * equal play timestamps, current time 10100, svrTime 10000 and offset 0 give 0 + 7200 + 10100
     * - 10000 + 0 = 7300. Example second branch: svrTime 10000 and startTime 9000 give THS 1000,
     * so the result is 10100 + 1000 - 10000 = 1100. For VOD the player's milliseconds become
     * seconds, read only while isPlaying holds.
     */
    public void setDuration() {
        if (currentInfo != null && currentInfo.mediaType != null
                && currentInfo.mediaType == MediaType.LIVE && currentInfo.playObj != null) {
            if (currentInfo.playObj.startTime > 0 && currentInfo.playObj.startTime > currentInfo.playObj.svrTime || currentInfo.playObj.startTime == 0) {
                int THS = 2 * 60 * 60;
                currentInfo.duration = (int) ((currentPlayTs - firstPlayTs + THS)
                        + System.currentTimeMillis() / 1000 - currentInfo.playObj.svrTime
                        + currentInfo.playObj.localTimeOffset);
                logger_v("getDur", "live:" + currentInfo.duration);
            } else {
                long THS = currentInfo.playObj.svrTime - currentInfo.playObj.startTime;
                currentInfo.duration = (int) (System.currentTimeMillis() / 1000 + THS
                        - currentInfo.playObj.svrTime
                        + currentInfo.playObj.localTimeOffset);
                logger_v("getDur", "live:" + currentInfo.duration);
            }
        } else if (mediaPlayer != null && currentInfo.mediaType != null
                && currentInfo.mediaType == MediaType.VOD && isPlaying()) {
            currentInfo.duration = mediaPlayer.getDuration() / 1000;
        }
    }

    /**
     * setListener
     *
     * @param mediaPlayer
     */
    private void setListener(IMediaPlayer mediaPlayer) {

        // Preparation completes asynchronously after prepareAsync, and this callback hands control
        // to doStart.
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                doStart();
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                logger("onCompletion()", "sys_MediaPlay listener onCompletion");
                // From Android M, a looping player restarts on its own, so no status is sent. On
                // older versions with loopMode set, the stream is re-prepared synchronously and
                // started again; exceptions are only printed, and start is still called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mediaPlayer.isLoop()) {
                        return;
                    }
                } else if (currentInfo.loopMode) {
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(currentInfo.isDrm ? currentInfo.drmPlayUrl : currentInfo.url);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.start();
                    return;
                }
                // Status 8 is sent only when playback ends without looping.
                mStatus = 8;
                onListenerCallback(mStatus);
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {

                // code_player pads what to three digits and appends extra; what 1 and extra -1004
                // give "001-1004", and what 100 and extra 0 give "1000".
                mStatus = 2;
                currentInfo.sdkError = new SdkError();
                currentInfo.sdkError.code_type = Type.TYPE_SDK;
                currentInfo.sdkError.urlEnum = "E0";
                currentInfo.sdkError.code_player = (what > 99 ? what + "" : (what > 9 ? "0" + what : "00" + what)) + extra;
                currentInfo.what = what;
                currentInfo.extra = extra;
                logger_e("onError()", "sys_MediaPlay onError,what:" + what + ",extra:" + extra);
                onListenerCallback(mStatus);
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                // percent is turned into seconds of the stored duration; 50 percent of 600 gives
                // 300.
                currentInfo.bufferedPos = (int) ((percent / 100f) * currentInfo.duration);
                currentInfo.bufferingSpeed = getSpeed();
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Buffering flags and passageway reports are updated even without a listener; the
                // events below need one.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    currentInfo.buffering = true;
                    setP2PStatus(P2P_BUFFER_STATUS);
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    currentInfo.buffering = false;
                    setP2PStatus(P2P_BUFFER_STATUS);
                }
                if (listener != null) {
                    logger("oncurrentInfo()", "what:" + what + " extra," + extra);
                    currentInfo.event = what;
                    currentInfo.extra = extra;
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        onEventCallback(4, currentInfo);
                    }
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        onEventCallback(5, currentInfo);
                        // A buffering end while paused pauses the player again, so it stays in the
                        // paused status.
                        if (mStatus == 7) {
                            mediaPlayer.pause();
                        }
                    }

                    // The main ready path: the readyCount check lets only one ready through,
                    // whether it comes from here or from checkReadySend.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        //发event_ready

                        currentInfo.extra = 2;
                        {
                            if (readyCount.get() == 0) {
                                logger("onEventReady", "MEDIA_INFO_EVENT_READY");
                                onEventCallback(0, currentInfo);
                                readyCount.incrementAndGet();
                            }
                            if (changeFtMode) {
                                changeFtMode = false;
                                onEventCallback(7, currentInfo);
                            }
                        }

                    }


                }
                return false;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                logger("onSeekComplete()", "sys_oncurrentInfo ,onSeekComplete");
                // Refreshes the duration when a seek finishes, then sends event 11, which pairs
                // with the event 10 from seekTo.
                currentInfo.duration = getDuration();
                onEventCallback(11, currentInfo);
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1) {
                //媒体视频判断宽高
                if (i != 0 && i1 != 0) {
                    mIsVideoSizeKnown = true;
                    float aspectRatio = 1;
                    if (i1 != 0 && i != 0) {
                        aspectRatio = 1.0f * i / i1;
                    }

                    logger("onVideoSizeChanged()", "sys_invalid video width(" + i + ") or height(" + i1 + ") with ratio:" + aspectRatio);

                    if (displayView != null) {
                        final float finalAspectRatio = aspectRatio;
                        ((View) displayView).post(new Runnable() {
                            @Override
                            public void run() {
                                displayView.setAspectRatio(finalAspectRatio);
                            }
                        });
                    } else {
                        logger_e("onVideoSizeChanged()", "sys_on video size changed,but exception is the" + "  " + "displayview is null");
                    }
                } else {
                    logger_e("onSeekComplete()", "sys_invalid video width(" + i + ") or height(" + i1 + ")");
                }
            }
        });

    }


    @Override
    public TreeMap<Definition, PlayURL> getFtList() {
        // Returns the map stored on currentInfo itself.
        return currentInfo.urls;
    }

    @Override
    public int getSpeed() {

        // Returns 0 for DRM content, when currentInfo is null, or when the reflective getP2PSpeed
        // call yields null; otherwise the result is cast to int.
        int speed = 0;
        if (currentInfo != null) {
            if (currentInfo.isDrm) {
                return 0;
            }
            Object obj = ReflectUtil.invokeStaticMethod("com.ixraren.ottplayer.utils.P2PEngineAgent", "getP2PSpeed", new Class[]{String.class}, new Object[]{currentInfo.url});
            if (obj != null) {
                speed = (int) obj;
            }

        }
        return speed;

    }

    @Override
    public void changeFt(Definition ft) {
        //try change ft
        logger_v("changeFt", "invoked ft: " + ft);
        // Only marks a definition change and sends event 6 directly on the caller's thread; the
        // matching event 7 is sent later from a ready path.
        changeFtMode = true;
        if (listener != null) {
            this.listener.onEvent(6, currentInfo);
        }
    }

    @Override
    public void onEventCallback(final int callback, MediaPlayInfo currentInfo) {
        // The argument replaces this.currentInfo even when no listener is set. The switch only
        // logs, except for ready (0), which also sets extra to 2 and allows stream switching.
        this.currentInfo = currentInfo;
        if (listener != null) {

            switch (callback) {

                case 0:
                    this.currentInfo.extra = 2;
                    canSwitchStream = true;
                    logger("onEventCallback()", "SysPlayer on event callback ready");
                    break;
                case 4:
                    logger("onEventCallback()", "SysPlayer on event callback buffer start");
                    break;
                case 5:
                    logger("onEventCallback()", "SysPlayer on event callback buffer end");
                    break;
                case 6:
                    logger("onEventCallback()", "SysPlayer on event callback changeFtStart");
                    break;
                case 7:
                    logger("onEventCallback()", "SysPlayer on event callback changeFtEnd");
                    break;
                case 8:
                    logger("onEventCallback()", "SysPlayer on event callback changeEngStart");
                    break;
                case 9:
                    logger("onEventCallback()", "SysPlayer on event callback changeEngEnd");
                    break;
                case 10:
                    logger("onEventCallback()", "SysPlayer on event callback seek start");
                    break;

                case 11:
                    logger("onEventCallback()", "SysPlayer on event callback seek end");
                    break;
                case 12:
                    logger("onEventCallback()", "SysPlayer on event callback surfaceSizeChange");
                    break;
                case 13:
                    logger("onEventCallback()", "SysPlayer on event callback bufferPercentUpdate");
                    break;
            }
            callbackEventWork(callback, this.currentInfo);
        }
    }

    /**
     * Each event gets its own thread, so events other than 4 and 5 have no guaranteed delivery
     * order. The thread reads the field this.currentInfo when it runs, which may differ from the
     * object passed in.
     */
    private void callbackEventWork(final int callback, MediaPlayInfo currentInfo) {
        this.currentInfo = currentInfo;
        if (listener != null) {
            //將此回調從當前線程裡取出來，（可能是引擎的線程）
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(callback, SystemPlayerImp.this.currentInfo);
                }
            });
            thread.start();
            //缓冲开始和结束事件等待回调完成
            if (callback == 5 || callback == 4) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else {
            logger("callbackEventWork()", "SysPlayerImp send " + " event fail because listener = null");
        }
    }


    @Override
    public String[] getEngineNames() {
        // No engine names are offered.
        return null;
    }

    @Override
    public void liveSeek(MediaPlayInfo currentInfo) {
        //只标记时移状态并发出seek start事件
        this.currentInfo = currentInfo;
        // Without a player or info, shifting is not started and no event is sent.
        if (this.currentInfo == null || mediaPlayer == null) {
            logger("liveSeek()", "liveSeek fail because currentcurrentInfo is null or player is null");
            return;
        }
        // Turns on the status filter in onListenerCallback, which drops statuses until the next 5.
        isLiveShifting = true;
        onEventCallback(10, this.currentInfo);
    }


    @Override
    public void play(MediaPlayInfo currentInfo, AgentPassageway passageway) {
        logger("play()", "sys play() invoked:SystemImp play with currentInfo = " + currentInfo.toString());
        this.currentInfo = currentInfo;
        this.passageway = passageway;
        // Timestamps are taken only for sourceType 0 live plays that have a playObj;
        // firstPlayMachineTs is the local time of this play in seconds.
        if (this.currentInfo.sourceType == 0 && this.currentInfo.mediaType == MediaType.LIVE && this.currentInfo.playObj != null) {
            firstPlayMachineTs = System.currentTimeMillis() / 1000;
            if (firstPlayTs == 0) {
                firstPlayTs = this.currentInfo.playObj.svrTime;
            }
            currentPlayTs = this.currentInfo.playObj.svrTime;
        }
        //判断surface是否初始化成功,如果已经初始化则直接开始播放,未初始化超时返回错误
        try {
            // wait releases lock so that onCreate can enter and set surface; the timed wait
            // happens once, and the null check after it turns a timeout or early wakeup into an
            // error.
            synchronized (this.lock) {

                if (surface == null && displayView != null) {
                    surface = displayView.getSurfaceTarget();
                }


                if (surface == null) {
                    logger("play()", "surface is not ready,waiting...");
                    lock.wait(SURFACE_WAIT_MILLIS);
                }
                // On timeout, status 2 with code "138" and urlEnum "S0" goes straight to the
                // listener on this thread. It bypasses onListenerCallback, so mStatus and
                // statusBuff are not changed.
                if (surface == null) {
                    logger_e("MP--", "surface create timeout with displayView:" + (displayView != null ? displayView.hashCode() : null));
                    if (listener != null) {
                        logger_e("MP--", "surface create timeout throw error:138");
                        this.currentInfo.sdkError = new SdkError();
                        this.currentInfo.sdkError.code_type = Type.TYPE_SDK;
                        this.currentInfo.sdkError.urlEnum = "S0";
                        this.currentInfo.sdkError.code_player = "138";
                        listener.onStatus(2, this.currentInfo);
                    }
                    return;
                }
                logger("play()", "surface is ready");
            }

            // Runs outside the lock, so the surface callbacks are not blocked while the player is
            // being set up.
            doCleanUp();
            doPlay();
        } catch (Exception e) {
            // Exceptions from waiting or setup are only logged here; doPlay reports its own
            // failures as status 2.
            logger_e("play()", "sys_set data source exception,error: " + e.getMessage());
        }
    }

    private void doCleanUp() {
        // In live-shift mode readyCount is kept, so resuming the shifted stream does not send a
        // second ready; otherwise it is cleared so the new play can send one.
        if (!isInLiveShiftingMode()) {
            readyCount.set(0);
            logger("onEventReady", "setReadyCount=0");

        }

        currentInfo.duration = 0;
        stopPos = 0;
        engPos = 0;
        lastPos = -1;
        mIsVideoSizeKnown = false;
        // Marks the pause time as now in whole seconds; pause() updates it later.
        lastPauseMts = (int) (System.currentTimeMillis() / 1000);
    }

    private boolean isInLiveShiftingMode() {
        // Live-shift mode means a non-DRM sourceType 0 play whose start position is
        // LIVE_SHIFT_SEEK.
        if (currentInfo != null && currentInfo.sourceType == 0 && currentInfo.startPos == StartPos.LIVE_SHIFT_SEEK && !currentInfo.isDrm) {
            logger("isInLiveShiftingMode", "true");
            return true;
        }
        return false;

    }
}
