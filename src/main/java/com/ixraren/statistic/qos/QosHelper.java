/*
 * Wraps the QoS library's QosManager as a lazily created singleton. It keeps one QosInfo: the
 * first getmQosinfo call builds it with device and app details, and later calls update only the
 * per-video keys, play state and seek totals. onStatus maps each status code to a QosManager call.
 * Nothing is sent until initQos has set init, and pause, finish and buffer reports also wait for
 * sendStart, which is set by a new or init start. mPlayState records the last status handled,
 * which is then stamped into the QosInfo and passed to onSeek.
 */
package com.ixraren.statistic.qos;

import android.content.Context;
import android.text.TextUtils;

import com.pplive.qos.OnlineWatcher;
import com.pplive.qos.QosInfo;
import com.pplive.qos.QosManager;
import com.ixraren.protocols.Constants;
import com.ixraren.protocols.utils.DnsUtil;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.ProtocolNetworkUtils;
import com.ixraren.protocols.utils.SystemUtil;

import java.util.concurrent.ConcurrentHashMap;

public class QosHelper {
  public static final String TAG = "QosHelper";
  public static final int STATUS_NEW_START = 0;
  public static final int STATUS_INITIALIZED = 1;
  public static final int STATUS_EVENT_READY = 2;
  public static final int STATUS_PLAY_PREPARED = 11;
  public static final int STATUS_PLAY_START = 7;
  public static final int STATUS_PLAY_PAUSE = 8;
  public static final int STATUS_BUFFER_START = 701;
  public static final int STATUS_BUFFER_END = 702;
  public static final int STATUS_PLAY_FINISH = 5;
  public static final int STATUS_PLAY_SEEK = 100;
  public static final int STATUS_PLAY_SEEK_START = 101;
  public static final int STATUS_PLAY_STOP = 10;
  public static final int STATUS_INIT_START = 200;
  public static final int STATUS_IDLE = -1;

  /**
   * initQos passes this as the Context given to QosManager.init.
   */
  public static Context context;
  public static volatile QosHelper qosHelper;

  /**
   * Each onStatus call copies the QosInfo's primary and secondary values into this watcher before
   * reporting.
   */
  public OnlineWatcher olWatcher;
  public boolean init = false;
  /**
   * Set to true by the first NEW_START or INIT_START and not cleared anywhere in this class.
   */
  public boolean sendStart = false;
  public QosInfo mQosinfo;
  public int mPlayState;

  /**
   * Synchronized lazy creation, so concurrent first calls share one instance.
   */
  public static synchronized QosHelper getInstance() {
    if (qosHelper == null) {
      qosHelper = new QosHelper();
    }
    return qosHelper;
  }

  public QosHelper() {
    olWatcher = new OnlineWatcher(3000);
  }

  /**
   * A zero seekCount forces the seek time to 0. Once the QosInfo exists, only the keys in
   * setChangeParam are refreshed, so appid, platform, channel and apkName keep their first values.
   */
  public QosInfo getmQosinfo(ConcurrentHashMap<String, String> playParamMap, int seekCount, long seekEndTime) {
    if (seekCount == 0) {
      seekEndTime = 0;
    }
    if (mQosinfo == null) {
      mQosinfo = setQosInfo(playParamMap, seekCount, seekEndTime);
    } else {
      setChangeParam(mQosinfo, playParamMap);
      getInstance().setSeekInfo(mQosinfo, seekEndTime, seekCount);
    }
    return mQosinfo;
  }

  /**
   * Besides starting QosManager, this resets mPlayState to NEW_START for the session. The caller
   * passes the play XML as testUrl.
   */
  public void initQos(String testUrl) {
    init = true;
    mPlayState = STATUS_NEW_START;
    QosManager.getInstance().init(context, olWatcher, DnsUtil.ChangeUrlIpStrategy(Constants.IP), testUrl);
    LogUtils.i(TAG, "[QosHelper][initQos] OTT Qos init xml");
  }

  public void initQosManager(String playXml) {
    getInstance().initQos(playXml);
  }

  /**
   * The else-if chain is ordered so that the pause, finish and buffer states need sendStart, while
   * start, stop, prepared and seek do not. States matching no branch, such as 101, are only
   * recorded in mPlayState. If a QosManager call throws, the exception is logged and mPlayState
   * keeps its old value.
   */
  public void onStatus(int state, QosInfo info, boolean isFtEnd) {
    if (!init || info == null) {
      LogUtils.d(TAG, "[QosHelper][onStatus] OTT Qos no send because init=" + init
          + "  info is null " + (info == null));
      return;
    }
    if (olWatcher == null) {
      olWatcher = new OnlineWatcher(3000);
    }
    olWatcher.primaryValue = info.getPrimaryValue();
    olWatcher.secondaryValue = info.getSecondaryValue();
    try {
      if (state == QosHelper.STATUS_PLAY_START) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status start = " + state + " info = " + info.toString());
        QosManager.getInstance().onStart(info, QosHelper.STATUS_PLAY_START, isFtEnd);
      } else if (state == QosHelper.STATUS_PLAY_PAUSE && sendStart) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status pause = " + state + " info = " + info.toString());
        QosManager.getInstance().onPlayStateChanged(state);
      } else if (state == QosHelper.STATUS_PLAY_STOP) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status stop = " + state + " info = " + info.toString());
        QosManager.getInstance().onStop(info, state);
      } else if (state == QosHelper.STATUS_PLAY_FINISH && sendStart) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status finish = " + state + " info = " + info.toString());
        QosManager.getInstance().onStop(info, state);
      } else if (state == QosHelper.STATUS_BUFFER_START && sendStart) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status bufferStart = " + state + " info = " + info.toString());
        QosManager.getInstance().onBufferStart(state);
      } else if (state == QosHelper.STATUS_BUFFER_END && sendStart) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status bufferEnd = " + state + " info = " + info.toString());
        QosManager.getInstance().onPlayStateChanged(state);
      } else if (state == QosHelper.STATUS_NEW_START || state == QosHelper.STATUS_INIT_START) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status newStart = " + state + " info = " + info.toString());
        sendStart = true;
        QosManager.getInstance().onNewStart(state);
      } else if (state == QosHelper.STATUS_PLAY_PREPARED) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status prepare = " + state + " info = " + info.toString());
        QosManager.getInstance().onPrepared(state);
      } else if (state == QosHelper.STATUS_PLAY_SEEK) {
        LogUtils.i(TAG,
            "[QosHelper][onStatus] OTT Qos status seek = " + state + " info = " + info.toString());
        // onSeek receives the state from before the seek, e.g. 7 while playing. The early return
        // keeps that state recorded.
        QosManager.getInstance().onSeek(info, mPlayState);
        return;
      }

      mPlayState = state;
    } catch (Exception ex) {
      LogUtils.d(TAG, "[QosHelper][onStatus] Qos send error with exception:" + ex.toString());
    }

  }

  public QosInfo setSeekInfo(QosInfo info, long seekTime, int times) {
    if (info == null) {
      return info;
    }
    info.setSeekTime(seekTime);
    info.setSeekCount(times);
    return info;
  }

  /**
   * Null info or params returns the info unchanged. The play state stamped here predates the
   * current report, because getmQosinfo runs before onStatus. For example, a pause report is built
   * with 7 and only afterwards sets mPlayState to 8.
   */
  public QosInfo setChangeParam(QosInfo info, ConcurrentHashMap<String, String> params) {
    if (info == null || params == null) {
      return info;
    }
    info.put(QosInfo.KEY_VVID, params.get("vvid"));
    info.put(QosInfo.KEY_USER_TYPE, params.get("userType"));
    info.put(QosInfo.KEY_QOS_TYPE, params.get("qosType"));
    info.put(QosInfo.KEY_FT, params.get("qosFt"));
    info.put(QosInfo.KEY_TRACE_ID, params.get("traceId"));
    info.put(QosInfo.KEY_QOS_TYPE_NAME, params.get("qosTypeName"));
    info.put(QosInfo.KEY_SECTION_ID, params.get("sectionId"));//以下是透传信息所需参数
    info.put(QosInfo.KEY_VID, params.get("vid"));
    info.put(QosInfo.KEY_VIDEO_NAME, params.get("vName"));
    info.put(QosInfo.KEY_VIDEO_TYPE, params.get("vt"));
    info.setPlayState(mPlayState);
    LogUtils.i(TAG, "[QosHelper][setChangeParam] set current playState is " + mPlayState);
    return info;
  }

  /**
   * qosParams must not be null. Device, serial, rom_channel and device_type come from the map when
   * present, otherwise from the system. The map built by QoSModuleMessenger.initQoSParams has none
   * of these keys, so system values are used.
   */
  public QosInfo setQosInfo(ConcurrentHashMap<String, String> qosParams, int seekCount, long seekEndTime) {
    QosInfo info = new QosInfo();

    info.put(QosInfo.KEY_MAC, ProtocolNetworkUtils.getFxMacAddress());
    info.put(QosInfo.KEY_USER_TYPE, qosParams.get("userType"));
    info.put(QosInfo.KEY_APP_ID, qosParams.get("appid"));//业务标识
    info.put(QosInfo.KEY_PLATFORM, qosParams.get("appplt")); //业务平台
    info.put(QosInfo.KEY_CLIENT_TYPE, "21");
    info.put(QosInfo.KEY_CHANNEL_ID, qosParams.get("channel_id"));

    info.put(QosInfo.KEY_SDK_VERSION, "5.0.1.286-snottplayer-SNAPSHOT");
    info.put(QosInfo.KEY_VVID, qosParams.get("vvid"));
    info.put(QosInfo.KEY_QOS_TYPE, qosParams.get("qosType"));
    info.put(QosInfo.KEY_FT, qosParams.get("qosFt"));
    info.put(QosInfo.KEY_TRACE_ID, qosParams.get("traceId"));
    info.put(QosInfo.KEY_QOS_TYPE_NAME, qosParams.get("qosTypeName"));
    info.put(QosInfo.KEY_APK_NAME, qosParams.get("apkName"));
    if (qosParams.containsKey("device")) {
      info.put(QosInfo.KEY_DEVICE_ID, qosParams.get("device"));
    } else {
      // Uses the serial number when it is non-empty, otherwise the MAC address. The same fallback
      // applies to KEY_SERIAL.
      info.put(QosInfo.KEY_DEVICE_ID, !TextUtils.isEmpty(SystemUtil.getSerialNumber())
        ? SystemUtil.getSerialNumber() : ProtocolNetworkUtils.getFxMacAddress()); //设备标识符
    }

    if (qosParams.containsKey("serial")) {
      info.put(QosInfo.KEY_SERIAL, qosParams.get("serial"));
    } else {
      info.put(QosInfo.KEY_SERIAL, !TextUtils.isEmpty(SystemUtil.getSerialNumber())
        ? SystemUtil.getSerialNumber() : ProtocolNetworkUtils.getFxMacAddress()); //产品序列号
    }

    info.put(QosInfo.KEY_NETWORK_TYPE, "0");//网络类型
    info.put(QosInfo.KEY_NETWORK_STANDARD, "2");//网络制式

    info.put(QosInfo.KEY_ROM_VERSION, SystemUtil.getSystemPropty("ro.product.version")); //版本号
    if (qosParams.containsKey("rom_channel")) {
      info.put(QosInfo.KEY_ROM_CHANNEL, qosParams.get("rom_channel"));//软件渠道号
    } else {
      info.put(QosInfo.KEY_ROM_CHANNEL, SystemUtil.getRomChannel());//软件渠道号
    }

    if (qosParams.containsKey("device_type")) {
      info.put(QosInfo.KEY_DEVICE_TYPE, qosParams.get("device_type"));//设备类型
    } else {
      info.put(QosInfo.KEY_DEVICE_TYPE, SystemUtil.getDevice());//设备类型
    }

    //以下信息传递所需参数
    info.put(QosInfo.KEY_SECTION_ID, qosParams.get("sectionId"));
    info.put(QosInfo.KEY_VID, qosParams.get("vid"));
    info.put(QosInfo.KEY_VIDEO_NAME, qosParams.get("vName"));
    info.put(QosInfo.KEY_VIDEO_TYPE, qosParams.get("vt"));
    // A new QosInfo starts with the seek totals passed to getmQosinfo, which are zeroed when
    // seekCount is 0.
    info.setSeekTime(seekEndTime);
    info.setSeekCount(seekCount);

    LogUtils.i(TAG, "[QosHelper][setQosInfo] OTT Qos qosInfo = " + info.toString());
    return info;
  }
}
