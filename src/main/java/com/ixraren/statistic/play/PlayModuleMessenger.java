/*
 * Turns the stream of player, SDK and ad messages into playback statistics. Each message passes
 * through the callback's update method, which updates the shared public fields (timestamps, pause
 * and ad durations, stage and fail markers, switching flags) and forwards reports to the
 * PlayHelper singleton. Startup timings collected between INIT_START and the first EVENT_READY are
 * built into consumingMap. That map is sent when a later start arrives more than 500 ms after the
 * previous one, or on EVENT_SELF_DESTROY. Start and stop reports are paired through isStart and
 * isStopped, so each playback sends one stop or completion report.
 */
package com.ixraren.statistic.play;

import android.text.TextUtils;

import com.ixraren.protocols.Msg;
import com.ixraren.protocols.MsgCode;
import com.ixraren.protocols.databean.AdStatisticsFields;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.databean.VideoProps;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.msgmodle.BaseObserverManager;
import com.ixraren.protocols.msgmodle.Observable;
import com.ixraren.protocols.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * All state lives in public fields that the callback mutates message by message, so their values
 * depend on the order in which messages arrive.
 */
public class PlayModuleMessenger extends BaseObserverManager {

	public static final String TAG = "PlayModuleMessenger";
	public VideoProps videoProps;
	public int seekCount;
	/**
	 * Copied from videoProps.seekType when a seek, format change or engine change starts, and
	 * reset to -1 at buffer start unless a seek or format change is still open. Values 1 and 5
	 * suppress buffer reports when mediaType is 0.
	 */
	public volatile int seekType = -1;
	/**
	 * True between a seek or format-change start and its end event; while it is true, buffer start
	 * keeps the current seekType instead of resetting it.
	 */
	public boolean onPlayerSeekingChangeFt = false;
	/**
	 * Set once a stop or completion report has gone out, so a later stop or completion for the
	 * same playback sends nothing.
	 */
	public boolean isStopped = false;
	/**
	 * Set at PLAYER_FSM_PREPARED; stopPlay reports only if this is true, and clears it afterwards.
	 */
	public boolean isStart = false;
	/**
	 * Value pushed through updateFailStatus. It is -1 after prepared or completed, 0, 1 or 9 from
	 * a data-load failure, and a copy of failDefinition on a player error.
	 */
	public int playFailDefinition = -1;
	/**
	 * Stage marker advanced as playback progresses: 3 initialized, 4 prepared, 5 started or
	 * resumed, 6 paused, 7 stopped or completed. A player error reports the current stage, so an
	 * error while paused reports 6.
	 */
	public int failDefinition = 3;
	/**
	 * Filled by DATA_VIDEO_BEAN_GET only while videoProps is still null, and used by failStart.
	 */
	public String videoId = "";
	public String playType = "";
	public String userType;
	public String sdkNm;
	public String errorCodeMsg = "";
	public String errorMsg = "";
	/**
	 * Recomputed by failStart from the length of the video id.
	 */
	public String vt = "3";
	
	/**
	 * Sum of completed pause intervals, cleared by resetValue after the stop or completion report.
	 */
	public long playPauseDuration;	// ms
	/**
	 * Wall-clock time of the last pause; set back to 0 once its interval has been added, so the
	 * same pause is never counted twice.
	 */
	public long playPauseTimeStart = 0L; 
	public long playResumeTimeStart = 0L; 
	/**
	 * Recorded once on VIEW_PROGRESS_WORK_START; sent as preparedTime with the start report and
	 * reset to 0 afterwards.
	 */
	public long playPreparedTime =0;
	/**
	 * Set to 3 on pause, 4 on resume and buffer end, and 2 on buffer start; each change is pushed
	 * to PlayHelper.
	 */
	public int playStatus = 1;
	/**
	 * Built up from three sources: completed video ads (duration times 1000), one 1000 ms step per
	 * countdown tick for image ads, and the interval from adStartedTime to adFinishedTime on ad
	 * end or failure events.
	 */
	public int adPlayDuration; // ms
	public boolean isPause;

	/**
	 * While this or isChangeFt is true, prepared, stopped and buffer events are ignored, so a
	 * source switch is not reported as a new start, stop or stall.
	 */
	public boolean isChangeEng = false; //标记是否正在切换源，如果正在切换源，直接返回
	public boolean isChangeFt = false; 

	/**
	 * Created on first use in buildConsumingMap and cleared by resetConsuming after each send.
	 */
	public Map<String,String> consumingMap;

	/**
	 * Timestamp of the latest accepted INIT_START; while it stays -1, sendConsumingMap sends
	 * nothing.
	 */
	public volatile long startTime = -1;
	/**
	 * Base from which buildConsumingMap measures every startup duration.
	 */
	public volatile long lastStartTime = -1;
	/**
	 * This and the next three timestamps take only their first value after each start, and stay -1
	 * until the event arrives.
	 */
	public volatile long playerFsmStartedTime = -1;
	public volatile long dataBuilderSuccessTime = -1;
	public volatile long sdkp2pfirstframeconsuming = -1;
	public volatile long eventReadyTime = -1;
	/**
	 * Overwritten on every ad start; the prerAd variants below are set only while eventReadyTime
	 * is -1, which means before the first frame of the main video.
	 */
	public volatile long adStartedTime = -1;
	public volatile long prerAdStartedTime = -1;
	public volatile long adFinishedTime = -1;
	public volatile long prerAdFinishedTime = -1;
	/**
	 * Set only before the first frame: 2 ad load failure, 4 ad player error, 5 ad error with both
	 * args -1, otherwise 3. When set, it replaces the isadplayend value in the startup map.
	 */
	public volatile int adErrorType = -1;

	public volatile int adPlayType = -1;    //-1=没有广告，0=有视频广告，1=有图片广告
	public volatile long initializedTime = -1;
    // 找到首播流源引擎ID
	public volatile int firstPlayEngine = -1;
	// 媒体内容加载时间
	public volatile long mediaFileLoadTimeMs = -1;
	// 首个IDR帧加载时间
	public volatile long firstIDRLoadtimeMs = -1;
	// p2p prepare时间
	public volatile long p2pPrepareCostMs = -1;

    /**
     * Receives every message on the messenger thread and acts as the single dispatcher for all
     * state changes below.
     */
    public ActionCallback callback = new ActionCallback() {
        @Override
        public void update(Observable observable, Msg msg) {
        	// Messages without a message or an observable are dropped before any state changes.
        	if(null == msg || null == observable) {
        		return;
        	}
			LogUtils.i(TAG, "[PlayModuleMessenger][update] msgCode: " + msg.msgCode);

			// prepareTime keeps only the first of these timestamps until the start report clears
			// it.
			if(msg.msgCode == MsgCode.VIEW_PROGRESS_WORK_START){
				prepareTime();
			}

			//在刷新viewInfo，videoProps中传过来了
			Object object = msg.obj4;
			// A VideoProps carried in obj4 replaces the current props and is shared with
			// PlayHelper before the needSend check. A message whose props have needSend false is
			// dropped entirely, but the replacement has already taken effect.
			if(null != object && object instanceof VideoProps){
				videoProps = (VideoProps) object;
				PlayHelper.getInstance().setVideoProps(videoProps);
				if(null != videoProps && !videoProps.needSend) {
					LogUtils.d(TAG, "skipped, maybe video info of detail.api is incorrect");
					return;
				}
			}
			// Until props arrive, every code other than INIT_START goes to dealFailStatus. That
			// method handles only failures, self-destroy and video-bean lookups.
			if(videoProps == null && msg.msgCode != MsgCode.INIT_START){
				LogUtils.d(TAG, "[PlayModuleMessenger][update][null == videoProps]");
				dealFailStatus(msg);
				return;
			}

			switch (msg.msgCode)
			{
				// 数据请求错误
				case DATA_LOAD_FAIL:
					// urlEnum decides the fail definition: "P1" gives 1, "D1" or "L1" give 0, and
					// any other non-empty value gives 9. An empty urlEnum keeps the previous
					// value. Concatenating with "" turns a null str1 or obj2 into the text "null".
					Object objError = msg.obj;
					if (objError != null) {
						SdkError error = (SdkError)objError;
						playType = msg.str1+"";
						userType=msg.obj2+"";
						final String urlEnum = error.urlEnum;
						errorCodeMsg = error.getErrorCodeMsg();
						errorMsg = error.getErrorMsg();
						if(!TextUtils.isEmpty(urlEnum)) {
							if (urlEnum.equals("P1")) {
								playFailDefinition = 1;
							} else if(urlEnum.equals("D1") || urlEnum.equals("L1")) {
								playFailDefinition = 0;
							}else {
								playFailDefinition = 9;
							}
						}
						LogUtils.d(TAG, "[PlayModuleMessenger][DATA_LOAD_FAIL][error" + error.getErrorCodeMsg() + "]");
					} else {
						LogUtils.d(TAG, "[PlayModuleMessenger][DATA_LOAD_FAIL][error= null]");
					}
					updateFailStatus(playFailDefinition);
					failStart(videoId,playType,errorCodeMsg,userType,sdkNm);
					break;
				// 初始化开始
				case INIT_START:
					// An INIT_START with arg1 equal to 1 and no obj1 is ignored and does not reset
					// the timings.
					if(msg.arg1 == 1 && msg.obj1 == null) {
						return;
					}
					startConsuming(msg);

					break;
				// 切换到某个ft
				case EVENT_CHANGE_FT_START:
					// Any pending DRM record is flushed before the format change begins.
					setSeekType();
					onPlayerSeekingChangeFt = true;
					sendDrmCustomEvent();
					isChangeFt = true;
					break;
				case PLAYER_FSM_INITIALIZED:
					if(initializedTime == -1) {
						initializedTime = msg.ts;
					}
					failDefinition = 3;
					break;
				// 播放器准备完成
				case PLAYER_FSM_PREPARED:
					// A prepared event that belongs to a switch or an explicit stop is not treated
					// as a new playback start.
					if(isChangeEng || isChangeFt) {
						return;
					}
					if(videoProps != null && videoProps.stopType != null && (IPlayer.StopType.CHANGE_ENGINE.equals(videoProps.stopType)||IPlayer.StopType.CHANGE_FT.equals(videoProps.stopType)||IPlayer.StopType.ON_STOP.equals(videoProps.stopType))){
						return;
					}

					//已切换完成，矫正状态
					failDefinition = 4;
					isStopped = false;
					isStart = true;
					playFailDefinition = -1;
					updateFailStatus(playFailDefinition);

					// The start report carries the preparedTime of the first progress message.
					// That time is cleared afterwards, so the next playback records its own.
					PlayInfo presParam = new PlayInfo(videoProps);
					presParam.preparedTime = playPreparedTime;

                    presParam.adDuration = adPlayDuration;

					presParam.errorCode = "";

					if (videoProps != null && videoProps.mediaPlayInfo != null && videoProps.mediaPlayInfo.get() != null) {
						presParam.sourceType = videoProps.mediaPlayInfo.get().sourceType;
					}

					LogUtils.d(TAG, "[PlayHelper] [onPlayStart] playParam:collecionid==" + presParam.collectionId + "collecionTitle==" + presParam.collectionTitle);
					PlayHelper.getInstance().onPlayStart(presParam);
					playPreparedTime = 0;

					// The seek count restarts with each playback, because resetValue leaves it
					// untouched.
					seekCount = 0;
					break;
				case DATA_BUILDER_SUCCESS:
					if(dataBuilderSuccessTime == -1) {
						dataBuilderSuccessTime = msg.ts;
						LogUtils.d(TAG, "[PlayModuleMessenger][update][set dataBuilderSuccessTime "+ dataBuilderSuccessTime +"]");
					}
					break;
				case EVENT_PEER_DATA_FIRSTFRAME:
					if(sdkp2pfirstframeconsuming == -1) {
						sdkp2pfirstframeconsuming = msg.ts;
						LogUtils.d(TAG, "[PlayModuleMessenger][update][set sdkp2pfirstframeconsuming "+ sdkp2pfirstframeconsuming +"]");
					}
					break;
				// 播放器开始播放
				case PLAYER_FSM_STARTED:
					if(playerFsmStartedTime == -1) {
						playerFsmStartedTime = msg.ts;
						LogUtils.d(TAG, "[PlayModuleMessenger][update][set playerFsmStartedTime "+ playerFsmStartedTime +"]");
					}
					failDefinition = 5;
					break;
				// 开始渲染画面
				case EVENT_READY:
					// Only the engine-switch flag is cleared here; the format-switch flag waits
					// for EVENT_CHANGE_FT_END.
					isChangeEng = false;//已切换完成，矫正状态
					PlayInfo playInfo;
					playInfo = new PlayInfo();
					playInfo.ft = videoProps.currentFt;
					playInfo.cdnIp = videoProps.cdnIP;

					if (videoProps != null && videoProps.mediaPlayInfo != null && videoProps.mediaPlayInfo.get() != null) {
						playInfo.sourceType = videoProps.mediaPlayInfo.get().sourceType;
					}

					MediaPlayInfo mediaPlayInfo = (MediaPlayInfo) msg.obj;
					// DRM details are copied only once per record, because the message's flag is
					// cleared after copying and the other DRM paths check the same flag.
					if (videoProps.isDrm && mediaPlayInfo != null && mediaPlayInfo.isDrmNeedSend) {
						playInfo.drmLicense = mediaPlayInfo.drmLicense;
						playInfo.drmErrorCode = mediaPlayInfo.drmErrorCode;
						playInfo.drmLicenseTime = mediaPlayInfo.drmLicenseTime;
						playInfo.drmNemoId = mediaPlayInfo.drmNemoId;
						playInfo.sourceType = mediaPlayInfo.sourceType;
						mediaPlayInfo.isDrmNeedSend = false;
						playInfo.hasDrmInfo = true;
						playInfo.videoId = videoProps.videoId;
						playInfo.typeName = videoProps.typeName;
						playInfo.vvid = videoProps.vvid;
					}

					PlayHelper.getInstance().onChangeFt(playInfo);

					// The first-frame metrics from the media info are captured only on the first
					// EVENT_READY after a start, so later format or engine switches do not
					// overwrite them.
					if(eventReadyTime == -1) {
						eventReadyTime = msg.ts;
						LogUtils.d(TAG, "[PlayModuleMessenger][update][set eventReadyTime "+ eventReadyTime +"]");
						// 找到首播流源引擎ID
						if (mediaPlayInfo != null ) {
							firstPlayEngine = mediaPlayInfo.engIndex;
							// 媒体内容加载时间
							mediaFileLoadTimeMs = mediaPlayInfo.mediaFileLoadTimeMs;
							// 首个IDR帧加载时间
							firstIDRLoadtimeMs = mediaPlayInfo.firstIDRLoadtimeMs;
							// p2p prepare时间
							p2pPrepareCostMs = mediaPlayInfo.p2pPrepareCostMs;
						}
					}
					break;
				// 切换了某个码率
				case EVENT_CHANGE_FT_END:
					onPlayerSeekingChangeFt = false;
					isChangeFt = false;

					PlayInfo playInfo2;
					playInfo2 = new PlayInfo();
					playInfo2.ft = videoProps.currentFt;
					playInfo2.cdnIp = videoProps.cdnIP;

					if (videoProps != null && videoProps.mediaPlayInfo != null && videoProps.mediaPlayInfo.get() != null) {
						playInfo2.sourceType = videoProps.mediaPlayInfo.get().sourceType;
					}

					PlayHelper.getInstance().onChangeFt(playInfo2);
					break;
				// 视频播放完毕
				case PLAYER_FSM_COMPLETED:
					// Completion ends any switch that is in progress, and clears the fail
					// definition before the single completion report.
					resetChangeEngFTValue();//已切换完成，矫正状态
					playFailDefinition = -1;
					failDefinition = 7;

					updateFailStatus(playFailDefinition);

					if(!isStopped) {	// 防止重复发送
						isStopped = true;
						PlayHelper.getInstance().playStopOrCompleted(videoProps.currentFt, playPauseDuration, adPlayDuration, seekCount, videoProps.videoId,videoProps.p2psdk_err);
						resetValue();
					}

					break;
				// 视频暂停或恢复
				case API_PAUSE_OR_RESUME:
					// arg1 0 means pause and 1 means resume. For example, a pause at 10000 and a
					// resume at 13500 add 3500 ms. A resume with no recorded pause (pause start 0)
					// adds nothing.
					int arg1 = msg.arg1;
					if(arg1 == 0) {
						isPause = true;
						playStatus = 3;
						failDefinition = 6;
						playPauseTimeStart = System.currentTimeMillis();
					}else if(arg1 == 1){
						isPause = false;
						playStatus = 4;
						failDefinition = 5;
						playResumeTimeStart = System.currentTimeMillis();
					}
					if(playResumeTimeStart > playPauseTimeStart && playPauseTimeStart != 0 && playResumeTimeStart != 0) {
						playPauseDuration += playResumeTimeStart - playPauseTimeStart;
						playPauseTimeStart = 0;
					}
					setPlayStatus(playStatus);
					break;
				// 播放器状态停止
				case PLAYER_FSM_STOPPED:
					// Unlike the prepared case, ON_STOP is not excluded here, so an explicit stop
					// still reaches stopPlay.
					if (isChangeEng || isChangeFt) {
						return;
					}
					if(videoProps != null && videoProps.stopType != null && (IPlayer.StopType.CHANGE_ENGINE.equals(videoProps.stopType)||IPlayer.StopType.CHANGE_FT.equals(videoProps.stopType))){
						return;
					}

					stopPlay();
					break;
				// 缓冲开始
				case EVENT_BUFFER_START:
					if (isChangeEng || isChangeFt) {
						LogUtils.d(TAG, "[PlayModuleMessenger][update][return bufferEnd because changeEng = " + isChangeEng + "---changeFt = " + isChangeFt + "]");
						return;
					}
					// When no seek or format change is open, a stall is reported with seekType -1
					// instead of a stale seek type.
					if(!onPlayerSeekingChangeFt) {
						seekType = -1;
						LogUtils.d(TAG, "[PlayModuleMessenger][update][reset seekType to "+seekType+"]");
					}
					//mediaType为0且seek时不上报bufStart/bufEnd
					if (videoProps != null && videoProps.mediaType == 0 && (seekType == 1 || seekType == 5)) {
						LogUtils.d(TAG, "[PlayModuleMessenger][update][return bufferStart because seekType = " + seekType + "]");
						return;
					}
					// The buffering status is not pushed while paused, and not pushed again if it
					// is already set.
					if(!isPause){
						if(playStatus != 2) {
							playStatus = 2;
							setPlayStatus(playStatus);
						}
					}
					PlayHelper.getInstance().onBufferStart(seekType);
					break;
				// 缓冲完成
				case EVENT_BUFFER_END:
					if (isChangeEng || isChangeFt) {
						LogUtils.d(TAG, "[PlayModuleMessenger][update][return bufferEnd because changeEng = " + isChangeEng + "---changeFt = " + isChangeFt + "]");
						return;
					}
					//mediaType为0且seek时不上报bufStart/bufEnd
					if (videoProps != null && videoProps.mediaType == 0 && (seekType == 1 || seekType == 5)) {
						LogUtils.d(TAG, "[PlayModuleMessenger][update][return bufferEnd because seekType = " + seekType + " onPlayerSeekingChangeFt = " + onPlayerSeekingChangeFt + "]");
						return;
					}
					if (!isPause) {
						if(playStatus != 4) {
							playStatus = 4;
							setPlayStatus(playStatus);
						}
					}
					PlayHelper.getInstance().onBufferEnd(seekType);
					break;
				// 开始快进
				case EVENT_SEEK_START:
					// Only seekType 5 on media whose mediaType is not 0 increments the count that
					// goes into the stop report.
					setSeekType();
					onPlayerSeekingChangeFt = true;
					if (seekType == 5 && videoProps != null && videoProps.mediaType != 0) {
						seekCount++;
					}
					break;
				// 快进结束
				case EVENT_SEEK_END:
					onPlayerSeekingChangeFt = false;
					break;
				// 开始切源
				case EVENT_CHANGE_ENG_START:
					// isChangeEng stays true until EVENT_READY or a stop, error or completion
					// clears it.
					setSeekType();
					sendDrmCustomEvent();
					isChangeEng = true;
					break;
				// 播放器出错
				case PLAYER_FSM_ERROR:
					// The error report carries the stage reached so far as its fail definition,
					// and goes out through onPlayStart with the error code taken from the message.
					resetChangeEngFTValue();//已切换完成，矫正状态
					playError(msg);
					playFailDefinition = failDefinition;

					updateFailStatus(playFailDefinition);

					PlayInfo mPlayParam = new PlayInfo(videoProps);
					mPlayParam.preparedTime = playPreparedTime;
					mPlayParam.adDuration = adPlayDuration;
					mPlayParam.errorCode = errorCodeMsg;

					if (videoProps.isDrm) {
						MediaPlayInfo mediaInfo = (MediaPlayInfo) msg.obj;
						if (mediaInfo != null && mediaInfo.isDrmNeedSend) {
							mPlayParam.drmLicense = mediaInfo.drmLicense;
							mPlayParam.drmErrorCode = mediaInfo.drmErrorCode;
							mPlayParam.drmLicenseTime = mediaInfo.drmLicenseTime;
							mPlayParam.drmNemoId = mediaInfo.drmNemoId;
							mPlayParam.hasDrmInfo = true;
							mPlayParam.videoId = videoProps.videoId;
							mPlayParam.typeName = videoProps.typeName;
							mPlayParam.vvid = videoProps.vvid;
							mediaInfo.isDrmNeedSend = false;
						}
					}

					PlayHelper.getInstance().onPlayStart(mPlayParam);
					break;
				// Startup timings are sent first; the code then falls through to the shared stop
				// handling.
				case EVENT_SELF_DESTROY:
					LogUtils.d(TAG, "[PlayModuleMessenger][update][EVENT_SELF_DESTROY]");
					sendConsumingMap();
					// 继续执行停止处理
				case API_ON_STOP:
					LogUtils.d(TAG, "[PlayModuleMessenger][update][API_ON_STOP]");
					stopPlay();
					sendDrmCustomEvent();
					break;
				case AD_PLAYER_FSM_COMPLETED:
					MediaPlayInfo info = (MediaPlayInfo)msg.obj;
					// Example: an ad duration of 15 adds 15000 to the total.
					adPlayDuration += info.duration*1000;
					LogUtils.d(TAG, "[PlayModuleMessenger][update][AD_PLAYER_FSM_COMPLETED][set adPlayDuration "+adPlayDuration+"]");
					break;
				case AD_COUNT_DOWN:
					// Only image ads, marked by adPlayType 1, add time per countdown tick.
					if(adPlayType == 1) {
						adPlayDuration += 1000;
					}
					break;
				case AD_PLEASE_PLAY_VIDEO_AD:
					adPlayType = 0;
					// Only the first ad start before the first frame counts as the pre-roll start
					// used in the startup map.
					if(prerAdStartedTime == -1 && eventReadyTime == -1) {
						prerAdStartedTime = msg.ts;
						LogUtils.d(TAG, "[PlayModuleMessenger][update][AD_PLEASE_PLAY_VIDEO_AD][set adStartedTime "+ prerAdStartedTime +"]");
					}
					adStartedTime = msg.ts;
					break;
				case AD_PLEASE_PLAY_IMG_AD:
					adPlayType = 1;
					if(prerAdStartedTime == -1 && eventReadyTime == -1) {
						prerAdStartedTime = msg.ts;
						LogUtils.d(TAG, "[PlayModuleMessenger][update][AD_PLEASE_PLAY_IMG_AD][set adStartedTime "+ prerAdStartedTime +"]");
					}
					adStartedTime = msg.ts;
					break;
				// Example: an ad started at 2000 and failed at 7000 adds 5000 ms to
				// adPlayDuration.
				case AD_LOAD_FAIL:
					if(eventReadyTime == -1) {
						adErrorType = 2;
						prerAdFinishedTime = msg.ts;
					}
					adFinishedTime = msg.ts;

					if(adFinishedTime > adStartedTime) {
						adPlayDuration += (adFinishedTime - adStartedTime);
					}
					LogUtils.d(TAG, "[PlayModuleMessenger][update][set adErrorType "+adErrorType + "adFinishedTime"+adFinishedTime +"]");
					break;
				case AD_PLAYER_FSM_ERROR:
					if(eventReadyTime == -1) {
						adErrorType = 4;
						prerAdFinishedTime = msg.ts;
					}
					if (MsgCode.AD_PLAYER_FSM_ERROR == msg.msgCode)
						sendAdErrorEvent((AdStatisticsFields)msg.obj1);
					adFinishedTime = msg.ts;
					if(adFinishedTime > adStartedTime) {
						adPlayDuration += (adFinishedTime - adStartedTime);
					}
					LogUtils.d(TAG, "[PlayModuleMessenger][update][set adErrorType "+adErrorType + "adFinishedTime"+adFinishedTime +"]");
					break;
				case AD_ERROR:
					if(eventReadyTime == -1) {
						// Both args at -1 select error type 5; any other combination selects 3.
						if(msg.arg1 == -1 && msg.arg2 == -1) {
							adErrorType = 5;
						}else {
							adErrorType = 3;
						}
						prerAdFinishedTime = msg.ts;
					}
					adFinishedTime = msg.ts;
					if(adFinishedTime > adStartedTime) {
						adPlayDuration += (adFinishedTime - adStartedTime);
					}
					LogUtils.d(TAG, "[PlayModuleMessenger][update][set adErrorType "+adErrorType + "adFinishedTime"+adFinishedTime +"]");
					break;
				// Marks the end of the ad, as the main video is requested; before the first frame,
				// this also marks the end of the pre-roll.
				case AD_PLEASE_PLAY_VIDEO:
					if(eventReadyTime == -1) {
						prerAdFinishedTime = msg.ts;
					}
					adFinishedTime = msg.ts;
					if(adFinishedTime > adStartedTime) {
						adPlayDuration += (adFinishedTime - adStartedTime);
					}
					break;
				case AD_SEND_TRACKING:
					sendAdTrackingEvent((AdStatisticsFields)msg.obj);
					break;
				case AD_PLAY_TIMEOUT:
					sendAdErrorEvent((AdStatisticsFields)msg.obj);
					break;
				case AD_REQUEST_ERROR:
					sendAdErrorEvent((AdStatisticsFields)msg.obj);
					break;
				case VIEW_TRIPPLE_COLLECTION_SHOW:
					sendTrippleCollectionShowEvent();
					break;
				case VIEW_TRIPPLE_CHANNEL_CLICK:
					sendTrippleChannelClickEvent(msg.arg1);
					break;
				case VIEW_TRIPPLE_PROGRAM_CLICK:
					sendTrippleProgramClickEvent(msg.arg1,(String)msg.obj,(String)msg.obj1);
					break;
			}
        }

    };

	/**
	 * Example: a previous start at 1000 and a new start at 1400 are only 400 ms apart, so the
	 * earlier timings are discarded without being sent; at 1600 they would be sent first. The
	 * per-start timestamps and error fields are then cleared for the new attempt.
	 */
	private void startConsuming(Msg msg) {
		startTime = msg.ts;

		//如果前后两次start间隔500ms以上,发送统计
		if(lastStartTime != -1 && startTime - lastStartTime > 500 && lastStartTime != -1) {
			sendConsumingMap();
		}
		lastStartTime = startTime;
		playerFsmStartedTime = -1;
		dataBuilderSuccessTime = -1;
		sdkp2pfirstframeconsuming = -1;
		eventReadyTime = -1;
		prerAdStartedTime = -1;
		prerAdFinishedTime = -1;
		adStartedTime = -1;
		adFinishedTime = -1;
		initializedTime = -1;
		errorCodeMsg = "";
		errorMsg = "";
		adErrorType = -1;
		isStopped = false;
	}

	/**
	 * Joins entries as key=value separated by ";" with no trailing separator, for example
	 * "a=1;b=2". Order follows HashMap iteration, not insertion, and a null value is written as
	 * "null".
	 */
	public static String pageNameMapToStr(Map<String, String> pageNameMap) {
		StringBuilder builder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = pageNameMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> pageNameMapItem = iterator.next();
			builder.append(pageNameMapItem.getKey());
			builder.append("=");
			builder.append(pageNameMapItem.getValue());
			if (iterator.hasNext()) {
				builder.append(";");
			}
		}
		return builder.toString();
	}

	private void sendTrippleProgramClickEvent(int carouselId,String contentId,String columnTitle) {
		Map<String, String> pageNameMap = new HashMap<>();
		pageNameMap.put("pgtp", "播放器");
		pageNameMap.put("pgnm", "播放器-轮播");
		pageNameMap.put("carouselid", String.valueOf(carouselId));
		pageNameMap.put("contentid", contentId);
		pageNameMap.put("columntitle", columnTitle);
		PlayHelper.getInstance().sendTrippleProgramClickEvent(pageNameMapToStr(pageNameMap));
	}


	private void sendTrippleChannelClickEvent(int carouselId) {
		Map<String, String> pageNameMap = new HashMap<>();
		pageNameMap.put("pgtp", "播放器");
		pageNameMap.put("pgnm", "播放器-轮播");
		pageNameMap.put("carouselid", String.valueOf(carouselId));
		PlayHelper.getInstance().sendTrippleChannelClickEvent(pageNameMapToStr(pageNameMap));
	}

	private void sendTrippleCollectionShowEvent() {
		PlayHelper.getInstance().sendTrippleCollectionShowEvent();
	}

	private void sendAdTrackingEvent(AdStatisticsFields statisticsFields) {
		PlayHelper.getInstance().sendAdTrackingEvent(statisticsFields);
	}
	private void sendAdErrorEvent(AdStatisticsFields statisticsFields) {
		PlayHelper.getInstance().sendAdErrorEvent(statisticsFields);
	}

    /**
     * Runs only while videoProps is null, so only failures, self-destroy and the video-bean lookup
     * are recorded before props exist.
     */
    private void dealFailStatus(Msg msg) {
    	switch (msg.msgCode) {
			// 数据请求错误
			case DATA_LOAD_FAIL:
				Object objError = msg.obj;
				if (objError != null) {
					SdkError error = (SdkError)objError;
					playType = msg.str1+"";
					userType=msg.obj2+"";
					final String urlEnum = error.urlEnum;
					errorCodeMsg = error.getErrorCodeMsg();
					errorMsg = error.getErrorMsg();
					if(!TextUtils.isEmpty(urlEnum)) {
						if (urlEnum.equals("P1")) {
							playFailDefinition = 1;
						} else if(urlEnum.equals("D1") || urlEnum.equals("L1")) {
							playFailDefinition = 0;
						}else {
							playFailDefinition = 9;
						}
					}
					LogUtils.d(TAG, "[PlayModuleMessenger][DATA_LOAD_FAIL][error" + error.getErrorCodeMsg() + "]");
				}else {
					LogUtils.d(TAG, "[PlayModuleMessenger][DATA_LOAD_FAIL][error= null]");
				}
				updateFailStatus(playFailDefinition);
				failStart(videoId,playType,errorCodeMsg,userType,sdkNm);
				break;
			case EVENT_SELF_DESTROY:
				// Sets isStopped instead of sending a stop report.
				isStopped = true;	// 防止再次发送完成统计
				sendConsumingMap();
				break;
			// 播放器出错
			case PLAYER_FSM_ERROR:
				playError(msg);
				// Without props, no stage is known, so any player error is reported as 9.
				playFailDefinition = 9;

				updateFailStatus(playFailDefinition);
				failStart(videoId,playType,errorCodeMsg,userType,sdkNm);
				break;
			case DATA_VIDEO_BEAN_GET:
				Object obj = msg.obj;
				if(null != obj) {
					// The bean map is expected to hold String values under these keys; other types
					// would fail the cast.
					HashMap<String,Object> map = (HashMap<String, Object>) obj;
					videoId  = (String) map.get("video_id");
					playType = (String) map.get("PLAY_TYPE");
					userType=(String) map.get("userType");
					sdkNm=(String)map.get("sdknm");
				}
				break;
		}
    }

    /**
     * Clears the per-start timings and the first-frame metrics. It leaves startTime,
     * lastStartTime, adStartedTime, adFinishedTime and adErrorType as they are.
     */
    private void resetConsuming() {
		firstPlayEngine = -1;
 		mediaFileLoadTimeMs = -1;
 		firstIDRLoadtimeMs = -1;
 		p2pPrepareCostMs = -1;
		playFailDefinition = -1;
		playerFsmStartedTime = -1;
		dataBuilderSuccessTime = -1;
		sdkp2pfirstframeconsuming = -1;
		eventReadyTime = -1;
		prerAdStartedTime = -1;
		prerAdFinishedTime = -1;
		initializedTime = -1;
		errorCodeMsg = "";
		errorMsg = "";
		if(consumingMap != null) {
			consumingMap.clear();
		}
    }

	/**
	 * Nothing is sent before any INIT_START. After sending, the map and timings are reset so they
	 * are not reported twice.
	 */
	private void sendConsumingMap() {
		if(startTime == -1) {
			return;
		}
		buildConsumingMap();
		PlayHelper.getInstance().playStopOrCompleted(consumingMap);
		resetConsuming();
	}

	/**
	 * drm异常上报
	 */
	private void sendDrmCustomEvent() {
		// The media info is held through a weak reference and may already be gone. Clearing
		// isDrmNeedSend makes this path and the EVENT_READY and error paths report each DRM record
		// once.
		boolean drmNeedReport = false;
		PlayInfo playInfo = null;
		if (videoProps != null) {
			WeakReference<MediaPlayInfo> info = videoProps.mediaPlayInfo;
			if (info != null) {
				MediaPlayInfo mediaPlayInfo = info.get();
				if (mediaPlayInfo != null && mediaPlayInfo.isDrmNeedSend) {
					playInfo = new PlayInfo();
					playInfo.drmLicense = mediaPlayInfo.drmLicense;
					playInfo.drmErrorCode = mediaPlayInfo.drmErrorCode;
					playInfo.drmLicenseTime = mediaPlayInfo.drmLicenseTime;
					playInfo.drmNemoId = mediaPlayInfo.drmNemoId;
					playInfo.hasDrmInfo = true;
					playInfo.videoId = videoProps.videoId;
					playInfo.typeName = videoProps.typeName;
					playInfo.vvid = videoProps.vvid;
					drmNeedReport = true;
					mediaPlayInfo.isDrmNeedSend = false;
				}
			}
		}

		if (drmNeedReport) {
			PlayHelper.getInstance().sendDrmCustomEventSA(playInfo);
		}
	}

	/**
	 * Example: start 1000, initialized 1200, pre-roll ad start 1800, first frame 5000. These give
	 * programshowconsuming 4000, playconsuming 800 (a pre-roll start takes precedence) and
	 * sdkvideoplayconsuming 3800. Missing stages are written as empty strings.
	 */
	private void buildConsumingMap() {
    	if(consumingMap == null) {
			consumingMap = new HashMap<>();
    	}

    	if(lastStartTime != -1) {
			if(eventReadyTime != -1) {
				consumingMap.put("programshowconsuming", String.valueOf(eventReadyTime - lastStartTime));
				if(prerAdStartedTime != -1) {
					consumingMap.put("playconsuming", String.valueOf(prerAdStartedTime - lastStartTime));
				}else {
					consumingMap.put("playconsuming", String.valueOf(eventReadyTime - lastStartTime));
				}
				if(initializedTime != -1)
					consumingMap.put("sdkvideoplayconsuming", String.valueOf(eventReadyTime - initializedTime));
				else
					consumingMap.put("sdkvideoplayconsuming", "");
			} else {
				if(prerAdStartedTime != -1) {
					consumingMap.put("playconsuming", String.valueOf(prerAdStartedTime - lastStartTime));
				}else {
					consumingMap.put("playconsuming", "");
				}
				consumingMap.put("programshowconsuming", "");
				consumingMap.put("sdkvideoplayconsuming", "");
			}

			if(dataBuilderSuccessTime != -1) {
				// The P2P first-frame figure is measured from initializedTime, not from the start
				// time.
				consumingMap.put("sdkstreamsdkconsuming", String.valueOf(dataBuilderSuccessTime - lastStartTime));
				if(sdkp2pfirstframeconsuming != -1)
					consumingMap.put("sdkp2pfirstframeconsuming", String.valueOf(sdkp2pfirstframeconsuming - initializedTime));
				else
					consumingMap.put("sdkp2pfirstframeconsuming", "");
			} else {
				consumingMap.put("sdkstreamsdkconsuming", "");
				consumingMap.put("sdkp2pfirstframeconsuming", "");
			}

			if(prerAdStartedTime != -1) {
				consumingMap.put("adshowconsuming", String.valueOf(prerAdStartedTime - lastStartTime));
			}else {
				consumingMap.put("adshowconsuming", "");
			}
			if(prerAdFinishedTime != -1 && prerAdStartedTime != -1) {
				consumingMap.put("adfinishconsuming", String.valueOf(prerAdFinishedTime - prerAdStartedTime));
			}else{
				consumingMap.put("adfinishconsuming", "");
			}
			// isadplayend is -1 without a pre-roll, 1 when the pre-roll ended before the first
			// frame, and 0 when it started but did not end there.
			if(prerAdStartedTime == -1) {
				consumingMap.put("isadplayend", "-1");
			}else {
				consumingMap.put("isadplayend", prerAdFinishedTime != -1? "1":"0" );
			}

			if(adErrorType != -1) {
				consumingMap.put("isadplayend", adErrorType+"");
			}

    	} else {
			// Without any start, every timing is blank and no ad is recorded.
			consumingMap.put("playconsuming", "");
    		consumingMap.put("programshowconsuming", "");
			consumingMap.put("sdkp2pfirstframeconsuming", "");
			consumingMap.put("sdkvideoplayconsuming", "");
    		consumingMap.put("sdkstreamsdkconsuming", "");
    		consumingMap.put("adshowconsuming", "");
    		consumingMap.put("adfinishconsuming", "");
    		consumingMap.put("isadplayend", "-1");
    	}

    	consumingMap.put("errormsg",!TextUtils.isEmpty(errorMsg)?errorMsg:"");
    	// An empty error code is reported as "0", while an empty message stays empty.
    	consumingMap.put("errorcode",TextUtils.isEmpty(errorCodeMsg)?"0":errorCodeMsg);
		// The player version is a fixed constant written into every map.
		consumingMap.put("OttPlayerVersion", "5.0.1.286-snottplayer-SNAPSHOT");
		// 找到首播流源引擎ID
		consumingMap.put("firstPlayEngine", String.valueOf(this.firstPlayEngine));
		// 媒体内容加载时间
		consumingMap.put("mediaFileLoadTimeMs", String.valueOf(this.mediaFileLoadTimeMs));
		// 首个IDR帧加载时间
		consumingMap.put("firstIDRLoadtimeMs", String.valueOf(this.firstIDRLoadtimeMs));
		// p2p prepare时间
		consumingMap.put("p2pPrepareCostMs", String.valueOf(this.p2pPrepareCostMs));

    	LogUtils.d(TAG, "[PlayModuleMessenger][buildConsumingMap][map="+consumingMap.toString()+"]");
	}

    public void init() {
        // The inherited init receives the thread name together with the dispatcher, which is how
        // messages reach update.
        init("playModuleThread", callback);
    }

    /**
     * Delegates to the inherited destroy; no statistics are flushed here.
     */
    public void release() {
        destroy();
    }

	private void setPlayStatus(int status) {
    	PlayHelper.getInstance().playStatus(status);
	}

	private void updateFailStatus(int failDefinition) {
    	PlayHelper.getInstance().playFailDefinition(failDefinition);
	}

	/**
	 * Leaves seekType unchanged when no props are known.
	 */
	private void setSeekType() {
		if(videoProps != null) {
			LogUtils.d(TAG, "[PlayModuleMessenger][update][set videoProps.seekType=" + videoProps.seekType + "]");
			seekType = videoProps.seekType;
		}
	}

	private void prepareTime() {
		if(playPreparedTime==0){
			playPreparedTime = System.currentTimeMillis();
		}
	}

	/**
	 * A 3-character video id is blanked, and a 6-character id sets vt to "4"; for example,
	 * "123456" gives vt "4". Each failure report gets a fresh random vvid, with ft -2 and bitrate
	 * -1 as fixed values.
	 */
	private void failStart(String videoId, String playType, String errorCodeMsg, String userType, String sdkNm) {

		if(!TextUtils.isEmpty(videoId) && videoId.length() == 3){
			videoId="";
		}
		if(!TextUtils.isEmpty(videoId)&&videoId.length()==6){
			vt="4";
		}else{
			vt="3";
		}
		PlayInfo presParam = new PlayInfo();

		// videoid
		presParam.videoId = videoId;
		presParam.ft = -2;
		presParam.cdnIp = "";
		// 一次播放唯一标识
		presParam.vvid = UUID.randomUUID().toString();
		presParam.bitrate = -1;
		// 播放类型
		presParam.playType = playType;
		presParam.title = "";

		// 播放准备时获取的时间
		presParam.preparedTime = playPreparedTime;

		// 广告播放时长
		presParam.adDuration = 0;
		presParam.bridgeKey = "";
		// 错误码信息
		presParam.errorCode = errorCodeMsg;
		//视频类型
		presParam.vt = vt;
		presParam.uniqueId = "";
		presParam.reserved = "";
		//用户类型
		presParam.userType = userType;
		// 类型名称
		presParam.typeName = "";
		// sdk类型
		presParam.sdkNm = sdkNm;

		presParam.hasDrmInfo = false;

		PlayHelper.getInstance().onPlayStart(presParam);
	}


	/**
	 * Clears all switch flags so that later prepared, stopped and buffer events are handled again.
	 */
	private void resetChangeEngFTValue() {
		onPlayerSeekingChangeFt = false;
		isChangeFt = false;
		isChangeEng = false;
	}

	/**
	 * The stage is set to 7 even when no report is sent. The report needs a start and no earlier
	 * stop, and clearing isStart stops a second stop from reporting before the next prepared
	 * event.
	 */
	private void stopPlay() {
		failDefinition = 7;
		resetChangeEngFTValue();//已切换完成，矫正状态
		if(!isStopped && isStart) {	// 防止重复发送
			isStopped = true;
			PlayHelper.getInstance().playStopOrCompleted(videoProps.currentFt, playPauseDuration, adPlayDuration, seekCount, videoProps.videoId, videoProps.p2psdk_err);
            resetValue();
			isStart = false;
		}
	}

	/**
	 * Only the pause time, ad totals, ad type and pause flag are cleared; seekCount is reset at
	 * the next prepared event.
	 */
	private void resetValue(){

		playPauseDuration = 0;
		adPlayDuration = 0;

		adPlayType = -1;
		isPause = false;
	}

	/**
	 * Error fields change only when obj is a MediaPlayInfo. A missing sdkError yields code "0000"
	 * and an empty message, and any exception thrown while reading is printed and ignored.
	 */
	private void playError(Msg msg) {
		try {
			if (msg.obj != null) {
				Object obj = msg.obj;
				if (obj instanceof MediaPlayInfo) {
					MediaPlayInfo mediaPlayInfo = (MediaPlayInfo) obj;
					if(null != mediaPlayInfo) {
						SdkError sdkError = mediaPlayInfo.sdkError;
						errorCodeMsg = sdkError == null ? "0000" : sdkError.getErrorCodeMsg();
						errorMsg = sdkError == null ? "" : sdkError.getErrorMsg();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
