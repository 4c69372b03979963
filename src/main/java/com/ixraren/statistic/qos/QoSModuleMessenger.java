/*
 * Collects playback QoS on a worker thread: init registers callback on "qosThread", and release
 * destroys it. Only messages whose obj4 is a VideoProps are processed. For each, msgToQosState
 * updates the session flags and qosState, and initQoSParams rebuilds playParamMap. The shared
 * QosInfo is then refreshed through the QosHelper singleton and handed to onStatus. The flags and
 * seek counters persist across messages, so the order of player events decides what is reported.
 */
package com.ixraren.statistic.qos;

import android.text.TextUtils;

import com.pplive.qos.QosInfo;
import com.ixraren.protocols.Msg;
import com.ixraren.protocols.MsgCode;
import com.ixraren.protocols.databean.VideoProps;
import com.ixraren.protocols.msgmodle.BaseObserverManager;
import com.ixraren.protocols.msgmodle.Observable;
import com.ixraren.protocols.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

public class QoSModuleMessenger extends BaseObserverManager {
  public static final String TAG = "QoSModuleMessenger";
  //QOS状态，初始为-1
  public int qosState = -1;
  /**
   * seekCount and seekEndTime count seeks and total seek milliseconds (seekType 5 only) since the
   * last PLAYER_FSM_INITIALIZED.
   */
  public int seekCount = 0;
  public boolean isStopped = false;
  /**
   * True from ready or started until completed or error. It gates the pause, buffer, seek-end and
   * format-change reports.
   */
  public boolean sendStarted = false;
  public boolean sendBufferStarted = false;
  public boolean sendSeekStarted = false;
  public boolean isFtEnd = false;
  public VideoProps videoProps = null;
  public ConcurrentHashMap<String, String> playParamMap;
  public long seekStartTime;
  public long seekEndTime;
  public int seekType = -1;

  public ActionCallback callback = new ActionCallback() {
    @Override
    public void update(Observable o, Msg msg) {
      if (msg == null || o == null) {
        return;
      }
      LogUtils.i(TAG, "[QoSModuleMessenger][update] msgCode: " + msg.msgCode);
      // Messages without a VideoProps in obj4 are dropped before msgToQosState, so they change no
      // flags either.
      if (msg.obj4 != null) {
        if (msg.obj4 instanceof VideoProps) {
          videoProps = (VideoProps) msg.obj4;
          LogUtils.i(TAG, "[QoSModuleMessenger][update] video props: " + videoProps.toString());
          seekType = videoProps.seekType;
          msgToQosState(msg.msgCode);
          LogUtils.i(TAG, "[QoSModuleMessenger][update] qosState: " + qosState);
          // -1 comes from unmapped codes and from a self-destroy after a stop. In those cases
          // nothing is built or sent.
          if (qosState == -1) {
            return;
          }
          initQoSParams(videoProps);

          // The QosInfo is refreshed before dispatch, so it holds this message's parameters and
          // seek totals.
          QosInfo mQosinfo = QosHelper.getInstance().getmQosinfo(playParamMap, seekCount, seekEndTime);
          switch (qosState) {
            // A new start initializes QosManager with the play XML, which sets QosHelper's init
            // flag. onStatus discards every state until this has happened.
            case QosHelper.STATUS_NEW_START:
              QosHelper.getInstance().initQosManager(videoProps.playXml);
              QosHelper.getInstance().getmQosinfo(playParamMap, seekCount, seekEndTime);
              QosHelper.getInstance().onStatus(qosState, mQosinfo, isFtEnd);
              break;
            // INITIALIZED, EVENT_READY and SEEK_START are absent from this list, so they only
            // update the flags and the QosInfo.
            case QosHelper.STATUS_BUFFER_START:
            case QosHelper.STATUS_BUFFER_END:
            case QosHelper.STATUS_PLAY_START:
            case QosHelper.STATUS_PLAY_PAUSE:
            case QosHelper.STATUS_PLAY_STOP:
            case QosHelper.STATUS_PLAY_FINISH:
            case QosHelper.STATUS_PLAY_PREPARED:
            case QosHelper.STATUS_INIT_START:
            case QosHelper.STATUS_PLAY_SEEK:
              QosHelper.getInstance().onStatus(qosState, mQosinfo, isFtEnd);
              break;
          }
        }
      }
    }
  };

  public void init() {
    super.init("qosThread", callback);
  }

  public void release() {
    super.destroy();
  }

  /**
   * Each call builds a fresh map. Empty or null fields become "" because ConcurrentHashMap rejects
   * null values. currentFt and playType are stringified first, e.g. ft 2 is stored as "2".
   */
  private void initQoSParams(VideoProps videoProps) {
    playParamMap = new ConcurrentHashMap<>();
    playParamMap.put("vvid", TextUtils.isEmpty(videoProps.vvid) ? "" : videoProps.vvid);
    playParamMap.put("userType", TextUtils.isEmpty(videoProps.userType) ? "" : videoProps.userType);
    playParamMap.put("appplt", TextUtils.isEmpty(videoProps.platform) ? "" : videoProps.platform);
    playParamMap.put("channel_id", TextUtils.isEmpty(videoProps.channel) ? "" : videoProps.channel);
    playParamMap.put("appid", TextUtils.isEmpty(videoProps.appId) ? "" : videoProps.appId);
    playParamMap.put("qosType", TextUtils.isEmpty(videoProps.typeId) ? "" : videoProps.typeId);
    playParamMap.put("qosTypeName", TextUtils.isEmpty(videoProps.videoLog) ? "" : videoProps.videoLog);
    playParamMap.put("traceId", TextUtils.isEmpty(videoProps.traceId) ? "" : videoProps.traceId);
    playParamMap.put("qosFt",
        TextUtils.isEmpty("" + videoProps.currentFt) ? "" : videoProps.currentFt + "");
    playParamMap.put("apkName", TextUtils.isEmpty(videoProps.apkName) ? "" : videoProps.apkName);
    //以下信息传递所需参数
    playParamMap.put("sectionId", TextUtils.isEmpty(videoProps.sectionId) ? "" : videoProps.sectionId);
    playParamMap.put("vid", TextUtils.isEmpty(videoProps.videoId) ? "" : videoProps.videoId);
    playParamMap.put("vName", TextUtils.isEmpty(videoProps.typeName) ? "" : videoProps.typeName);
    playParamMap.put("vt",
        TextUtils.isEmpty("" + videoProps.playType) ? "" : videoProps.playType + "");
  }

  /**
   * @description msgCode 转为 qosState
   */
  private void msgToQosState(MsgCode msgCode) {
    // Branches that test a flag and fail leave qosState at its previous value. Only unmapped
    // codes, and a self-destroy after a stop, set it to -1.
    switch (msgCode) {
      case QOS_START:
        qosState = QosHelper.STATUS_NEW_START; //0
        break;
      // A new playback resets the start, buffer and seek bookkeeping.
      case PLAYER_FSM_INITIALIZED:
        sendStarted = false;
        sendBufferStarted = false;
        seekCount = 0;
        seekEndTime = 0l;
        qosState = QosHelper.STATUS_INITIALIZED;  //1
        break;
      case EVENT_READY:
        sendStarted = true;
        qosState = QosHelper.STATUS_EVENT_READY;  //2
        break;
      case PLAYER_FSM_PREPARED:
        qosState = QosHelper.STATUS_PLAY_PREPARED;  //11
        break;
      case PLAYER_FSM_STARTED:
        isStopped = false;
        sendStarted = true;
        isFtEnd = false;
        qosState = QosHelper.STATUS_PLAY_START;  //7
        break;
      case PLAYER_FSM_PAUSED:
        if (sendStarted) {
          qosState = QosHelper.STATUS_PLAY_PAUSE; //8
        }
        break;
      case PLAYER_FSM_COMPLETED:
        sendStarted = false;
        qosState = QosHelper.STATUS_PLAY_FINISH; //5
        break;
      case PLAYER_FSM_STOPPED:
        isStopped = true;
        qosState = QosHelper.STATUS_PLAY_STOP; //10
        break;
      case PLAYER_FSM_ERROR:
        if (sendStarted) {
          qosState = QosHelper.STATUS_PLAY_FINISH; //5
        }
        sendStarted = false;
        break;
      case INIT_START:
        qosState = QosHelper.STATUS_INIT_START; //200
        break;
      case EVENT_CHANGE_FT_START:
        if(sendStarted) {
          qosState = QosHelper.STATUS_PLAY_STOP; //10
        }
        break;
      case EVENT_CHANGE_FT_END:
        isFtEnd = true;
        qosState = QosHelper.STATUS_PLAY_START; //7
        break;
      // Buffer start is reported once, and only after start. The next report must be the matching
      // buffer end.
      case EVENT_BUFFER_START:
        if (sendStarted && !sendBufferStarted) {
          sendBufferStarted = true;
          qosState = QosHelper.STATUS_BUFFER_START; //701
        }
        break;
      case EVENT_BUFFER_END:
        if (sendStarted && sendBufferStarted) {
          sendBufferStarted = false;
          qosState = QosHelper.STATUS_BUFFER_END; //702
        }
        break;
      // Seek times accumulate. A seek from 1000 ms to 1600 ms adds 600, and a later 400 ms seek
      // gives seekEndTime 1000 with seekCount 2.
      case EVENT_SEEK_START:
        if (seekType == 5) {
          seekCount++;
          sendSeekStarted = true;
          seekStartTime = System.currentTimeMillis();
        }
        qosState = QosHelper.STATUS_PLAY_SEEK_START; //101
        break;
      case EVENT_SEEK_END:
        if (seekType == 5 && sendStarted && sendSeekStarted) {
          seekEndTime += System.currentTimeMillis() - seekStartTime;
          sendSeekStarted = false;
        }
        qosState = QosHelper.STATUS_PLAY_SEEK; //100
        break;
      // A self-destroy reports a stop unless PLAYER_FSM_STOPPED has already reported one.
      case EVENT_SELF_DESTROY:
        qosState = !isStopped ? QosHelper.STATUS_PLAY_STOP : -1; //10
        break;
      default:
        qosState = -1;
        break;
    }
  }

}
