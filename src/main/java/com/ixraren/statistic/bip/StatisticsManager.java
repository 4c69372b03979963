/*
 * Turns video-player callbacks into playback statistics reports and ad or play error logs, and
 * sends each one as an HTTP GET on its own background thread. Static fields hold shared settings:
 * the device parameter map that init builds once, plus source, user, topic and screen-size values
 * set through the static setters. Instance fields hold per-play data. onPreStarted creates the
 * PlayInfoStatistics record, onPrepared fills it, and the button, buffering and bitrate callbacks
 * add counts to it. onVideoStop, onError and onSizeChangeFull call send, which runs
 * buildParameters and then sends. onErrorAdOrPlay sends a separate error log built from
 * errorInfoStatistics. init must run first, because both builders read ctx.
 */
package com.ixraren.statistic.bip;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.SettingPreferenceUtils;
import com.ixraren.protocols.utils.SystemUtil;
import com.ixraren.statistic.bip.entity.PlayInfoStatistics;
import com.ixraren.statistic.bip.helper.BipToolsHelper;
import com.ixraren.statistic.bip.parameters.BipAPPType;
import com.ixraren.statistic.errorlog.entity.ErrorInfoStatistics;
import com.ixraren.statistic.utils.CountLogUtil;

import java.util.HashMap;

/**
 * A single shared instance reached through getInstance. Static settings outlive each play. The
 * instance counters and infoStatistics are replaced or reset as plays are reported.
 */
public class StatisticsManager implements StatisticsCallback {
    public static final String TAG = "StatisticsManager";
    /**
     * Only send checks this flag. sendErrorLog sends error logs whatever its value.
     */
    public static boolean enable = true;
    public static Context ctx;
    public static BipAPPType bipAPPType;
    public static StatisticsManager INSTANCE;
    /**
     * These buffering totals add up across onBufferingStart and onBufferingEnd pairs.
     * setBufferIsNull sets them back to zero after a report that is not an error report.
     */
    public int bufferingCounts;
    public int dragBufferingCounts;
    public int bufferingTimesInMillsec;
    public int dragBufferingTimesInMillsec;
    /**
     * Holds 0 while no buffering is in progress. onBufferingEnd treats 0 as a zero-length
     * buffering.
     */
    public long bufferingStart;
    /**
     * Null until init runs. After that it is copied into every playback report.
     */
    public static HashMap<String, String> fixedParametersMap;
    public PlayInfoStatistics infoStatistics;
    public ErrorInfoStatistics errorInfoStatistics;
    public String currentFt;
    public static String source;
    public static String oldSource;
    public static String shopSource;
    public static String userName;
    public int pt = 1; //播放窗口类型：全屏为2，否则为1
    public static String payable;
    public static String projectName;
    /**
     * Stores the seekType given at buffering start and is read at buffering end. 5 counts as drag
     * buffering, 1 can feed bbt, and -1 means idle.
     */
    public int mSeekType = -1;
    /**
     * bbt and sysBbt are lists of whole seconds joined with "|". They are reported together under
     * BBT.
     */
    public String bbt = "";
    public String sysBbt = "";
    public static String specialTopicId;


    //出错时为true，此时上报后不清除缓冲数据
    public boolean isError = false;
    //小窗口全屏播放时，pt记录为2
    public boolean isSizeChangeFull = false;
    /**
     * A static screen-size flag set by setIsSizeChangeFullScreen. buildParameters reads it to
     * choose pt.
     */
    public static boolean isSizeChangeFullScreen = false;
    // onPrepared后为true，onVideoStop后重置
    public boolean isPreStartedSuccess = false;

    public static final String VALUE_BRIDGE_STR = ":";
    public static final String MULTIPARAMS_BRIDGE_STR = "|";
    //外部传入的附加参数，会合并到公共参数中
    public static HashMap<String, String> externalParaMap;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two racing threads
     * from each creating one.
     */
    public static StatisticsManager getInstance() {
        if (INSTANCE == null) {
            synchronized (StatisticsManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StatisticsManager();
                }
            }
        }
        return INSTANCE;
    }

    public static void enable(boolean flag) {
        StatisticsManager.enable = flag;
    }

    /**
     * Returns the live shared map, or null before init.
     */
    public HashMap<String, String> getParameters() {
        return fixedParametersMap;
    }

    public String getSource() {
        return source;
    }

    /**
     * Holds the same class lock as buildParameters, so a report never copies the map while it is
     * half merged. Null or empty input is ignored. Keys add up over calls, and a later value
     * replaces an earlier one for the same key. If init already ran, the new keys go straight into
     * the fixed map. Otherwise init merges them when it runs.
     */
    public static synchronized void addExternalBipPara(HashMap<String, String> parameterMap) {
        if (parameterMap != null && parameterMap.size() > 0) {
            if (externalParaMap == null)
                externalParaMap = new HashMap<>();
            externalParaMap.putAll(parameterMap);
            //新添加的参数要加入到已初始化好的公共参数中
            if (fixedParametersMap != null)
                fixedParametersMap.putAll(externalParaMap);
        }
    }

    /**
     * ctx and bipAPPType are replaced on every call, but the map is built only on the first call,
     * so otherParams from later calls are ignored. The order of puts sets which value wins:
     * otherParams first, then the built-in device keys, which replace same-named caller keys, then
     * the external parameters, which replace everything.
     */
    public static void init(Context context, HashMap<String, String> otherParams, BipAPPType type) {
        ctx = context;
        bipAPPType = type;
        //公共参数只初始化一次
        if (fixedParametersMap == null) {
            fixedParametersMap = new HashMap<>();
            if (otherParams != null) {
                fixedParametersMap.putAll(otherParams);
            }
            fixedParametersMap.put("Action", "0");
            fixedParametersMap.put("B", "1");
            fixedParametersMap.put("Y3", BipToolsHelper.getOsVersionName(ctx));
            fixedParametersMap.put("mac", BipToolsHelper.getMac());
            fixedParametersMap.put("D", BipToolsHelper.getMac());
            fixedParametersMap.put("Y5", BipToolsHelper.getDeviceSerialForY5());
            fixedParametersMap.put("WiFimac", BipToolsHelper.getFxWifiMacAddr());//wifimac
            fixedParametersMap.put("Btmac", BipToolsHelper.getBTMac());//蓝牙mac
            fixedParametersMap.put("ppos", BipToolsHelper.getPPOSVserion(ctx));
            fixedParametersMap.put("C3", BipToolsHelper.getSerialNumber());
            fixedParametersMap.put("Y7", BipToolsHelper.getRoomVersion());
            // D6 is filled from the device only when otherParams is non-null and has no non-empty
            // D6. If otherParams is null, D6 is never set.
            if (otherParams != null && (!otherParams.containsKey("D6") || TextUtils.isEmpty(otherParams.get("D6")))) {
                fixedParametersMap.put("D6", BipToolsHelper.getDeviceName());
            }
            // This step is for parameters added through addExternalBipPara before init. Later
            // additions are pushed in by that method itself.
            if (externalParaMap != null && externalParaMap.size() > 0) {
                fixedParametersMap.putAll(externalParaMap);
            }
            LogUtils.i(TAG, "[StatisticsManager][init] init success" + fixedParametersMap.toString());
        } else {
            LogUtils.i(TAG, "[StatisticsManager][init] already inited: " + fixedParametersMap.toString());
        }
    }

    /**
     * Reads errorInfoStatistics, which onErrorAdOrPlay sets just before it calls sendErrorLog.
     */
    private HashMap buildErrorParameters() {
        HashMap parameters = new HashMap<String, String>();
        parameters.put("A", System.currentTimeMillis() + "");
        // Math.random()*900+100 lies in [100, 1000), so B is A's kind of timestamp plus 100 to 999
        // ms. For example, time 1000000 plus 437 gives "1000437".
        parameters.put("B", (System.currentTimeMillis() + (long) (Math.random() * 900 + 100)) + "");
        parameters.put("C", "atv");
        parameters.put("D", errorInfoStatistics.category);
        parameters.put("E", "PS");
        parameters.put("F", Build.VERSION.RELEASE);
        parameters.put("G", BipToolsHelper.getOsVersionName(ctx));
        parameters.put("H", fixedParametersMap == null ? "" : fixedParametersMap.get("E"));
        parameters.put("I", fixedParametersMap == null ? "" : fixedParametersMap.get("Y1") + "");
        parameters.put("J", errorInfoStatistics.btPos + "");
        parameters.put("K", errorInfoStatistics.order);
        parameters.put("L", BipToolsHelper.getSerialNumber() + "");
        // M uses the value from getMacAddStr and falls back to the Wi-Fi MAC only when that value
        // is null.
        if (BipToolsHelper.getMacAddStr() == null) {
            parameters.put("M", BipToolsHelper.getFxWifiMacAddr());
        } else {
            parameters.put("M", BipToolsHelper.getMacAddStr());
        }
        parameters.put("N", userName == null ? "" : userName);
        parameters.put("O", errorInfoStatistics.adType);
        // P and W both carry currentFt, which onErrorPre stores.
        parameters.put("P", currentFt);
        parameters.put("Q", errorInfoStatistics.adId + "");
        parameters.put("R", errorInfoStatistics.cdnIp + "");
        parameters.put("S", errorInfoStatistics.vvid + "");
        parameters.put("T", errorInfoStatistics.errorDetail + "");
        parameters.put("U", errorInfoStatistics.reason + "");
        parameters.put("V", errorInfoStatistics.extra + "");
        parameters.put("W", currentFt);
        parameters.put("X", SystemUtil.getDevice());
        return parameters;
    }

    /**
     * 特征参数部分需要单独使用Hashmap进行拼装
     *
     * @return
     */
    private HashMap buildParameters() {
        // Values put after the copy replace any same-named keys from the fixed map. WiFimac is
        // read fresh for each report and written back into the shared map under the class lock.
        HashMap parameters = new HashMap<String, String>();
        if (fixedParametersMap == null) {
            LogUtils.i(TAG, "fixed params map is null ----");
        } else {
            //wifimac
            synchronized (StatisticsManager.class) {
                fixedParametersMap.put("WiFimac", BipToolsHelper.getFxWifiMacAddr());
                parameters.putAll(fixedParametersMap);
            }
        }

        if (isSizeChangeFullScreen) {
            pt = 2;
        } else {
            pt = 1;
        }

        parameters.put("payable", "0");

        // The branches are checked in order, so playType wins over type. playType 5 gives C "23"
        // and D7 "16". playType 4, or else type "5", gives "22" and "17". Anything else gives "21"
        // and "18".
        if (infoStatistics.playType == 5) {
            parameters.put("C", "23");
            parameters.put("D7", "16");
        } else if (infoStatistics.playType == 4) {
            parameters.put("C", "22");
            parameters.put("D7", "17");
        } else if ("5".equals(infoStatistics.type)) {
            parameters.put("C", "22");
            parameters.put("D7", "17");
        } else {
            parameters.put("C", "21");
            parameters.put("D7", "18");
        }


        //启播时长
        parameters.put("L", infoStatistics.startUpTimes >= 0 ? infoStatistics.startUpTimes + "" : "0");
        //卡顿时长
        parameters.put("M", (bufferingTimesInMillsec / 1000) + "");
        //卡顿次数
        parameters.put("N", bufferingCounts + "");
        //播放期间操作拖动次数
        parameters.put("O", infoStatistics.seekTimes + "");
        // _X 播放类型，为0时记为-1
        parameters.put("_X", infoStatistics.playType == 0 ? "-1" : infoStatistics.playType + "");
        //collectionid
        parameters.put("G", infoStatistics.collecionid);
        parameters.put("sectionid", infoStatistics.sectionId);
        //观看时长
        parameters.put("I", (infoStatistics.watchTime > infoStatistics.startUpTimes
                ? (infoStatistics.watchTime - infoStatistics.startUpTimes) : infoStatistics.watchTime) + "");//若播放的时间大于启播的时间，则需将启播时间去除
        // 内容类型
        String type = infoStatistics.type;
        parameters.put("CI", type == null ? "" : type);
        //typename
        parameters.put("H", infoStatistics.typeName);
        //usertype
        parameters.put("ut", infoStatistics.userType);
        //拖动导致的缓冲时长
        parameters.put("P", (dragBufferingTimesInMillsec / 1000) + "");
        //VVID参数
        parameters.put("VVID", infoStatistics.vvid);
        //拖拽以外的卡顿次数
        parameters.put("Q", (bufferingCounts - dragBufferingCounts) + "");
        parameters.put("FT", infoStatistics.ft + "");
        parameters.put("FN", infoStatistics.bitrate + "");
        //是否播放成功  0-失败  1-成功
        parameters.put("L1", infoStatistics.playSuccess + "");
        //带宽类型
        parameters.put("PW", infoStatistics.bwtype + "");
        //sdk启动类型
        parameters.put("PK", infoStatistics.sdkstart + "");
        parameters.put("PD", "");
        //错误码
        parameters.put("W2", infoStatistics.errorCode + "");
        //cdnip
        parameters.put("PH", infoStatistics.cdnip + "");
        //渠道
        parameters.put("rdch", infoStatistics.rdch + "");

        //暂停次数
        parameters.put("pause_times", infoStatistics.click_btn_pause + "");

        //passportid
        parameters.put("passportid", userName == null ? "" : userName);
        parameters.put("PT", "");

        //roomid
        parameters.put("roomid", shopSource == null ? "" : shopSource);

        parameters.put("S1", specialTopicId == null ? "" : specialTopicId);
        //专题名称
        parameters.put("ZT", projectName == null ? "" : projectName);
        parameters.put("FM", infoStatistics.duration + "");

        parameters.put("rdchname", infoStatistics.rdchname);
        parameters.put("sectionTitle", infoStatistics.sectionTitle);

        // 卡顿切换清晰度
        String bbtValue = sysBbt;
        if (!TextUtils.isEmpty(bbt)) {
            // When bbt has entries it is joined after sysBbt with a "|" separator, so sysBbt "3"
            // and bbt "2|4" give BBT "3|2|4". Both are cleared afterwards along with the other
            // buffering data.
            bbtValue = TextUtils.isEmpty(sysBbt) ? bbt : sysBbt + MULTIPARAMS_BRIDGE_STR + bbt;
        }
        parameters.put("BBT", bbtValue);
        // Only playType 3 combined with source "411" gives K "411". playType 5 always gives "41".
        // Otherwise K is the current source, or "" when unset.
        if (3 == infoStatistics.playType && "411".equals(source)){
            parameters.put("K", "411");
        }else if (5 == infoStatistics.playType){
            parameters.put("K", "41");
        } else {
            parameters.put("K", source == null ? "" : source);
        }

        //按键统计
        String Q1 = "btn_pause:"
                + infoStatistics.click_btn_pause + "|" +
                "btn_play:"
                        + infoStatistics.click_btn_resume + "|" +
                "btn_forward:"
                        + infoStatistics.click_btn_forward + "|" +
                "btn_backward:"
                        + infoStatistics.click_btn_backward + "|" +
                "btn_down:"
                        + infoStatistics.click_btn_down + "|" +
                "btn_menu:"
                        + infoStatistics.click_btn_menu;
        parameters.put("UA", Q1);

        //上报后清除缓冲数据
        if (!isError) {
            // buildParameters runs when send is called, so the buffering counters and BBT
            // strings are reset there. After onError (isError true) they are kept, so the next
            // report still carries them.
            setBufferIsNull();
        }

        // Either the instance flag, set by onSizeChangeFull, or the static flag forces pt to 2
        // after the earlier choice.
        if (isSizeChangeFull || isSizeChangeFullScreen) {
            pt = 2;
        }
        return parameters;
    }

    /**
     * 发送统计日志
     */
    private void send(final int viplevel) {
        // When disabled, nothing is built, so the buffering counters are not reset either.
        if (!enable) {
            return;
        }
        // Parameters are built before the thread starts, so they reflect field values when send
        // was called.
        final HashMap parameters = buildParameters();
        // Starts one new thread per report. Failures inside doGet do not reach the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every caller passes infoStatistics.playType as viplevel.
                String bipParam = CountLogUtil.generateURL(bipAPPType, CountLogUtil.generateParamString(parameters), viplevel);
                sendRequest(bipParam);
            }
        }).start();
    }

    /**
     * Builds on the calling thread, like send, and then sends on a new thread.
     */
    private void sendErrorLog() {
        final HashMap errorParameters = buildErrorParameters();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String query = CountLogUtil.buildErrorLog(CountLogUtil.generateParamString(errorParameters));
                sendRequest(query);

            }
        }).start();
    }

    private void sendRequest(String bipParam) {
        BipToolsHelper.doGet(bipParam);
    }

    /**
     * Leaves bufferingStart and mSeekType alone, so a buffering still in progress finishes
     * normally after the reset.
     */
    private void setBufferIsNull() {
        bufferingCounts = 0;
        bufferingTimesInMillsec = 0;
        dragBufferingCounts = 0;
        dragBufferingTimesInMillsec = 0;
        bbt = "";
        sysBbt = "";
    }

    @Override
    public void onPreStarted(String vvid, String vid, String cid, String sectionId, String sectionTitle, int _X, String type, String typeName, String userType, long preTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("[StatisticsManager][onPreStarted]:vid").append(vid).append(",vvid:").append(vvid).append(",cid:").append(cid);
        sb.append(",sectionId:").append(sectionId).append(",sectionTitle:").append(sectionTitle);
        sb.append(",playType:").append(_X).append(",type:").append(type).append(",typeName:").append(typeName);
        sb.append(",usertype:").append(userType).append(",preTime:").append(preTime);
        LogUtils.i(TAG, sb.toString());

        // A fresh record resets the button counts and errorCode for each play. The instance
        // buffering counters are not touched here and carry over until the next report clears
        // them.
        infoStatistics = new PlayInfoStatistics();
        infoStatistics.vid = vid;
        infoStatistics.vvid = vvid;
        infoStatistics.collecionid = cid;
        infoStatistics.sectionId = sectionId;
        infoStatistics.sectionTitle = sectionTitle;
        infoStatistics.playType = _X;
        infoStatistics.type = type;
        infoStatistics.typeName = typeName;
        infoStatistics.userType = userType;
        // preTime is compared with System.currentTimeMillis later, so it is expected in
        // milliseconds. Both startUpTimes and watchTime are measured from it.
        infoStatistics.preparedTime = preTime;
    }

    @Override
    public void onPrepared(int ft, int bitrate, int bwtype, String cdnip, String rdch, String rdchname) {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onPrepared]  infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        infoStatistics.ft = ft;
        infoStatistics.bitrate = bitrate;
        infoStatistics.bwtype = bwtype;
        infoStatistics.sdkstart = 1;
        infoStatistics.cdnip = cdnip;
        infoStatistics.rdch = rdch;
        infoStatistics.rdchname = rdchname;

        long preparedTime = System.currentTimeMillis();
        // For example, preTime 10000 and a prepared time of 13500 give a difference of 3500, which
        // becomes 3 seconds.
        infoStatistics.startUpTimes = (int) (preparedTime - infoStatistics.preparedTime) / 1000;
        infoStatistics.playSuccess = 1;

        // onSizeChangeFull sends its mid-play report only after this flag is set.
        isPreStartedSuccess = true;
    }

    @Override
    public void onErrorPre(String currentFt) {
        this.currentFt = currentFt;
    }

    @Override
    public void onErrorAdOrPlay(String AD_ID, String order, String reason, int btPos, String cdnIP, String vvid, String extra, String category, String AD_TYPE) {
        // Every error replaces the previous record and is sent at once. The order is prefixed, so
        // "12" becomes "PS_12".
        errorInfoStatistics = new ErrorInfoStatistics();
        errorInfoStatistics.adId = AD_ID;
        errorInfoStatistics.order = "PS_" + order;
        errorInfoStatistics.reason = reason;
        errorInfoStatistics.btPos = btPos;
        errorInfoStatistics.cdnIp = cdnIP;
        errorInfoStatistics.vvid = vvid;
        errorInfoStatistics.category = category;
        errorInfoStatistics.extra = extra;
        errorInfoStatistics.adType = AD_TYPE;

        sendErrorLog();
    }

    @Override
    public void onVideoStop(int ft, int bitrate, int bwtype, String cdnip, String rdch, String rdchname, int duration) {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onVideoStoped]  infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        // Cleared before send so that the stop report resets the buffering data even when the play
        // had an error.
        isError = false;
        infoStatistics.ft = ft;
        infoStatistics.bitrate = bitrate;
        infoStatistics.bwtype = bwtype;
        infoStatistics.sdkstart = 1;
        infoStatistics.cdnip = cdnip;
        infoStatistics.rdch = rdch;
        infoStatistics.rdchname = rdchname;
        infoStatistics.duration = duration;

        long currentTime = System.currentTimeMillis();
        // Seconds from preTime to now. buildParameters then subtracts startUpTimes from it.
        infoStatistics.watchTime = (int) (currentTime - infoStatistics.preparedTime) / 1000;

        // Any onBufferingEnd that arrives after the stop is counted as a zero-length buffering.
        bufferingStart = 0;

        // infoStatistics is kept after the stop, so later button callbacks still add to it until
        // the next onPreStarted.
        send(infoStatistics.playType);
        isPreStartedSuccess = false;
    }

    @Override
    public void onSizeChangedSmall() {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onSizeChangedSmall] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }

        //窗口缩小
        isSizeChangeFull = false;
    }

    @Override
    public void onSizeChangeFull() {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onSizeChangeFull] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        //窗口放大
        if (!isPreStartedSuccess) return;
        // Stays true until onSizeChangedSmall, so every later report carries pt 2.
        isSizeChangeFull = true;
        //放大时再上报一次统计
        long currentTime = System.currentTimeMillis();
        infoStatistics.watchTime = (int) (currentTime - infoStatistics.preparedTime) / 1000;
        // A mid-play report. If no error is active, it also resets the buffering counters, so the
        // stop report only counts buffering that happens after it.
        send(infoStatistics.playType);
    }

    @Override
    public void onBtnSeek(boolean isForward) {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onBtnSeek] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        if (isForward) {
            infoStatistics.click_btn_forward += 1;
        } else {
            infoStatistics.click_btn_backward += 1;
        }
        // seekTimes counts both directions, so it equals forward plus backward presses.
        infoStatistics.seekTimes += 1;
    }

    @Override
    public void onBtnPauseOrResume(boolean isPause) {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onBtnPauseOrResume] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        if (isPause) {
            infoStatistics.click_btn_pause += 1;
        } else {
            infoStatistics.click_btn_resume += 1;
        }
    }

    @Override
    public void onBtnMenu() {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onBtnMenu] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        infoStatistics.click_btn_menu += 1;
    }

    @Override
    public void onBtnDown() {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onBtnDown] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        infoStatistics.click_btn_down += 1;
    }

    @Override
    public void onChangeFtEnd(long switchBitrateTimeInMillsec) {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onChangeFtEnd] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        // Sub-second switches are dropped: 800 ms gives 0 and is skipped. Switches of 3000 ms and
        // 5000 ms give "3|5". They are recorded only when the engineering preference is not 1, the
        // opposite of the bbt condition.
        long sysBbtSec = switchBitrateTimeInMillsec / 1000;
        if (sysBbtSec > 0 && SettingPreferenceUtils.getEngPreference() != 1) {
            if (TextUtils.isEmpty(sysBbt)) {
                sysBbt = "" + sysBbtSec;
            } else {
                sysBbt += MULTIPARAMS_BRIDGE_STR + sysBbtSec;
            }
        }

    }

    @Override
    public void onError(String errorCode) {
        if (infoStatistics == null) {
            LogUtils.i(TAG, "[StatisticsManager][onPrepared] infoStatistics is null,return without nothing,maybe the player did not invoke onPreStarted() method");
            return;
        }
        // Stays true until onVideoStop, so this error report and any later full-screen report keep
        // the buffering data.
        isError = true;
        infoStatistics.errorCode = errorCode;
        infoStatistics.playSuccess = 0;
        send(infoStatistics.playType);
    }

    /**
     * There is no infoStatistics check, so buffering is counted even before onPreStarted.
     */
    @Override
    public void onBufferingStart(int seekType) {
        mSeekType = seekType;
        bufferingStart = System.currentTimeMillis();
        // The count goes up at start, so a buffering that never ends is still counted, with no
        // duration.
        bufferingCounts += 1;
        LogUtils.i(TAG, "[StatisticsManager][onBufferingStart] onBufferingBegin--seekType;" + seekType + "--timeStamp:" + bufferingStart);
    }

    @Override
    public void onBufferingEnd(int seekType) {
        long bufferingEnd = System.currentTimeMillis();
        // The cast to int keeps the millisecond difference for normal buffering lengths.
        int timeTotalInMillSec = bufferingStart > 0 ? (int) (bufferingEnd - bufferingStart) : 0;
        LogUtils.i(TAG, "[StatisticsManager][onBufferingEnd] bufferEnd seekType;" + mSeekType + "--endTimeStamp" + bufferingEnd + "--beginTimeStamp:" + bufferingStart + "--timeTotalInMillSec:" + timeTotalInMillSec);
        bufferingTimesInMillsec += timeTotalInMillSec;
        // The decision uses the seekType stored at start, not this method's argument.
        if (mSeekType == 5) {
            dragBufferingCounts++;
            dragBufferingTimesInMillsec += timeTotalInMillSec;
        }
        int bbtSec = timeTotalInMillSec / 1000;
        // A bbt entry needs seekType 1, at least one whole second, and an engineering preference
        // of 1. For example, 2600 ms adds "2".
        if (mSeekType == 1 && bbtSec > 0) {
            if (SettingPreferenceUtils.getEngPreference() == 1) {
                if (TextUtils.isEmpty(bbt)) {
                    bbt = bbtSec + "";
                } else {
                    bbt = bbt + MULTIPARAMS_BRIDGE_STR + bbtSec;
                }
            }
        }
        // Resetting here stops a second end callback from counting the same buffering again.
        mSeekType = -1;
        bufferingStart = 0;

    }

    /**
     * oldSource keeps this value so that setCarouse2VodSource(false) can bring it back.
     */
    public static void setSource(String source) {
        StatisticsManager.source = source;
        oldSource = StatisticsManager.source;
    }

    public static void setShopSource(String shopSrc) {
        shopSource = shopSrc;
    }

    public static void setProjectName(String name) {
        projectName = name;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setSpecialTopicId(String id) {
        specialTopicId = id;
    }

    public static String getSpecialTopicId() {
        return specialTopicId;
    }

    public static String getShopSource() {
        return shopSource;
    }

    public static String getProjectName() {
        return projectName;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setPayable(String payable) {
        StatisticsManager.payable = payable;
    }

    public static String getPayable() {
        return payable;
    }

    /**
     * true forces K-source "411". false restores the last value passed to setSource, or null if
     * none was ever set.
     */
    public static void setCarouse2VodSource(boolean is411) {
        StatisticsManager.source = is411 ? "411" : oldSource;
    }

    /**
     * A static flag shared by every report. buildParameters checks it before pt is chosen.
     */
    public static void setIsSizeChangeFullScreen(boolean state) {
        isSizeChangeFullScreen = state;
    }
    public static boolean isIsSizeChangeFullScreen() {
        return isSizeChangeFullScreen;
    }
}
