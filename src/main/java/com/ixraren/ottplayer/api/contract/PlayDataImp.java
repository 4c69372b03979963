/*
 * Turns a play-API request into an EpgDataSourceBuilderImpl for the player. getPlayBuilder fills
 * carousel_sid and vid in the request map, starts the request through
 * DataServiceMgr.getPlayApiInThread and blocks on a CountDownLatch until the callback reports a
 * result or an exception. The returned XML is parsed into an UpperPlayObj, and its error codes are
 * turned into the declared exceptions. A MediaPlayInfo is then assembled, covering the chosen
 * definition (ft) per DataConfig.ftPriorityMode, the media type, the DRM flag, and start and end
 * positions for live shift, probation and head/tail skipping.
 */
package com.ixraren.ottplayer.api.contract;

import android.text.TextUtils;

import com.ixraren.ottplayer.entity.play.PlayHandleObj;
import com.ixraren.ottplayer.service.DataServiceMgr;
import com.ixraren.ottplayer.utils.PlayUrlUtils;
import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.databean.EndPos;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.databean.StartPos;
import com.ixraren.protocols.databean.epg.bean.UpperPlayObj;
import com.ixraren.protocols.datasource.DataCallback;
import com.ixraren.protocols.datasource.IEpgPlayData;
import com.ixraren.protocols.datasource.impl.EpgDataSourceBuilderImpl;
import com.ixraren.protocols.exception.DataServiceException;
import com.ixraren.protocols.exception.PlayXmlInvalidException;
import com.ixraren.protocols.exception.PlayXmlNullException;
import com.ixraren.protocols.exception.UserPaymentException;
import com.ixraren.protocols.exception.XmlParseException;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.RightsUtil;
import com.ixraren.protocols.utils.SettingPreferenceUtils;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 解析api play接口返回的参数，生成播放所需的数据源
 */

public class PlayDataImp implements IEpgPlayData {
    /**
     * Probation limits are skipped only when this flag is true and RightsUtil.isAdmin() also
     * reports an admin.
     */
    public static boolean disableProbation = false;
    public static String PKG_NAME = null;

    /**
     * The latch wait has no timeout. The call returns only after one of the callback methods
     * counts it down, or after the thread is interrupted.
     */
    @Override
    public EpgDataSourceBuilderImpl getPlayBuilder(final HashMap<String, String> requestMap, String vvid, final String sourceUrl, IPlayer.Definition definition, final int currentScaleIndex, int startPosition) throws DataServiceException, PlayXmlInvalidException, PlayXmlNullException, UserPaymentException, XmlParseException {
        LogUtils.d("PlayDataImp", "[PlayDataImp][setThirdBuilderInfo()]");
        final CountDownLatch latch = new CountDownLatch(1);
        final PlayHandleObj handleObj = new PlayHandleObj();
        // Slot 0 says whether onException fired, slot 1 holds its message, and slot 2 holds the
        // state from onGetUrls. An array lets the anonymous callback write through a final
        // reference.
        final Object[] results = new Object[]{Boolean.FALSE, "", 0};

        // carousel_sid gets sourceUrl only when sn_carousel_api is on, PLAY_TYPE parses to 1 and
        // isLive is "true". Every other path sends sourceUrl as vid with an empty carousel_sid. In
        // the carousel case a missing or non-numeric PLAY_TYPE makes parseInt throw
        // NumberFormatException.
        if (DataConfig.sn_carousel_api) {
            if (Integer.parseInt(requestMap.get("PLAY_TYPE")) == 1) {
                if (!TextUtils.isEmpty(requestMap.get("isLive")) && "true".equals(requestMap.get("isLive"))) {
                    requestMap.put("carousel_sid", sourceUrl);
                    requestMap.put("vid", "");
                } else {
                    requestMap.put("carousel_sid", "");
                    requestMap.put("vid", sourceUrl);
                }
            } else {
                requestMap.put("carousel_sid", "");
                requestMap.put("vid", sourceUrl);
            }
        } else {
            requestMap.put("carousel_sid", "");
            requestMap.put("vid", sourceUrl);
        }

        // The definition is passed as its enum position.
        DataServiceMgr.getPlayApiInThread(vvid, requestMap, new DataCallback() {

            @Override
            public void onGetUrls(long state, long handle, String playResult, String originUrl) {
                handleObj.playXml = playResult;
                handleObj.originUrl = originUrl;
                handleObj.handle = handle;
                // Values are written before countDown, so the waiting thread sees them once await
                // returns.
                results[2] = state;
                latch.countDown();
            }

            @Override
            public void onException(String msg) {
                results[0] = true;
                results[1] = msg;
                latch.countDown();
            }
        }, definition.ordinal(), startPosition);
        // An interrupt ends the wait early; the interrupt status is restored and the request fails.
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DataServiceException("play接口请求被中断");
        }
        // An exception reported with a null message falls through to the empty-XML check and
        // surfaces as PlayXmlNullException with state "0".
        if ((Boolean) results[0] && results[1] != null) {
            throw new DataServiceException((String) results[1]);
        }
        if (TextUtils.isEmpty(handleObj.playXml)) {
            throw new PlayXmlNullException(results[2] + "", "api获取play接口返回的xml数据为null，程序异常");
        } else {
            UpperPlayObj playObj = PlayUrlUtils.parsePlayInfoXml(handleObj.handle, handleObj.playXml, handleObj.originUrl, requestMap);
            // The cast holds because this point is reached only with non-empty XML, which only
            // onGetUrls sets, and it stores a boxed long.
            playObj.result_code = (Long) results[2];
            if (playObj.error != null) {
                // Code -1 raises XmlParseException. Code 3 raises UserPaymentException only for
                // non-"3" videoType with pt and fdn both 1 and canTrail 2 or 3, and otherwise
                // continues building. Any other code raises PlayXmlInvalidException.
                switch (playObj.error.code) {
                    case -1:
                        throw new XmlParseException(playObj.error.code + "", playObj.error.msg);
                    case 3:
                        if (!playObj.videoType.equals("3") && playObj.pt == 1 && playObj.fdn == 1) {
                            //付费节目
                            if (playObj.canTrail == 2 || playObj.canTrail == 3) {
                                throw new UserPaymentException(playObj.error.code + "", "该节目为付费节目,暂无观看权益");
                            }
                        }
                        break;
                    default:
                        throw new PlayXmlInvalidException(playObj.error.code + "", playObj.error.msg);
                }
            }
            playObj.vvid = vvid;
            EpgDataSourceBuilderImpl thirdDataSourceBuilder = new EpgDataSourceBuilderImpl();
            thirdDataSourceBuilder.requestMap = requestMap;
            MediaPlayInfo mediaPlayInfo = new MediaPlayInfo();
            mediaPlayInfo.playObj = playObj;
            mediaPlayInfo.sourceUrl = sourceUrl;

            // A null or empty URL map is kept as is so the definition selection below still runs;
            // the emptiness check after it then throws.
            if (playObj.urls == null || playObj.urls.size() == 0) {
                mediaPlayInfo.urls = playObj.urls;
            } else {
                LogUtils.d("PlayDataImp", "playObj.urls:" + playObj.urls.toString());
                // The URL map is reshaped by dressFtlist, which is given the number of Definition
                // constants.
                mediaPlayInfo.urls = SettingPreferenceUtils.dressFtlist(playObj.urls, IPlayer.Definition.values().length);
                mediaPlayInfo.url = handleObj.originUrl;
            }

            // PREFERENCE_FIRST adjusts the requested definition to what is available, FIT_TOP
            // takes the last key in the map's ordering, FIT_LOW takes the first key, and SPECIFY
            // adjusts DataConfig.defaultFt.
            if (DataConfig.ftPriorityMode == DataConfig.FtPriorityMode.PREFERENCE_FIRST) {
                mediaPlayInfo.currentFt = SettingPreferenceUtils.rectifyFt(definition, mediaPlayInfo.urls);
            }
            if (DataConfig.ftPriorityMode == DataConfig.FtPriorityMode.FIT_TOP && mediaPlayInfo.urls != null && mediaPlayInfo.urls.size() > 0) {
                mediaPlayInfo.currentFt = mediaPlayInfo.urls.lastKey();
            }
            if (DataConfig.ftPriorityMode == DataConfig.FtPriorityMode.FIT_LOW && mediaPlayInfo.urls != null && mediaPlayInfo.urls.size() > 0) {
                mediaPlayInfo.currentFt = mediaPlayInfo.urls.firstKey();
            }
            if (DataConfig.ftPriorityMode == DataConfig.FtPriorityMode.SPECIFY) {
                mediaPlayInfo.currentFt = SettingPreferenceUtils.rectifyFt(DataConfig.defaultFt, mediaPlayInfo.urls);
            }
            if (mediaPlayInfo.urls == null || mediaPlayInfo.urls.size() == 0) {
                throw new PlayXmlNullException(results[2] + "", "api获取play接口返回的xml数据异常，urls为空");
            }

            // Whatever the mode chose, a requested definition that fails isFtIdentification is
            // replaced by defaultFt adjusted to the available URLs.
            if (!RightsUtil.isFtIdentification(definition, mediaPlayInfo.urls)) {
                mediaPlayInfo.currentFt = SettingPreferenceUtils.rectifyFt(DataConfig.defaultFt, mediaPlayInfo.urls);
            }

            mediaPlayInfo.currentScaleIndex = currentScaleIndex;
            // videoType "3" means VOD; any other value is treated as live.
            mediaPlayInfo.mediaType = playObj.videoType.equals("3") ? MediaType.VOD : MediaType.LIVE;
            // The DRM flag comes from the URL entry of the chosen definition and is true only when
            // its drm field equals "1".
            mediaPlayInfo.isDrm = "1".equals(mediaPlayInfo.urls.get(mediaPlayInfo.currentFt).drm);
            // For example, a live stream with startPosition 120 starts with LIVE_SHIFT_SEEK at
            // 120, while VOD or a negative position gets StartPos.NULL.
            if (mediaPlayInfo.mediaType == MediaType.LIVE && startPosition >= 0) {//直播回看时从指定时间点开始播放
                mediaPlayInfo.startPos = StartPos.LIVE_SHIFT_SEEK.setValue(startPosition);
            } else {
                mediaPlayInfo.startPos = StartPos.NULL;
            }
            // Probation overrides any live-shift start with 0 and ends playback at fd, truncated
            // to int.
            if (playObj.isProtationVideo()) {
                mediaPlayInfo.startPos = StartPos.NULL.setValue(0);
                if (!disableProbation || !RightsUtil.isAdmin()) {//试看
                    mediaPlayInfo.endPos = EndPos.PROBATION.setValue((int) playObj.fd);
                }
            } else {
                // hasHeadOrTail is set for VOD with either mark positive, even when skipping is
                // turned off.
                if (mediaPlayInfo.mediaType == MediaType.VOD && (playObj.startTime > 0 || playObj.endTime > 0)) {
                    mediaPlayInfo.hasHeadOrTail = true;
                }
                // Head skipping applies only to VOD with startTime > 0, the skip preference on,
                // and no positive start already set. For example, startTime 90 and endTime 1300
                // give HEAD_START 90, TAIL 1300 and seekType 3.
                if (playObj.startTime > 0 && SettingPreferenceUtils.getSkipReference() && mediaPlayInfo.startPos.getValue() <= 0) {
                    if (mediaPlayInfo.mediaType == MediaType.VOD) {
                        mediaPlayInfo.seekType = 3;
                        mediaPlayInfo.startPos = StartPos.HEAD_START.setValue((int) playObj.startTime);
                        mediaPlayInfo.endPos = EndPos.TAIL.setValue((int) playObj.endTime);
                    }
                }
            }
            // init receives the media info first and the source URL second; requestMap is already
            // set on the builder.
            thirdDataSourceBuilder.init(new Object[]{mediaPlayInfo, sourceUrl});
            return thirdDataSourceBuilder;
        }
    }
}
