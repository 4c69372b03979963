/*
 * Builds the property set for one playback report from app, base, EPG, ad, carousel and media
 * sources through chained setters that each return this. setMediaProps derives bitrate, bandwidth
 * type, CDN host, definition, DRM flag, play_xml and the error code from a MediaPlayInfo and holds
 * that object only weakly. needSend starts true and is cleared when identifying values are
 * missing.
 */
package com.ixraren.protocols.databean;

import android.net.Uri;
import android.text.TextUtils;

import com.ixraren.protocols.databean.epg.bean.VideoBean;
import com.ixraren.protocols.iplayer.IPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoProps {

    public static String TAG = "VideoEpgProps";

    //base
    public String vvid;
    public String videoId;

    //app
    public String platform;
    public String channel;
    public String apkName;
    public String appId;

    //account
    public String userType;

    // Epg
    public String collectionId;// 合集id
    public String collectionTitle;
    public String traceId;// 传递链路id
    public String vt;
    public int duration;
    // Type
    public String typeId;
    public String typeName;
    public String videoLog;
    public int videoType; //视频类型

    public String cateId;
    public String sectionId;
    public String channelId;
    public String sectionTitle;

    //Carousel
    public String stationId;
    public String stationName;

    public boolean isDrm;

    public int drmErrorCode;
    public int drmLicense;
    public int drmTransaction;

    public int playType;

    //多码率
    public int currentFt;
    public int engIndex;

    public int bitrate;
    public int bwType;
    public String cdnIP;
    public String errorCode;
    public IPlayer.StopType stopType;
    public int seekType;

    public int mediaType;

    public String playXml;
    public String sdkNm;
    //是否打开日志开关
    public boolean needSend = true;
    //合集标志
    public boolean isCollection = false;

    public VideoBean videoBean;

    /**
     * Does not keep the MediaPlayInfo alive; get() can return null once the object is collected.
     */
    public WeakReference<MediaPlayInfo> mediaPlayInfo;
    /**
     * Not assigned in this class, so it stays null until set from outside; iteration sees a
     * snapshot while other threads add entries.
     */
    public CopyOnWriteArrayList<P2PSdkErrorInfo> p2psdk_err_info;

    public int p2psdk_err;

    /**
     * sputyname is stored as channelId and spname as sectionTitle.
     */
    public VideoProps setAdProps(String cateId, String sectionId, String sputyname, String spname) {
        this.cateId = cateId;
        this.sectionId = sectionId;
        this.channelId = sputyname;
        this.sectionTitle = spname;
        return this;
    }

    /**
     * Keys are case-sensitive, for example "appid" and "appplt". A missing key leaves its field
     * null, except PLAY_TYPE, where a missing or non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    public VideoProps setAppProps(HashMap<String, String> appProps) {
        this.apkName = appProps.get("apkName");
        this.appId = appProps.get("appid");
        this.platform = appProps.get("appplt");
        this.channel = appProps.get("channel");
        this.playType = Integer.parseInt(appProps.get("PLAY_TYPE"));
        this.userType = appProps.get("userType");
        this.sdkNm = appProps.get("sdknm");
        return this;
    }

    public VideoProps setBaseProps(String vvid, String videoId) {
        this.vvid = vvid;
        this.videoId = videoId;
        return this;
    }


    public VideoProps setCarouselProps(String spid, String spName) {
        this.stationId = spid;
        this.stationName = spName;
        return this;
    }

    public VideoProps setCollection(boolean isCollection) {
        this.isCollection = isCollection;
        return this;
    }

    /**
     * defType and defTypeName are stored as typeId and typeName.
     */
    public VideoProps setEpgProps(String collectionId, String collectionTitle,
                                  String defType, String defTypeName, String videoLog, int videoType, int duration, String vt, String traceId) {
        this.collectionId = collectionId;
        this.collectionTitle = collectionTitle;
        this.typeId = defType;
        this.typeName = defTypeName;
        this.videoLog = videoLog;
        this.videoType = videoType;
        this.duration = duration;
        this.traceId = traceId;
        this.vt = vt;
        return this;
    }

    /**
     * A null info returns at once and leaves every field, including needSend, unchanged.
     */
    public VideoProps setMediaProps(MediaPlayInfo info) {
        if (info == null) {
            return this;
        }
        mediaPlayInfo = new WeakReference<>(info);
        if (vvid == null || info.sourceUrl == null) {
            needSend = false;
        }
        this.stopType = info.stopType;
        // The reported value is the enum position, so reordering MediaType's constants changes
        // what is sent.
        this.mediaType = info.mediaType.ordinal();
        // The contains check matches "program.play_xml" without a leading '&', unlike
        // MediaPlayInfo.toString. The value comes back decoded, so "x?a=1&program.play_xml=abc"
        // gives "abc".
        if (info.url != null && info.url.contains("program.play_xml")) {
            this.playXml = Uri.parse(info.url).getQueryParameter("program.play_xml");
        }else {
            this.playXml = "";
        }
        // Uses the info's own urls map, not playObj.urls; when no entry matches, the bitrate,
        // bwType, cdnIP, currentFt and isDrm fields keep their earlier values.
        if (info.currentFt != null && info.urls != null) {
            PlayURL url = info.urls.get(info.currentFt);
            if (url != null) {
                // A null or empty string gives -1 and "2500" gives 2500; a non-numeric string
                // throws NumberFormatException.
                if (TextUtils.isEmpty(url.bitrate)) {
                    this.bitrate = -1;
                } else {
                    this.bitrate = Integer.valueOf(url.bitrate);
                }

                if (TextUtils.isEmpty(url.bwt)) {
                    this.bwType = -1;
                } else {
                    this.bwType = Integer.valueOf(url.bwt);
                }
                this.cdnIP = url.sh;
                this.currentFt = url.ft;
                // Only the exact string "1" marks the stream as DRM; any other value, including
                // null, gives false.
                if (info.urls.get(info.currentFt) != null) {
                    this.isDrm = "1".equals(info.urls.get(info.currentFt).drm) ? true : false;
                } else {
                    this.isDrm = false;
                }
            }
        }
        // Joins what and extra with a bar, so what 1 and extra -38 give "1|-38".
        this.errorCode = info.what + "|" + info.extra;
        this.seekType = info.seekType;
        this.engIndex = info.engIndex;
        return this;
    }


    public VideoProps setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
        return this;
    }

    @Override
    public String toString() {
        return "playType:" + playType
                + ",errorCode:" + errorCode
                + ",needSend:" + needSend
                + ",isCollection:" + isCollection
                + ",platform:" + platform
                + ",channel:" + channel
                + ",apkName:" + apkName
                + ",appId:" + appId
                + ",vvid:" + vvid
                + ",videoId:" + videoId
                + ",sectionId:" + sectionId
                + ",collectionId:" + collectionId
                + ",collectionTitle:" + collectionTitle
                + ",type:" + typeId
                + ",typeName:" + typeName
                + ",userType:" + userType
                + ",currentFt:" + currentFt
                + ",bitrate:" + bitrate
                + ",bwType:" + bwType
                + ",cdnIP:" + cdnIP
                + ",seekType:" + seekType
                + ",vt:" + vt;
    }
}
