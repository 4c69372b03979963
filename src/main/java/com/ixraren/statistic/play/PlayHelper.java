/*
 * Collects playback statistics for one video session at a time and reports them through
 * StatisticsReporter as PLAY and PLAYONLINE events, plus several custom events. onPlayStart builds
 * four maps in a fixed order (extOnlineMap, onLineMap, extPlayMap, playMap), sends a first report
 * of each, and schedules OnlinePlayTask at a five-minute period. onBufferStart and onBufferEnd add
 * to two sets of counters: play counters, which cover the whole session and are cleared after the
 * final play report, and online counters, which are cleared after each online report.
 * playStopOrCompleted works out the played time, sends a closing online report with status 5,
 * sends the updated play report, then cancels the timer and clears counters. All state lives in
 * one shared singleton, and the static context and related ids are read from static fields that
 * callers set beforehand.
 */
package com.ixraren.statistic.play;

import android.content.Context;
import android.text.TextUtils;

import com.ixraren.protocols.databean.AdStatisticsFields;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.databean.VideoProps;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.SystemUtil;
import com.ixraren.statistic.bip.StatisticsManager;
import com.ixraren.statistic.bip.helper.BipToolsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import report.EventType;
import textutil.LogTextBuilder;
import report.StatisticsReporter;

public class PlayHelper {

    public static final String TAG = "PlayHelper";
    /**
     * Lazily created shared instance; it is volatile so the double-checked locking in getInstance
     * never hands out a half-built object.
     */
    public volatile static PlayHelper playHelper;
    /**
     * Non-null while a periodic online report is scheduled; resetTimer cancels it and sets it back
     * to null, and onPlayStart only creates a new one while it is null.
     */
    public Timer mOLTimer;
    /**
     * Task passed to mOLTimer.schedule; it is cancelled and nulled together with the timer in
     * resetTimer.
     */
    public OnlinePlayTask onlinePlayTask;

    //播放上报参数
    public ConcurrentHashMap<String, String> playMap;
    //播放扩展参数
    public ConcurrentHashMap<String, String> extPlayMap;
    //在线上报参数
    public ConcurrentHashMap<String, String> onLineMap;
    //在线扩展参数
    public ConcurrentHashMap<String, String> extOnlineMap;

    //状态标记，在线起播数据已上报，跳过下一次定时上报
    public volatile boolean sendStart;
    /**
     * Source of the current stream format and P2P error data; every read checks it for null, and
     * when it is null "format" is reported as "".
     */
    public VideoProps videoProps;

    /**
     * 状态标记，起播成功
     */
    public volatile boolean playStart;
    //标记，是否变码、拖动、bitrate切换过
    public volatile int mSeekType = -1;

    /**
     * ****************播放参数************
     */
    //缓冲次数
    public volatile int bufferingCounts;
    //缓冲开始时间
    public volatile long bufferingStart;
    //缓冲时间
    public volatile long bufferDuration;
    //cdnip
    public String mCdnIP;
    //当前码率
    public volatile int mCurrentFt;
    //起播时间
    public volatile long preparedPlayTime;
    //拖动缓冲时长
    public volatile long seekDuration;
    //切换码流缓冲次数
    public int ftBufferCount;
    //切换码流缓冲时长
    public long ftBufferDuration;
    //起播时长
    public volatile long preparedDuration;
    //播放时长
    public volatile long playDuration;

    //首包失败定位
    public volatile int failDefinition;

    /**
     * Key under which sendDrmCustomEventSA reports the fixed value "marlin".
     */
    public static final String DRM_MARLIN = "drm_marlin";
    /**
     * Copied from PlayInfo in onChangeFt and onPlayStart, and written into extPlayMap as a decimal
     * string both at start and at stop.
     */
    public int thirdParty;

    //起播5秒后的缓冲次数
    public volatile long temBufferCounts;
    //起播5秒后的缓冲时长
    public volatile long temBufferDuration;

    /**
     * ****************在线参数************
     */
    public volatile long sBufferDuration;
    /**
     * Online-window buffer count; onBufferStart raises it together with bufferingCounts, but
     * resetSValue clears it after every online report, so each report covers only its own window.
     */
    public volatile int sBufferingCounts;

    //拖动缓冲时长
    public volatile long sSeekDuration;
    //拖动缓冲次数
    public volatile int seekBufferCount;

    //在线播放缓冲时长
    public volatile long onlineTemBufferDuration;
    //在线播放缓冲次数
    public volatile long onlineTemBufferCounts;

    //当前播放状态
    public volatile int playStatus = 1;

    /**
     * With a zero delay the task first runs as soon as it is scheduled, not five minutes later.
     */
    public final int DELAY = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms between runs of the online task.
     */
    public final int PERIOD = 5 * 60 * 1000;

    /**
     * Static and set through setContext; it is passed to every event-typed StatisticsReporter.a
     * call, so it has to be set before playback starts.
     */
    public static Context mContext;

    //业务参数
    //当前播放类型--直播:2 其他:1
    public String playType;
    /**
     * Static values shared by every session; setPlayExpandParam reports each one, or "-1" when it
     * is null or empty.
     */
    public static String related_mc;
    public static String related_matchid;
    public static String related_sectionid;
    /**
     * Set at the end of playStopOrCompleted, so the next session's extPlayMap reports the video
     * that just ended as "pvid".
     */
    public static String lastVideoId;
    /**
     * Set from the p2pError argument at stop, and reported as "p2psdk_err" only when
     * videoProps.engIndex is 1.
     */
    public int p2psdk_err;

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static PlayHelper getInstance() {
        if (playHelper == null) {
            synchronized (PlayHelper.class) {
                if (playHelper == null) {
                    playHelper = new PlayHelper();
                }
            }
        }
        return playHelper;
    }

    /**
     * Public, so callers can also create instances apart from getInstance; such instances share
     * only the static fields with the singleton.
     */
    public PlayHelper() {
    }

    //<----------------------定时器----------------------->
    private void resetTimer() {
        // Cancels the timer before the task so no further runs are queued; nulling both lets
        // onPlayStart's mOLTimer == null check pass for the next session.
        if (null != mOLTimer) {
            mOLTimer.cancel();
            mOLTimer = null;
        }
        if (null != onlinePlayTask) {
            onlinePlayTask.cancel();
            onlinePlayTask = null;
        }
    }

    //<----------------------参数重置----------------------->
    //播放结束/停止重新计算数据
    private void resetValue() {
        // Clears only the play-level counters after the final play report; bufferingStart,
        // playDuration, preparedPlayTime and mCurrentFt keep their values until the next session
        // overwrites them.
        bufferDuration = 0;
        bufferingCounts = 0;
        seekDuration = 0;
        ftBufferDuration = 0;
        ftBufferCount = 0;
        preparedDuration = 0;
        temBufferCounts = 0;
        temBufferDuration = 0;
    }

    /**
     * 在线统计参数重置
     */
    private void resetSValue() {
        // Clears the online-window counters after each online report, so the next report counts
        // only buffering that happens later.
        seekBufferCount = 0;
        sBufferDuration = 0;
        sBufferingCounts = 0;
        sSeekDuration = 0;

        onlineTemBufferDuration = 0;
        onlineTemBufferCounts = 0;
    }

    //<----------------------数据获取----------------------->
    private String bipSource(String playType, String source) {
        // Maps the play type to a report source, for example playType "5" gives "41" whatever the
        // source is; "3" with source "411" keeps "411"; any other pair keeps the given source, and
        // null becomes "".
        String sour = source;
        if ("3".equals(playType) && "411".equals(source)) {
            sour = "411";
        } else if ("5".equals(playType)) {
            sour = "41";
        }

        if (sour == null) {
            sour = "";
        }

        return sour;
    }

    /**
     * Any value other than "3", including null, reports as non-live "1".
     */
    private void setPlayType(String type) {
        if ("3".equals(type)) {
            playType = "2";//直播
        } else {
            playType = "1";//非直播
        }
    }

    private void setPlayStart(boolean start) {
        playStart = start;
        LogUtils.d(TAG, "[PlayHelper]" + "---playStart--" + playStart);
    }

    /**
     * Starts from a copy of extOnlineMap, so initExpandParam must run first; if extOnlineMap were
     * still null, ConcurrentHashMap.putAll would throw NullPointerException. Play-only keys are
     * then added, and empty values become "-1", except setname and setid, which become "".
     */
    private void setPlayExpandParam(String channelNamePlaying, String collectionName, String collectionId) {
        extPlayMap = new ConcurrentHashMap<>();
        extPlayMap.putAll(extOnlineMap);
        extPlayMap.put("related_mc", TextUtils.isEmpty(related_mc) ? "-1" : related_mc);
        extPlayMap.put("related_matchid", TextUtils.isEmpty(related_matchid) ? "-1" : related_matchid);
        extPlayMap.put("related_sectionid", TextUtils.isEmpty(related_sectionid) ? "-1" : related_sectionid);
        extPlayMap.put("pvid", TextUtils.isEmpty(lastVideoId) ? "-1" : lastVideoId);
        extPlayMap.put("ChannelChineseName", TextUtils.isEmpty(channelNamePlaying) ? "-1" : channelNamePlaying);
        extPlayMap.put("thirdParty", thirdParty + "");
        extPlayMap.put("setname", TextUtils.isEmpty(collectionName) ? "" : collectionName);
        extPlayMap.put("setid", TextUtils.isEmpty(collectionId) ? "" : collectionId);
        LogUtils.d(TAG, "[PlayHelper] [setPlayExpandParam] setPlayExpandParam:" + extPlayMap.toString());
    }

    /**
     * Rebuilds extOnlineMap from scratch for each session and also sets the extended sub-platform
     * and payable flags on the reporter.
     */
    private void initExpandParam(String pgid, String err, String playType, String subType, String cpId, String cpName, String payable, String sdkName) {
        extOnlineMap = new ConcurrentHashMap<>();
        //类型不为"1"时，cpid、cpnm上报"-1"
        if (!"1".equals(playType)) {
            cpId = "-1";
            cpName = "-1";
        }
        // The error code is reported only when failDefinition is not -1; a start without a failure
        // reports an empty err.
        extOnlineMap.put("err", failDefinition == -1 ? "" : err);
        extOnlineMap.put("cpid", cpId == null ? "-1" : cpId);
        extOnlineMap.put("pgid", "0".equals(pgid) || pgid == null ? "" : pgid);
        extOnlineMap.put("cpnm", cpName == null ? "-1" : cpName);
        extOnlineMap.put("sdknm", sdkName == null ? "-1" : sdkName);

        // Looks for the URL whose Definition ordinal matches the one derived from
        // videoProps.currentFt. If videoProps is present but urls is null or no definition
        // matches, no "format" key is written at all.
        if (videoProps != null && videoProps.mediaPlayInfo != null && videoProps.mediaPlayInfo.get() != null && videoProps.mediaPlayInfo.get().playObj != null) {
            TreeMap<IPlayer.Definition, PlayURL> urls = videoProps.mediaPlayInfo.get().playObj.urls;
            if (urls != null) {
                for (IPlayer.Definition definition : urls.keySet()) {
                    if (IPlayer.Definition.getDefinitionViaFt(videoProps.currentFt).ordinal() == definition.ordinal()) {
                        if (urls.get(definition) != null && urls.get(definition).format != null) {
                            extOnlineMap.put("format", urls.get(definition).format);
                        } else {
                            extOnlineMap.put("format", "");
                        }
                        break;
                    }
                }
            }
        } else {
            extOnlineMap.put("format", "");
        }

        // The branches are checked in order, so ptype "5" or "1" always gives carousel whatever
        // subType is; for example ptype "2" with subType "1" gives sports, and ptype "3" with
        // subType "5" also gives sports.
        if ("5".equals(playType) || "1".equals(playType)) {
            BipToolsHelper.initExtSaData("carousel");
        } else if ("4".equals(playType) || "2".equals(playType) || "5".equals(subType)) {
            BipToolsHelper.initExtSaData("sports");
        } else {
            BipToolsHelper.initExtSaData("atv");
        }

        // Empty or "1" sends "", and "2" or "3" sends "1"; any other non-empty value leaves the
        // reporter's flag as it was.
        if (TextUtils.isEmpty(payable)) {
            StatisticsReporter.b("");
        } else if ("2".equals(payable) || "3".equals(payable)) {
            StatisticsReporter.b("1");
        } else if ("1".equals(payable)) {
            StatisticsReporter.b("");
        }

        LogUtils.d(TAG, "[PlayHelper] [initExpandParam] extOnlineMap:" + extOnlineMap.toString());
    }

    /**
     * Builds onLineMap from the current online counters, sends the first PLAYONLINE report with
     * psts "1", and sets sendStart so that the next sendOnline call is skipped.
     */
    private void initOnLineParam(String vdbf, String cdnip, String cate, int bwTp, String payable, final int failDefinition) {
        final String str = "";
        onLineMap = new ConcurrentHashMap<>();
        onLineMap.put("vdid", vdbf == null ? str : vdbf);
        onLineMap.put("cate", "");
        onLineMap.put("plid", cate);
        // pbc is "0" whenever the total buffered time is under 500 ms; for example three buffers
        // totalling 400 ms report pbc "0" and pbt "400".
        onLineMap.put("pbc", sBufferDuration < 500 ? "0" : sBufferingCounts + str);
        onLineMap.put("pbt", sBufferDuration < 0 ? "0" : sBufferDuration + str);
        onLineMap.put("cdnip", cdnip == null ? str : cdnip);
        // A format of -2 is reported as an empty string; any other value, including -1, is
        // reported as a number.
        onLineMap.put("br", mCurrentFt == -2 ? str : mCurrentFt + str);
        onLineMap.put("bwtp", bwTp == -1 ? str : bwTp + str);
        onLineMap.put("pgnt", "");
        onLineMap.put("ctp", "");
        onLineMap.put("ptp", playType + "");
        onLineMap.put("dgbc", "0");
        onLineMap.put("dgbt", "0");
        // The prepare duration is reported only when failDefinition is -1; otherwise pdl is empty.
        onLineMap.put("pdl", failDefinition == -1 ? preparedDuration + str : str);
        onLineMap.put("chge", "0");
        onLineMap.put("psts", "1");
        StatisticsReporter.a(mContext, EventType.PLAYONLINE, onLineMap, extOnlineMap);
        sendStart = true;
        LogUtils.d(TAG, "[PlayHelper] [initPlayParam] onLineParam:" + onLineMap.toString());
    }

    /**
     * Builds playMap with zero play times and psts "1" and sends it with extPlayMap, so
     * setPlayExpandParam has to have run first. isps carries failDefinition as a number.
     */
    public void initPlayParam(String vdbf, String cate, String payable, String source) {
        final String str = "";
        playMap = new ConcurrentHashMap<>();
        playMap.put("vdid", vdbf == null ? str : vdbf);
        playMap.put("cate", "");
        playMap.put("plid", cate);
        playMap.put("pt", "0");
        playMap.put("pte", "0");
        playMap.put("psr", source);
        playMap.put("pbt", bufferDuration < 0 ? "0" : bufferDuration + str);
        // The same 500 ms rule as the online map: pbc reports the count only when buffering totals
        // at least 500 ms.
        playMap.put("pbc", bufferDuration < 500 ? "0" : bufferingCounts + str);
        playMap.put("pdl", failDefinition == -1 ? preparedDuration + str : str);
        playMap.put("dgc", "0");
        playMap.put("dgbt", "0");
        playMap.put("adls", "0");
        playMap.put("isps", failDefinition + "");
        playMap.put("puid", "");
        playMap.put("tknid", "");
        playMap.put("ptp", playType + "");
        playMap.put("br", mCurrentFt == -2 ? str : mCurrentFt + str);
        playMap.put("pgnt", "");
        playMap.put("ctp", "");
        playMap.put("udi", SystemUtil.getDevice());
        playMap.put("um", "");
        playMap.put("chge", "0");
        playMap.put("psts", "1");
        StatisticsReporter.a(mContext, EventType.PLAY, playMap, extPlayMap);
        LogUtils.d(TAG, "[PlayHelper] [initPlayParam] playParam:" + playMap.toString());
    }

    public void playFailDefinition(int fail) {
        // Read when the start maps are built: -1 enables the prepare duration, suppresses err, and
        // allows the online timer to start.
        failDefinition = fail;
    }

    public void playStatus(int status) {
        // sendOnline reports 2 and 3 as they are; every other value is reported as "4".
        playStatus = status;
        LogUtils.d(TAG, "[PlayHelper][playStatus]" + "---playStatus-" + playStatus);
    }
    //<----------------------发送/更新数据----------------------->

    private void updateOnlineParam() {
        // Refreshes onLineMap and extOnlineMap from the current window counters before a report.
        // Nothing happens when onLineMap is null, that is before the first onPlayStart.
        if (onLineMap != null) {
            onLineMap.put("pbc", sBufferDuration < 500 ? "0" : sBufferingCounts + "");
            onLineMap.put("pbt", sBufferDuration < 0 ? "0" : sBufferDuration + "");
            onLineMap.put("dgbc", seekBufferCount + "");
            onLineMap.put("dgbt", sSeekDuration < 0 ? "0" : sSeekDuration + "");
            // Unlike the start map, br is written as a number here even when mCurrentFt is -2.
            onLineMap.put("br", mCurrentFt + "");
            onLineMap.put("cdnip", mCdnIP == null ? "" : mCdnIP);
            if (extOnlineMap != null) {
                extOnlineMap.put("tem_pbt", onlineTemBufferDuration < 0 ? "0" : onlineTemBufferDuration + "");
                extOnlineMap.put("tem_pbc", onlineTemBufferCounts + "");
                if (videoProps != null) {
                    if (videoProps.mediaPlayInfo != null && videoProps.mediaPlayInfo.get() != null && videoProps.mediaPlayInfo.get().playObj != null) {
                        TreeMap<IPlayer.Definition, PlayURL> urls = videoProps.mediaPlayInfo.get().playObj.urls;
                        if (urls != null) {
                            for (IPlayer.Definition definition : urls.keySet()) {
                                if (IPlayer.Definition.getDefinitionViaFt(videoProps.currentFt).ordinal() == definition.ordinal()) {
                                    if (urls.get(definition) != null && urls.get(definition).format != null) {
                                        extOnlineMap.put("format", urls.get(definition).format);
                                    } else {
                                        extOnlineMap.put("format", "");
                                    }
                                    break;
                                }
                            }
                        }

                    }
                    // Only engine 1 reports P2P error info. The list is cleared after being copied
                    // into the map, so each report carries only the entries added since the
                    // previous one; for other engines the key keeps whatever value it had.
                    if (videoProps.engIndex == 1) {
                        if (videoProps.p2psdk_err_info != null) {
                            extOnlineMap.put("p2psdk_err_info", videoProps.p2psdk_err_info.toString());
                            videoProps.p2psdk_err_info.clear();
                        } else {
                            extOnlineMap.put("p2psdk_err_info", "");
                        }
                    }
                } else {
                    extOnlineMap.put("p2psdk_err_info", "");
                    extOnlineMap.put("format", "");
                }
            }
        }
    }

    /**
     * Fills playMap with final totals, marks it psts "5" and sends it. The timer is then reset and
     * the play counters cleared, even when playMap is null.
     */
    private void updatePlayParam(long adStartDuration, int playCompletedSeekCount) {
        if (playMap != null) {
            // pt includes ad time and pte does not; for example playDuration 60000 with
            // adStartDuration 15000 gives pt "75000" and pte "60000". A negative sum reports "0".
            playMap.put("pt", playDuration + adStartDuration < 0 ? "0" : playDuration + adStartDuration + "");
            playMap.put("pte", playDuration < 0 ? "0" : playDuration + "");
            playMap.put("pbt", bufferDuration < 0 ? "0" : bufferDuration + "");
            playMap.put("pbc", bufferDuration < 500 ? "0" : bufferingCounts + "");
            playMap.put("dgc", playCompletedSeekCount + "");
            playMap.put("dgbt", seekDuration + "");
            playMap.put("isps", failDefinition + "");
            playMap.put("br", mCurrentFt + "");
            playMap.put("psts", "5");
            if (extPlayMap != null) {
                extPlayMap.put("tem_pbt", temBufferDuration < 0 ? "0" : temBufferDuration + "");
                extPlayMap.put("tem_pbc", temBufferCounts + "");
                extPlayMap.put("thirdParty", thirdParty + "");
                if (videoProps != null) {
                    if (videoProps.mediaPlayInfo != null && videoProps.mediaPlayInfo.get() != null && videoProps.mediaPlayInfo.get().playObj != null) {
                        TreeMap<IPlayer.Definition, PlayURL> urls = videoProps.mediaPlayInfo.get().playObj.urls;
                        if (urls != null) {
                            for (IPlayer.Definition definition : urls.keySet()) {
                                if (IPlayer.Definition.getDefinitionViaFt(videoProps.currentFt).ordinal() == definition.ordinal()) {
                                    if (urls.get(definition) != null && urls.get(definition).format != null) {
                                        extPlayMap.put("format", urls.get(definition).format);
                                    } else {
                                        extPlayMap.put("format", "");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Reports the helper's p2psdk_err field, then zeroes the counter held on
                    // videoProps.
                    if (videoProps.engIndex == 1) {
                        extPlayMap.put("p2psdk_err", p2psdk_err + "");
                        videoProps.p2psdk_err = 0;
                    }
                } else {
                    extPlayMap.put("format", "");
                }

            }
            StatisticsReporter.a(mContext, EventType.PLAY, playMap, extPlayMap);
            LogUtils.d(TAG, "[PlayHelper] [updatePlayParam] playMap: " + playMap.toString() + "--exPlayMap:" + extPlayMap.toString());
        }
        resetTimer();
        resetValue();
    }

    /**
     * Periodic online report. When sendStart is set, the call only clears the flag and returns,
     * without clearing the window counters, so the next call reports that window's data.
     */
    public void sendOnline() {
        if (sendStart) {
            sendStart = false;
            return;
        }
        updateOnlineParam();
        if (onLineMap != null) {
            // Statuses 2 and 3 pass through as they are; every other status, including the initial
            // 1, is sent as "4".
            if (playStatus != 2 && playStatus != 3) {
                onLineMap.put("psts", "4");
            } else {
                onLineMap.put("psts", playStatus + "");
            }
            StatisticsReporter.a(mContext, EventType.PLAYONLINE, onLineMap, extOnlineMap);
            LogUtils.d(TAG, "[PlayHelper] [sendOnline] onLineMap:" + onLineMap.toString() + "--extOnlineMap:" +
                    extOnlineMap.toString());
        }
        // Runs after every call that was not skipped, even when onLineMap is null.
        resetSValue();
    }

    /**
     * Cancels the timer first so that no periodic report can follow this closing report, which is
     * sent with psts "5".
     */
    private void sendEndOnline() {
        resetTimer();
        updateOnlineParam();
        if (onLineMap != null) {
            onLineMap.put("psts", "5");
            StatisticsReporter.a(mContext, EventType.PLAYONLINE, onLineMap, extOnlineMap);
            LogUtils.d(TAG, "[PlayHelper] [sendEndOnline] onLineMap:" + onLineMap.toString() + "--extOnlineMap:" +
                    extOnlineMap.toString());
        }
        resetSValue();
    }

    private void sendCustomEventSA(Map<String, String> params) {
        LogUtils.d(TAG, "sendCustomEventSA");
        // Sends the given map under the fixed code and page fields used for player custom events.
        StatisticsReporter.a("51000112", "pgtp=播放器|pgnm=播放器", params);
    }
    //<----------------------事件触发----------------------->

    public void onBufferStart(int seekType) {
        // Buffering is counted only after playStart is set. Before that, bufferingStart is set to
        // -1, which makes onBufferEnd count that buffer as zero time. Both counts go up here at
        // the start of the buffer, not when it ends.
        mSeekType = seekType;
        LogUtils.d(TAG, "[PlayHelper]" + "[onBufferStart] seekType--" + seekType + " with playStart=" + playStart);

        if (playStart) {
            bufferingStart = System.currentTimeMillis();
            bufferingCounts++;
            sBufferingCounts++;
        } else {
            bufferingStart = -1;
        }
    }

    public void onChangeFt(int ft, String cdnIP) {
        // A format change also marks playback as started, so buffering from now on is counted.
        setPlayStart(true);
        mCurrentFt = ft;
        mCdnIP = cdnIP;
    }

    public void onChangeFt(PlayInfo playInfo) {
        setPlayStart(true);
        mCurrentFt = playInfo.ft;
        mCdnIP = playInfo.cdnIp;
        thirdParty = playInfo.thirdParty;
        // The DRM event is sent only when the license value is not -1, while onPlayStart(PlayInfo)
        // sends it for any DRM stream.
        if (playInfo.drm && -1 != playInfo.drmLicense) {
            sendDrmCustomEventSA(playInfo);
        }

    }

    /**
     * The call order is required: initExpandParam creates extOnlineMap, initOnLineParam sends it,
     * setPlayExpandParam copies it into extPlayMap, and initPlayParam sends that map.
     */
    public void onPlayStart(String vdbf, int ft, String cdnIp, String cate, int bwTp, String ptype,
                            String subType, long playUrlSingleTime,
                            long playADBufferingTimeDuration, String flag, String errorCode, String playType,
                            final String cpId, final String cpName, final String payable,
                            final String channelNamePlaying, final String sdk, String collectionName, String collectionId) {
        preparedPlayTime = System.currentTimeMillis();
        // The prepare duration runs from the URL request time to now; for example a URL requested
        // at 10000 and prepared at 12500 reports pdl "2500".
        preparedDuration = preparedPlayTime - playUrlSingleTime;
        mCurrentFt = ft;
        mCdnIP = cdnIp;
        playStatus = 1;

        StatisticsManager.getInstance();
        String bipPayable = StatisticsManager.getPayable();
        String sSource = bipSource(ptype, StatisticsManager.getInstance().getSource());
        setPlayType(playType);
        initExpandParam(flag, errorCode, ptype, subType, cpId, cpName, payable, sdk);
        initOnLineParam(vdbf, cdnIp, cate, bwTp, bipPayable, failDefinition);
        setPlayExpandParam(channelNamePlaying, collectionName, collectionId);
        initPlayParam(vdbf, cate, bipPayable, sSource);

        try {
            // The timer starts only for a start without a failure and only when no timer is
            // running, so repeated start calls do not stack timers. Any Throwable from creating or
            // scheduling the timer is printed and not rethrown.
            if (failDefinition == -1 && mOLTimer == null) {
                mOLTimer = new Timer();
                //每5分钟上报一次在线数据
                onlinePlayTask = new OnlinePlayTask();
                mOLTimer.schedule(onlinePlayTask, DELAY, PERIOD);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument is logged and ignored. Field values go into a HashMap, which accepts nulls,
     * so missing fields are passed on as null; "s" takes the plf field and cnt is always "1".
     */
    public void sendAdErrorEvent(final AdStatisticsFields afds) {
        LogUtils.d(TAG, "[PlayHelper][sendAdErrorEvent]");
        if (afds == null) {
            LogUtils.e(TAG, "[PlayHelper][sendAdErrorEvent][Exception: fiedls is null]");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("aci", afds.aci);
        map.put("vv", afds.vv);
        map.put("s", afds.plf);
        map.put("posId", afds.posId);
        map.put("osv", afds.osv);
        map.put("ver", afds.ver);
        map.put("make", afds.make);
        map.put("net_tp", afds.net_tp);
        map.put("cnt", "1");

        map.put("et", afds.et);
        map.put("rqul", afds.rqul);
        map.put("rqcd", afds.rqcd);
        map.put("mul", afds.mul);
        map.put("mtp", afds.mtp);
        map.put("aid", afds.aid);
        map.put("lc", afds.lc);
        map.put("rsn", afds.rsn);
        LogUtils.d(TAG, "[PlayHelper][sendAdErrorEvent][" + map.toString() + "]");
        StatisticsReporter.a("51000112", "pgtp=播放器|pgnm=广告未播放成功", map);
    }

    /**
     * Same null handling as sendAdErrorEvent; it reports a different set of fields under a
     * different page name.
     */
    public void sendAdTrackingEvent(final AdStatisticsFields afds) {
        LogUtils.d(TAG, "[PlayHelper][sendAdTrackingEvent]");
        if (afds == null) {
            LogUtils.e(TAG, "[PlayHelper][sendAdTrackingEvent][Exception: fiedls is null]");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("aci", afds.aci);
        map.put("posId", afds.posId);
        map.put("aid", afds.aid);
        map.put("plf", afds.plf);
        map.put("vv", afds.vv);
        map.put("osv", afds.osv);
        map.put("ver", afds.ver);
        map.put("make", afds.make);
        map.put("url_tp", afds.url_tp);
        map.put("url", afds.url);
        LogUtils.d(TAG, "[PlayHelper][sendAdTrackingEvent][" + map.toString() + "]");
        StatisticsReporter.a("51000112", "pgtp=播放器|pgnm=播放器触发监测url", map);
    }

    /**
     * playStart is cleared first so that buffer events arriving during shutdown are not counted.
     * Played time is now minus the prepare time, buffering and pauses; for example prepared at 0
     * and stopped at 100000, with 5000 buffered and 20000 paused, gives 75000.
     */
    public void playStopOrCompleted(int ft, long playDurationPause, long adStartDuration, int playCompletedSeekCount, String videoId, int p2pError) {
        setPlayStart(false);
        LogUtils.d(TAG, "[PlayHelper][playStopOrCompleted]" + " playDurationPause-" + playDurationPause + "--adPlayDuration-" + adStartDuration + "--seekCount-" + playCompletedSeekCount + "-----bufferDuration:" + bufferDuration);
        playDuration = System.currentTimeMillis() - preparedPlayTime - bufferDuration - playDurationPause;
        mCurrentFt = ft;
        p2psdk_err = p2pError;

        // The online close goes out before the play update. Both reset the timer, and
        // updatePlayParam clears the play counters, so it has to read them before they are
        // cleared.
        sendEndOnline();
        updatePlayParam(adStartDuration, playCompletedSeekCount);
        // Set last so this session's own pvid stays the previous video, while the next session
        // reports this one.
        lastVideoId = videoId;
    }

    public void playStopOrCompleted(Map<String, String> map) {
        // This overload only forwards the map as a custom event; it does not touch counters, the
        // timer or playStart.
        sendPlayConsumingSA(map);
    }

    private void sendPlayConsumingSA(Map<String, String> map) {
        LogUtils.d(TAG, "sendPlayConsumingSA");

        if (null == map) {
            return;
        }
        LogUtils.d(TAG, "sendPlayConsumingSA map " + map.toString());
        sendCustomEventSA(map);
    }

    /**
     * Adds the elapsed buffer time to the totals that match the buffer type stored by
     * onBufferStart in mSeekType. Nothing is counted, and mSeekType is not reset, while playStart
     * is false.
     */
    public void onBufferEnd(int seekType) {
        long endTime = System.currentTimeMillis();

        int timesTotalInMillSecond = 0;
        if (playStart) {
            if (bufferingStart == -1) {
                timesTotalInMillSecond = 0;
            } else {
                // A start marked as -1 counts as zero, and a negative difference, from a backward
                // clock change, is clamped to zero below.
                timesTotalInMillSecond = (int) (endTime - bufferingStart);
            }

            if (timesTotalInMillSecond < 0) {
                timesTotalInMillSecond = 0;
            }

            bufferDuration += timesTotalInMillSecond;
            sBufferDuration += timesTotalInMillSecond;

            // Type 5 adds to the seek totals, which include their own count, and type 1 adds to
            // the format-change totals; any other type adds only to the general totals.
            if (mSeekType == 5) {
                seekBufferCount++;
                seekDuration += timesTotalInMillSecond;
                sSeekDuration += timesTotalInMillSecond;
            } else if (mSeekType == 1) {
                ftBufferCount++;
                ftBufferDuration += timesTotalInMillSecond;
            }

            // Only buffers that end more than 5 s after preparedPlayTime go into the tem totals;
            // for example, with preparedPlayTime at 1000, a buffer ending at 4000 is left out,
            // while one ending at 7000 is added.
            if (endTime - preparedPlayTime > 5000) {
                temBufferDuration += timesTotalInMillSecond;
                temBufferCounts++;
                onlineTemBufferDuration += timesTotalInMillSecond;
                onlineTemBufferCounts++;
            }
            LogUtils.d(TAG, "[PlayHelper]" + "[onBufferEnd] seekType--" + mSeekType
                    + "--timesTotalInMillSecond--" + timesTotalInMillSecond + "--bufferingCounts--" + bufferingCounts
                    + "--sBufferingCounts--" + sBufferingCounts + "--sBufferDuration--" + sBufferDuration
                    + "--sSeekDuration--" + sSeekDuration + "--seekBufferCount--" + seekBufferCount + "--seekDuration--" + seekDuration + "--onlineTemBufferDuration:" +onlineTemBufferDuration + "--onlineTemBufferCounts:" + onlineTemBufferCounts);
            mSeekType = -1;
        }
    }

    /**
     * Same flow as the long-form onPlayStart, with the values taken from PlayInfo; it also sends
     * the DRM event for any DRM stream, whatever its license value.
     */
    public void onPlayStart(PlayInfo playInfo) {
        preparedPlayTime = System.currentTimeMillis();
        preparedDuration = preparedPlayTime - playInfo.startTime;
        mCurrentFt = playInfo.ft;
        mCdnIP = playInfo.cdnIp;

        playStatus = 1;

        thirdParty = playInfo.thirdParty;
        if (playInfo.drm) {
            sendDrmCustomEventSA(playInfo);
        }


        StatisticsManager.getInstance();
        String bipPayable = StatisticsManager.getPayable();

        String sSource = bipSource(playInfo.ptype, StatisticsManager.getInstance().getSource());
        setPlayType(playInfo.playType);

        initExpandParam(playInfo.pgid, playInfo.errorCode, playInfo.ptype, playInfo.subType, playInfo.cpId, playInfo.cpName, playInfo.payable,  playInfo.sdkName);

        // The payable parameter of initOnLineParam is given playInfo.ptype here.
        initOnLineParam(playInfo.videoId, playInfo.cdnIp, playInfo.plid, playInfo.bwType, playInfo.ptype, failDefinition);
        setPlayExpandParam(playInfo.channelName, playInfo.collectionName, playInfo.collectionId);
        LogTextBuilder.log(LogTextBuilder.builder("[onPlayStart][collecionid]").append(playInfo.collectionId).append("collecionTitle"),playInfo.collectionName,"PlayHelper");


        initPlayParam(playInfo.videoId, playInfo.plid, bipPayable, sSource);

        try {
            if (failDefinition == -1 && mOLTimer == null) {
                mOLTimer = new Timer();
                //每5分钟上报一次在线数据
                onlinePlayTask = new OnlinePlayTask();
                mOLTimer.schedule(onlinePlayTask, DELAY, PERIOD);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the DRM custom event from PlayInfo; numeric fields are sent as decimal strings, and
     * "eid" is always "DRM".
     */
    public void sendDrmCustomEventSA(PlayInfo playInfo) {
        LogUtils.d(TAG, "[PlayHelper][sendDrmCustomEventSA]");
        Map<String, String> map = new HashMap<String, String>();
        map.put("vdid", playInfo.videoId);
        map.put("ft", playInfo.ft + "");
        map.put("vdnm", playInfo.channelName);
        map.put("DrmLicense", playInfo.drmLicense + "");
        map.put("DrmError", playInfo.drmError + "");
        map.put("DrmLicenseTime", playInfo.drmLicenseTime + "");
        map.put("nemoid", playInfo.nemoId);
        map.put("plid", playInfo.plid);
        map.put(DRM_MARLIN, "marlin");
        map.put("eid", "DRM");
        LogUtils.d(TAG, "[PlayHelper][sendDrmCustomEventSA][" + map.toString() + "]");
        StatisticsReporter.a("51000112", "pgtp=播放器|pgnm=播放器", map);
    }

    public static void setContext(Context context) {
        // Static, so it applies to every instance, and later calls replace the earlier context.
        PlayHelper.mContext = context;
    }

    public static void setRelated_mc(String related_mc) {
        PlayHelper.related_mc = related_mc;
    }

    public static void setRelated_matchid(String related_matchid) {
        PlayHelper.related_matchid = related_matchid;
    }

    public static void setRelated_sectionid(String related_sectionid) {
        PlayHelper.related_sectionid = related_sectionid;
    }

    public void setVideoProps(VideoProps videoProps) {
        // Kept by reference, so format and P2P values are read from this object each time a report
        // is built.
        this.videoProps = videoProps;
    }

    public void sendTrippleChannelClickEvent(String cpId) {
        // Sends a CLICK event with no extension map, built by LogTextBuilder.b from cpId and the
        // code 52000199.
        Map<String, String> mMap = LogTextBuilder.b("curl", cpId, "exp", "52000199");
        LogUtils.d(TAG, "[PlayHelper][sendTrippleChannelClickEvent][" + mMap.toString() + "]");
        StatisticsReporter.a(mContext, EventType.CLICK, mMap, null);
    }

    public void sendTrippleCollectionShowEvent() {
        // Sends an EXPOSURE event with a fixed page string and the code 52000198, without an
        // extension map.
        Map<String, String> mMap = LogTextBuilder.b("curl", "pgtp=播放器;pgnm=播放器-轮播;", "exp", "52000198");
        LogUtils.d(TAG, "[PlayHelper][sendTrippleCollectionShowEvent][" + mMap.toString() + "]");
        StatisticsReporter.a(mContext, EventType.EXPOSURE, mMap, null);

    }

    public void sendTrippleProgramClickEvent(String contentId) {
        // Same as the channel click event, but with the content id and the code 52000200.
        Map<String, String> mMap = LogTextBuilder.b("curl", contentId, "exp", "52000200");
        LogUtils.d(TAG, "[PlayHelper][sendTrippleProgramClickEvent][" + mMap.toString() + "]");
        StatisticsReporter.a(mContext, EventType.CLICK, mMap, null);
    }

}
