/*
 * Turns player and ad messages into error or success records for StatisticsManager.onErrorAdOrPlay
 * and, for playback and data-load errors, also into CloudyTraceReporter events. update dispatches
 * on msgCode. AD_REQUEST and DATA_BUILDER_SUCCESS only store context (playType, appId, adPosition,
 * channelId) that later ad and error messages read, so until they arrive those reports carry empty
 * strings. EVENT_READY and EVENT_CHANGE_FT_END forward the current ft through onErrorPre instead
 * of reporting.
 */
package com.ixraren.statistic.errorlog;

import android.text.TextUtils;

import com.ixraren.protocols.Msg;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.databean.VideoProps;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.msgmodle.IObserver;
import com.ixraren.protocols.msgmodle.Observable;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.statistic.trace.CloudyTraceReporter;
import com.ixraren.statistic.bip.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

public class ErrorLogModuleMessenger implements IObserver<Msg> {

    public static final String TAG = "ErrorLogModuleMessenger";
    
    /**
     * These are set by AD_REQUEST and DATA_BUILDER_SUCCESS and keep their last value across
     * messages, so a report may carry values left from an earlier playback. playError reads
     * errorCode and url afresh for each error.
     */
    public String playType = "";
    public String appId = "";
    public String adPosition = "";
    public String errorCode = "";
    public String url = "";
    public String channelId = "";

    /**
     * Callers choose the context. Content errors pass msg.obj1/obj2 and an empty position, while
     * ad errors pass the stored ad fields. errorCode and url are cleared first, so a message
     * without a MediaPlayInfo is reported with empty values rather than those of the previous
     * error. A MediaPlayInfo with no sdkError reports code "0000".
     */
    private void playError(Msg msg, String position, String playType, String appid, String channelId) {
        LogUtils.d(TAG, "playError");
        errorCode = "";
        url = "";
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof MediaPlayInfo) {
                    MediaPlayInfo info = (MediaPlayInfo) msg.obj;
                    if (info != null) {
                        errorCode = info.sdkError == null ? "0000" : info.sdkError.getErrorCodeMsg();
                        url = info.url;
                    }
                    // Everything from the play_xml parameter onward is cut off, e.g.
                    // "x?a=1&program.play_xml=abc" becomes "x?a=1".
                    if (url != null && url.contains("&program.play_xml=")) {
                        url = url.substring(0, url.indexOf("&program.play_xml"));
                    }
                }
            }
        } catch (Throwable e) {
            // Read failures are swallowed so the report below is still sent, with whatever
            // errorCode and url were read before the failure.
            e.printStackTrace();
        }
        // 发送错误信息到bip
        StatisticsManager.getInstance().onErrorAdOrPlay("播放错误", errorCode, position,
                1, url, "", playType, appid, channelId);

        // The trace event carries the same errorCode and url as the statistics record, with
        // errorCode also as its value.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("errorCode", errorCode);
        values.put("url", url);
        values.put("playType", playType);
        reportPlayError2CloudyTrace(CloudyTraceReporter.Behavior.PLAY_ERROR.getValue(), errorCode, values);
    }
    
    private void reportPlayError2CloudyTrace(String behavior, String value, Map<String, Object> values) {
        CloudyTraceReporter.report(behavior, value, values);
    }
    
    /**
     * If obj4 is not a VideoProps, onErrorPre is still called, with an empty ft.
     */
    private void setCurrentFt(Msg msg) {
        String ft = "";
        if (msg.obj4 != null) {
            if (msg.obj4 instanceof VideoProps) {
                VideoProps obj = (VideoProps) msg.obj4;
                if (obj != null) {
                    ft = obj.currentFt + "";
                }
            }
        }
        StatisticsManager.getInstance().onErrorPre(ft);
    }
    
    @Override
    public void update(Observable o, Msg msg) {
        if (msg == null) {
            return;
        }
        LogUtils.i(TAG, "[update] msgCode: " + msg.msgCode);
        switch (msg.msgCode) {
            // videoId is converted with + "", so a null id is stored as the text "null".
            case DATA_BUILDER_SUCCESS:
                if (msg.obj4 != null) {
                    if (msg.obj4 instanceof VideoProps) {
                        VideoProps obj = (VideoProps) msg.obj4;
                        channelId = obj.videoId + "";
                    }
                }
                break;

            case EVENT_CHANGE_FT_END:
            case EVENT_READY:
                setCurrentFt(msg);
                break;
            
            // msg.obj must be an SdkError, because this cast is outside any try block.
            case DATA_LOAD_FAIL:
                if (msg.obj != null) {
                    SdkError sdkError = (SdkError) msg.obj;
                    String sourceUrl = "";
                    String sourceExceptionInfo = "";
                    // The URL is split at its first '?', e.g. "path?k=v" gives sourceUrl "path"
                    // and exception info "k=v". A URL without '?' leaves both empty.
                    if (!TextUtils.isEmpty(sdkError.sourceUrl)) {
                        if (sdkError.sourceUrl.contains("?")) {
                            sourceUrl = sdkError.sourceUrl.substring(0, sdkError.sourceUrl.indexOf("?"));
                            sourceExceptionInfo = sdkError.sourceUrl.substring(sdkError.sourceUrl.indexOf("?") + 1,
                                    sdkError.sourceUrl.length());
                        }
                    }
                    // Here obj2 and obj3 supply playType and appid, and a null shows up as "null".
                    // The trace event below uses the stored playType field instead.
                    StatisticsManager.getInstance().onErrorAdOrPlay(sdkError.msg + "",
                            sdkError.getErrorCodeMsg() + "", "", 1, sourceUrl,
                            sourceExceptionInfo, msg.obj2 + "", msg.obj3 + "", channelId);
                    
                    Map<String, Object> values = new HashMap<String, Object>();
                    values.put("errorCode", sdkError.getErrorCodeMsg());
                    values.put("msg", sdkError.msg);
                    values.put("url", sourceUrl);
                    values.put("playType", playType);
                    reportPlayError2CloudyTrace(CloudyTraceReporter.Behavior.DATA_LOAD_ERROR.getValue(),
                            sdkError.getErrorCodeMsg(), values);
                }
                break;
                
            case PLAYER_FSM_ERROR:
                playError(msg, "", msg.obj1 + "", msg.obj2 + "", channelId);
                break;
                
            // The position comes from obj1. The message text means "ad info does not exist". Error
            // records pass 1 here, while the two started cases pass 0 with code "200".
            case AD_LOAD_FAIL:
                StatisticsManager.getInstance().onErrorAdOrPlay("广告信息不存在", "", msg.obj1 + "",
                        1, "", "", playType, appId, channelId);
                break;
                
            case AD_PLAYER_FSM_ERROR:
                playError(msg, adPosition, playType, appId, channelId);
                break;
                
            // A started ad video and an image ad both produce the same success record.
            case AD_PLAYER_FSM_STARTED:
                StatisticsManager.getInstance().onErrorAdOrPlay("", "200", adPosition,
                        0, "", "", playType, appId, channelId);
                break;
                
            case AD_PLEASE_PLAY_IMG_AD:
                StatisticsManager.getInstance().onErrorAdOrPlay("", "200", adPosition,
                        0, "", "", playType, appId, channelId);
                break;
            
            // A wrong type throws ClassCastException, which is caught, so any fields assigned
            // before it keep their new values. A null map leaves playType and appId unchanged, but
            // adPosition is still replaced. A missing key sets the field to null.
            case AD_REQUEST:
                try {
                    HashMap<?, ?> map = (HashMap<?, ?>) msg.obj;
                    if (map != null) {
                        playType = (String) map.get("PLAY_TYPE");
                        appId = (String) map.get("appid");
                    }

                    adPosition = (String) msg.obj1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                
            default:
                break;
        }
    }
}
