/*
 * Mutable state for one playback that player, DRM and reporting code read and write. It holds the
 * URL and the definition-to-URL map, position, duration, buffering, stop and seek details, DRM
 * results from the license flow, and timing metrics. Fields written from other threads, such as
 * url, playObj, positions and buffering, are volatile. clone gives a shallow copy, and toString
 * cuts the play_xml part out of the URL.
 */
package com.ixraren.protocols.databean;

import com.ixraren.protocols.databean.epg.bean.SimpleVideoBean;
import com.ixraren.protocols.databean.epg.bean.UpperPlayObj;
import com.ixraren.protocols.error.SdkError;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.MediaType;

import java.util.TreeMap;

public class MediaPlayInfo implements Cloneable {
	/**
	 * 状态类型
	 */
	public int status;
	public StringBuffer statusBuff = new StringBuffer();
	public int what;
	public int extra;

	/**
	 * viewType
	 */
	public int viewType;

	/**
	 * 业务层返回的播放地址
	 */
	public String sourceUrl;
	/**
	 * 播放地址 *
	 */
	public volatile String url;
	/** 播放码率 **/
	public TreeMap<IPlayer.Definition, PlayURL> urls;
	public SimpleVideoBean videoBean;
	/**
	 * 业务层返回的对象
	 */
	public volatile UpperPlayObj playObj;
	/**
	 * 当前码率 *
	 */
	public IPlayer.Definition currentFt;

	/** 视频当前缩放索引 **/
	public int currentScaleIndex;


	/**
	 * 播放时长
	 */
	public volatile int duration;

	/**
	 * 缓冲进度 *
	 */
	public int bufferedPos;
	
	/**
	 * -1 until a value is assigned.
	 */
	public long handle = -1;
	/**
	 * 缓冲速度
	 */
	public int bufferingSpeed;

	/**
	 * 开始位置 *
	 */
	public StartPos startPos = StartPos.NULL.setValue(0);
	/**
	 * 结束位置 *
	 */
	public EndPos endPos = EndPos.NULL.setValue(0);

	public MediaType mediaType = MediaType.VOD;

	/**
	 * 当前播放位置 *
	 */
	public volatile int currentPos;

	/**
	 * 停止类型 *
	 */
	public IPlayer.StopType stopType;

	/**
	 * 视频是否包含头尾
	 */
	public boolean hasHeadOrTail;
	public SdkError sdkError;

	public volatile boolean loopMode;

	public volatile int retryCount = 0;

	public int sourceType = 0;

	public String drmPlayUrl;
	public boolean isDrm = false;
	// 0:本地已有许可证;1:通过token获取
	public int drmLicense = -1;
	public String drmNemoId;

	/** 播放引擎对应鉴权错误号, SUCCESS=0, */
	public int drmErrorCode = 0;
	public long drmLicenseTime = 0;
	public boolean isDrmNeedSend = false;

	/** 播放引擎索引 **/
	public int engIndex;

	public int engPos;

	/**
	 * 视频宽度
	 */
	public int w;

	/**
	 * 视频高度
	 */
	public int h;

	/**
	 * 是否处于缓冲中
	 */
	public volatile boolean buffering;

	public int event;

	/**
	 * -1 until a seek type is recorded.
	 */
	public int seekType = -1;

	//sdk 提供的时间戳
	public P2PSdkTime p2pSdkTime;

	/**
	 * 内核中拉到mp4文件的耗时(单位：ms)
	 */
	public long mediaFileLoadTimeMs = -1;
	/**
	 * 第一个关键帧下载的耗时(单位：ms)
	 */
	public long firstIDRLoadtimeMs = -1;
	/**
	 * p2p 从prepared-->ready 的耗时(单位：ms)
	 */
	public long p2pPrepareCostMs;

	/**
	 * Reads the volatile playObj once into a local so that every check uses the same object. The
	 * lookup goes through playObj.urls, not this object's own urls map. Returns an empty string
	 * when there is no current definition, playObj, map or entry.
	 */
	public String getCurrentFtRid() {
		UpperPlayObj obj = playObj;
		if (currentFt != null && obj != null && obj.urls != null) {
			if (obj.urls.get(currentFt) != null) {
				return obj.urls.get(currentFt).rid;
			}
		}
		return "";
	}

	@Override
	public MediaPlayInfo clone() {
		MediaPlayInfo o = null;
		try {
			o = (MediaPlayInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public static class P2PSdkTime {
		//设置的BufferTime
		public int setBufferTime;
		//计算的BufferTime
		public int calBufferTime;
		//当前时间
		public long currentTime;

		//是否发生P2P错误
		public boolean isError;

		@Override
		public String toString() {
			return "P2PSdkTime{" +
					"setBufferTime=" + setBufferTime +
					", calBufferTime=" + calBufferTime +
					", currentTime=" + currentTime +
					", isError=" + isError +
					'}';
		}
	}

	@Override
	public String toString() {
		// Drops everything from "&program.play_xml" onward, so "a?x=1&program.play_xml=abc" prints
		// as "a?x=1"; a URL without that marker prints whole.
		String uri = null;
		if (url != null && url.contains("&program.play_xml=")) {
			uri = url.substring(0, url.indexOf("&program.play_xml"));
		}
		return "[" +
				"MediaPlayInfo" +
				"][url:" + (uri == null ? url : uri) +
				",playid:" + sourceUrl +
				"viewType:" + viewType +
				"mediaType:" + mediaType +
				"seekType:" + seekType +
				",currentPos:" + currentPos +
				",duration:" + duration +
				",starPos:" + (startPos == null ? "" : startPos.getValue()) +
				",stopft:" + currentFt +
				",engIndex:" + engIndex +
				",status:" + status +
				",statusBuff:" + statusBuff +
				",retryCount:" + retryCount +
				",what:" + what +
				",extra:" + extra +
				", sourceType:" + sourceType +
				",endPos" + (endPos == null ? "" : endPos.getValue()) +
				",upperPlayObj:" + (playObj == null ? "--null" : "playObj has get" + playObj.toString() + (playObj.error != null ? playObj.error.toString() : ""));
	}
}
