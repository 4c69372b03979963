/*
 * Turns a map of play parameters into a streaming-SDK request, fetches a play URL for one ft, and
 * parses the returned play-info XML into an UpperPlayObj. normalizePlayParams and resolveVipType
 * change the caller's map in place before UriHelper.join flattens it into a query string for
 * StreamingHelper.buildPlayLink. The handle that openStreaming returns is later given to
 * getPlayUrlByFt or getStream to request a URL for one ft, and to parsePlayInfoXml, which stores
 * it and passes it on when building the ft list. getStream uses a CountDownLatch to turn the
 * callback-based URL request into a blocking call.
 */
package com.ixraren.ottplayer.utils;

import android.text.TextUtils;

import com.pplive.streamingsdk.PPStreamingSDK;
import com.ixraren.ottplayer.entity.play.InnerLogoObj;
import com.ixraren.ottplayer.entity.play.PlayObj;
import com.ixraren.ottplayer.streamsdk.StreamingHelper;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.databean.epg.bean.UpperPlayObj;
import com.ixraren.protocols.utils.DateUtil;
import com.ixraren.protocols.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import textutil.LogTextBuilder;

public class PlayUrlUtils {
	/**
	 * Log tag used by every log call in this class.
	 */
	private static final String PPDATA = "PPDATA--";

	/**
	 * params is changed in place (type, playType, id) before being joined, unencoded, into the
	 * query part of the play link; the value returned is whatever openStreaming gives back, and
	 * callers pass it on as the handle.
	 */
	public static long getPlayInfoXmlData(PPStreamingSDK.Streaming_Callback callback, HashMap<String, String> params, int timeout) {
		return PPStreamingSDK.openStreaming(StreamingHelper.buildPlayLink(UriHelper.join(normalizePlayParams(params)), timeout), callback, null);
	}

	/**
	 * Pass-through to StreamingHelper; getStream treats a returned zero as a request whose answer
	 * will come through the callback.
	 */
	public static int getPlayUrlByFt(long handle, int ft, PPStreamingSDK.Streaming_Callback callback, Object userData){
		return StreamingHelper.requestPlayUrl(handle, ft, callback, userData);
	}

	/**
	 * Blocks the calling thread until the URL for playURL.ft arrives and is written into
	 * playURL.url; the returned value is only the request status from getPlayUrlByFt, not the URL.
	 */
	public static long getStream(PlayURL playURL) {
		LogUtils.d(PPDATA, LogTextBuilder.builder("[PlayUrlUtils][getStream][--url:").append(playURL.toString()).toString());
		// A count of one, released either by the callback or by a nonzero request status.
		final CountDownLatch doneSignal = new CountDownLatch(1);
		LogUtils.d(PPDATA, LogTextBuilder.builder("[PlayUrlUtils][getStream][doneSignal:").append(doneSignal.hashCode()).toString());
		PPStreamingSDK.Streaming_Callback callback = new PPStreamingSDK.Streaming_Callback() {
			@Override
			public void invoke(long handle, long ft, PPStreamingSDK.ResponseInfo info, Object userData) {
				try {
					// An empty URL is only logged and is still stored below; a null info stores a
					// null URL.
					if (info == null || TextUtils.isEmpty(info.playUrl)) {
						LogUtils.e(PPDATA, "[PlayUrlUtils][getStream][invoke 获取 ft = " + playURL.ft + " 的播放串失败！！！");
					}
					playURL.url = info == null ? null : PlayInfoUtil.dealwithTempUrlForHisense(info.playUrl);
					LogUtils.d(PPDATA, "[PlayUrlUtils][getStream][返回了 ft = " + playURL.ft + "的播放串 -> " + playURL.url);
					// The countdown comes after the write, so the waiting thread reads playURL.url
					// only once it has been set.
					doneSignal.countDown();
				} catch (Exception e) {
					LogUtils.e(PPDATA, LogTextBuilder.builder("[PlayUrlUtils][getStream][invoke 获取 ft = ").append(playURL.ft).append(" 的播放串失败！！！").toString());
					e.printStackTrace();
					// Counting down on failure as well keeps the waiting thread from blocking on a
					// callback that threw.
					doneSignal.countDown();
				}
			}
		};
		int result = getPlayUrlByFt(playURL.handle, playURL.ft, callback, null);
		LogUtils.d(PPDATA, "[PlayUrlUtils][getStream][getPlayUrlByFt result " + result);

		// A nonzero status releases the latch at once, so await does not wait for a callback, and
		// playURL.url keeps its earlier value.
		if(result != 0) {
			doneSignal.countDown();
		}

		try {
			LogUtils.d(PPDATA, "[PlayUrlUtils][getStream][--wait--");
			// There is no timeout: with a zero status the call returns only after the callback
			// runs or the thread is interrupted; an interrupt is swallowed and the status is still
			// returned.
			doneSignal.await();
			LogUtils.d(PPDATA, "[PlayUrlUtils][getStream][--wait--finish");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only the exact string "2" counts as live; null or any other value gives false.
	 */
	public static boolean isLive(String type){
		if("2".equals(type))
			return true;
		else
			return false;
	}

	/**
	 * handle is stored on the result and passed to getFtList; allParams is changed by
	 * resolveVipType and read for live_start_time.
	 */
	public static UpperPlayObj parsePlayInfoXml(long handle, final String xml, String uploads2, HashMap<String, String> allParams) {
		PlayXmlParser parser = new PlayXmlParser();
		PlayObj play;
		UpperPlayObj obj = new UpperPlayObj();
		obj.playXml = xml;
		// Writes the vip-adjusted type back into allParams as well as storing it on the result.
		obj.urlType = resolveVipType(allParams, true);
		LogTextBuilder.log("[PlayUrlUtils][parsePlayInfoXml][playXml:", xml, PPDATA);
		String type = allParams.get("type");
		try {
			play = parser.parseXml(xml);
			obj.videoType = play.getVt();
		} catch (Exception e) {
			com.ixraren.protocols.error.Error error = new com.ixraren.protocols.error.Error();
			e.printStackTrace();
			LogUtils.e(PPDATA, LogTextBuilder.builder("[PlayUrlUtils][parsePlayInfoXml][playInfo 解析异常：").append(e.toString()).append("--xml :").append(xml).toString());
			error.code = -1;
			error.msg = LogTextBuilder.builder("playInfo 解析异常").append(e.toString()).toString();
			obj.error = error;
			return obj;
		}
		String liveStartTimeStr = allParams.get("live_start_time");
		if(play.getError() != null) {
			obj.error = play.getError();
			// only error code 3 still goes on to read the play data
			if (play.getError().code != 3)
				return obj;
		}
		obj.handle = handle;
		obj.urls = play.getFtList(handle);
		obj.id = play.getChannelId();
		// Non-PPVod content takes its time window from the channel section, dividing milliseconds
		// down to seconds: for example, a sectionStart of 7200000 gives a startTime of 7200.
		if (!play.isPPVod()){
			long startTime = 0;
			if (play.getChannelObj() != null) {
				startTime = play.getChannelObj().getSectionStart() / 1000;
				obj.endTime = play.getChannelObj().getSectionEnd() / 1000;
				obj.svrTime = play.getChannelObj().getTs();
			}else{
				LogUtils.d(PPDATA, "[PlayUrlUtils][parsePlayInfoXml][channel obj is null:");
			}

			// Falls back to the live_start_time parameter, parsed with DateUtil's formatter, only
			// when the channel gave no start, either because there was no channel or because
			// sectionStart was 0.
			if(startTime == 0 && !TextUtils.isEmpty(liveStartTimeStr)){
				startTime = DateUtil.getDateLong(liveStartTimeStr, DateUtil.getFORMATOR());
			}

			obj.startTime = startTime;
			// Server time minus local time in seconds: for example, an svrTime of 1000 against a
			// local clock of 990 s gives an offset of 10.
			obj.localTimeOffset = obj.svrTime - (System.currentTimeMillis() / 1000);
			LogUtils.d(PPDATA, LogTextBuilder.builder("[PlayUrlUtils][parsePlayInfoXml][liveStartTime:,currentLiveTime")
					.append(obj.startTime).append(obj.svrTime).toString());
		}else{
			// Vod content uses the play object's own start and end, again converted from
			// milliseconds to seconds.
			obj.startTime = play.getStrTime() / 1000;
			obj.endTime = play.getEndTime() / 1000;
		}
		// All of these channel fields stay unset when the XML had no channel tag.
		if (play.getChannelObj() != null) {
			obj.fd = play.getChannelObj().getFd();
			obj.fdn = play.getChannelObj().getFdn();
			obj.clid = play.getChannelObj().getClid();
			obj.sectionId = play.getChannelObj().getSectionId();
			obj.pt = play.getChannelObj().getPayType();
			obj.sectionTitle = play.getChannelObj().getSectionTitle();
			obj.duration = play.getChannelObj().getDur();
			obj.canTrail = play.getChannelObj().getCanTrail();
			obj.collectionId = play.getChannelObj().getCollectionId();
			obj.collectionTitle = play.getChannelObj().getCollectionTitle();
			InnerLogoObj logo = play.getChannelObj().getInnerLogoObj();
			if(logo != null){
				obj.setInnerLogoObj(new UpperPlayObj.InnerLogoObj(logo.align, logo.innerLogo_ax, logo.innerLogo_ay,
						logo.innerLogo_awidth, logo.innerLogo_aheight), true);
			}else{
				// With no inner logo, the values of a default InnerLogoObj are still passed, but
				// with false instead of true.
				logo = new InnerLogoObj();
				obj.setInnerLogoObj(new UpperPlayObj.InnerLogoObj(logo.align, logo.innerLogo_ax, logo.innerLogo_ay,
						logo.innerLogo_awidth, logo.innerLogo_aheight), false);
			}
		}
		// Preview-image grid fields, set only when the XML carried an img tag.
		if (play.getImg() != null) {
			obj.preImgInterval = play.getImg().getInterval();
			obj.preImgRowNum = play.getImg().getRowNum();
			obj.preImgColumnNum = play.getImg().getColumnNum();
			obj.preImgHeight = play.getImg().getHeight();
		}
		return obj;
	}

	/**
	 * Changes and returns the same map: type gets the vip suffix when it applies, playType is
	 * added only if absent, and id is overwritten with vid. For example, type "4" with no playType
	 * yields playType "2".
	 */
	public static Map<String, String> normalizePlayParams(final Map<String, String> givenParams) {
		resolveVipType(givenParams, true);
		UriHelper.addMissing(givenParams, "playType",
				getPlayType(givenParams.get("type")));
		givenParams.put("id", givenParams.get("vid"));
		return givenParams;
	}

	// type "4" maps to play type "2", everything else to "1"
	public static String getPlayType(String type) {
		// Null-safe: a null or empty type yields "1".
		if (!TextUtils.isEmpty(type) && type.equals("4"))
			return "2";
		return "1";
	}

	// user types 3 and 5 get the ".vip" suffix on the type
	public static String resolveVipType(final Map<String, String> params, boolean shouldWriteBack) {
		String type = params.get("type");
		// An empty type falls back to the built-in default before the suffix check, so userType
		// "5" with no type gives that default plus ".vip".
		if (TextUtils.isEmpty(type))
			type = "ppbox.launcher";
		final String double_fuck_userTypeXXXXXXXXXXXXXX = params.get("userType");
		if(!TextUtils.isEmpty(double_fuck_userTypeXXXXXXXXXXXXXX)){
			if(double_fuck_userTypeXXXXXXXXXXXXXX.equals("5") || double_fuck_userTypeXXXXXXXXXXXXXX.equals("3")){
				// The suffix is never doubled: a type that already ends in ".vip" is kept as it
				// is.
				if(!type.endsWith(".vip"))
					type = LogTextBuilder.concat(type, ".vip");
			}
		}
		// The write-back sets type in params even when the key was absent.
		if(shouldWriteBack)
			params.put("type", type);
		return type;
	}
}
