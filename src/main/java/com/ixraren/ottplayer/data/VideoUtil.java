/*
 * Static helpers that turn catalogue and carousel data into what the player needs to start a
 * video. The detail-JSON parsers build a ListVideoBean. getQueryResult then picks the child to
 * play and its start time, using the stored watch history for on-demand lists or the current
 * carousel program otherwise. setBuilderInfo and setThirdBuilderInfo copy that choice into a
 * data-source builder's mInfo, and getVideoProps and initLoadingInfo derive reporting fields and
 * loading titles from the same beans. The DataConfig flags sn_carousel_api and epg_carousel_api
 * are tested in that order to choose one of three carousel data shapes. Every watch-history helper
 * passes the shared static appContext to WatchHistroyDataActionImpl.getInstance.
 */
package com.ixraren.ottplayer.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixraren.ottplayer.api.contract.PlayDataImp;
import com.ixraren.ottplayer.entity.transaction.QueryResultBean;
import com.ixraren.ottplayer.epg.data.local.WatchHistroyDataActionImpl;
import com.ixraren.ottplayer.epg.data.remote.RemoteDataReaderListener;
import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.databean.EndPos;
import com.ixraren.protocols.databean.StartPos;
import com.ixraren.protocols.databean.VideoProps;
import com.ixraren.protocols.databean.epg.bean.CarouselProgramListBean;
import com.ixraren.protocols.databean.epg.bean.EpgVideoBean;
import com.ixraren.protocols.databean.epg.bean.EpgVideoBeanUpdate;
import com.ixraren.protocols.databean.epg.bean.ListVideoBean;
import com.ixraren.protocols.databean.epg.bean.LoadingVideoInfo;
import com.ixraren.protocols.databean.epg.bean.OTTCarouselChannelListBean;
import com.ixraren.protocols.databean.epg.bean.SNCarouselProgramListBean;
import com.ixraren.protocols.databean.epg.bean.SimpleVideoBean;
import com.ixraren.protocols.databean.epg.bean.VideoBean;
import com.ixraren.protocols.databean.epg.bean.WatchHistory;
import com.ixraren.protocols.datasource.AbstractDataBuilder;
import com.ixraren.protocols.datasource.impl.EpgDataSourceBuilderImpl;
import com.ixraren.protocols.exception.DataServiceException;
import com.ixraren.protocols.exception.PlayParameterErrorException;
import com.ixraren.protocols.exception.PlayXmlInvalidException;
import com.ixraren.protocols.exception.PlayXmlNullException;
import com.ixraren.protocols.exception.UserPaymentException;
import com.ixraren.protocols.exception.XmlParseException;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.utils.DateUtil;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.SettingPreferenceUtils;
import com.ixraren.protocols.utils.net.ConnectionClassManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 *视频参数转化工具类
 */
public class VideoUtil {
    /**
     * Content categories returned by getVideoType, which maps the string type codes of a
     * ListVideoBean onto these constants; UNKNOWN covers a missing, empty or unmatched code.
     */
    public static enum VideoType {
        FILM,//电影
        CARTOON,//动漫
        DRAMA_SERIES,//电视剧
        SHOW,//综艺
        SPORTS,//体育
        NEWS,//新闻
        EDU,//教育
        CHILD,//少儿
        UNKNOWN;
    }
    /**
     * Shared by every watch-history database helper below, which pass it to
     * WatchHistroyDataActionImpl.getInstance; nothing in this class assigns it, so it has to be
     * set from outside before history is saved, queried, updated or deleted.
     */
    public static Context appContext;

    /**
     * 根据ListVideoBean构建虚拟的EpgVideoBean
     * @param listVideoBean
     * @return
     */
    public static EpgVideoBean buildVirtualEpgVideoBean(ListVideoBean listVideoBean) {
        // Wraps a flat ListVideoBean in the nested EpgVideoBean shape: one VBean carrying the
        // title and the numeric id as a string, and one video list holding a Playlink2Bean per
        // child in list order. listVideoBean and its list must be non-null; an empty list gives an
        // empty playlink list.
        EpgVideoBean epgVideoBean = new EpgVideoBean();
        EpgVideoBean.VBean vBean = new EpgVideoBean.VBean();
        vBean.setTitle(listVideoBean.title);
        vBean.setVid("" + listVideoBean.id);
        EpgVideoBean.VBean.VideoListBean videoListBean = new EpgVideoBean.VBean.VideoListBean();
        // The list flag is set and the single playlink string left empty, so the playlinks are
        // carried only by the list set further down.
        videoListBean.setplaylink2islist(true);
        videoListBean.setPlaylink2("");
        List<EpgVideoBean.VBean.VideoListBean.Playlink2Bean> playlink2List = new ArrayList<>();
        for (int i = 0, size = listVideoBean.list.size(); i < size; i++) {
            EpgVideoBean.VBean.VideoListBean.Playlink2Bean playlink2Bean = new EpgVideoBean.VBean.VideoListBean.Playlink2Bean();
            EpgVideoBean.VBean.VideoListBean.Playlink2Bean.AttributesBean attributesBean = new EpgVideoBean.VBean.VideoListBean.Playlink2Bean.AttributesBean();
            attributesBean.setTitle(listVideoBean.list.get(i).title);
            // Each child's url is cast to String, so a child whose url holds a data-source builder
            // throws ClassCastException here.
            attributesBean.setId((String) listVideoBean.list.get(i).url);
            attributesBean.setImgurl(listVideoBean.list.get(i).coverUrl);
            playlink2Bean.set_attributes(attributesBean);
            playlink2List.add(playlink2Bean);
        }
        videoListBean.setListPlaylink2(playlink2List);
        vBean.setVideo_list(videoListBean);
        epgVideoBean.setV(vBean);
        return epgVideoBean;
    }

    /**
     * 获取轮播节目的初始播放时间
     * @param simpleVideoBean
     * @return
     */
    public static int getCarouseStartPos(SimpleVideoBean simpleVideoBean) {
        // Returns a carousel program's start offset in seconds, either 0 or the time difference
        // reported by DateUtil.getTimeDif divided by 1000 and truncated to int. Which videoType
        // values give 0 depends on the active flag: 4 for the sn API, 1 or 3 for the epg API, and
        // 1 or 2 otherwise. Example: a difference of 90500 gives 90.
        if (DataConfig.sn_carousel_api){
            // 新接口可识别videoType类型,进行correct不同类型直播的起播位置
            if(simpleVideoBean.videoType == 4){
                return  0;
            }else {
                return  (int) (DateUtil.getTimeDif(simpleVideoBean.beginTime, simpleVideoBean.endTime) / 1000);
            }
        }else if (DataConfig.epg_carousel_api){
            if(simpleVideoBean.videoType == 1 || simpleVideoBean.videoType == 3){
                return 0;
            }else{
                return  (int) (DateUtil.getTimeDif(simpleVideoBean.beginTime, simpleVideoBean.endTime)/1000);
            }
        }else {
            // The repeated epg_carousel_api test is always true in this branch, because the branch
            // above already handles the true case.
            if(!DataConfig.epg_carousel_api && (simpleVideoBean.videoType == 1 || simpleVideoBean.videoType == 2)){
                return  0;
            }else {
                return  (int) (DateUtil.getTimeDif(simpleVideoBean.beginTime, simpleVideoBean.endTime)/1000);
            }
        }
    }
    public static int getNetSpeedByte(){
        // Converts the measured download rate from kilobits to kilobytes per second by integer
        // division, so 800 kbit/s gives 100 and 7 kbit/s gives 0; it returns -1 when
        // ConnectionClassManager.getInstance() is null.
        return  ConnectionClassManager.getInstance()!=null?ConnectionClassManager.getInstance().getDownloadKBitsPerSecond()/8:-1;
    }

    /**
     * 从/proc/net/dev读取rmnet、eth、wlan网卡的接收字节数之和，读取失败返回-1
     * @return
     */
    @Deprecated
    public static int getTotalRxBytes() {
        // Sums one counter per interface listed in /proc/net/dev whose line starts with rmnet, eth
        // or wlan. For each such line it adds the first token after the colon that parses as an
        // int, which in that file's layout is the received-bytes column.
        BufferedReader reader;
        try {
            // FileNotFoundException is an IOException, so a missing or unreadable file returns -1
            // before anything is read.
            reader = new BufferedReader(new FileReader("/proc/net/dev"), 500);
        } catch (IOException e) {
            return -1;
        }
        int total = 0;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("rmnet") && !line.startsWith("eth") && !line.startsWith("wlan")) {
                    continue;
                }
                // Splitting on single spaces leaves empty tokens where the columns are padded.
                // Those fail parseInt and are skipped, so "wlan0:   12345 67 0" contributes 12345.
                // A value too large for an int also fails parseInt and is skipped in the same way.
                String[] fields = line.split(":")[1].split(" ");
                //取该网卡第一个数值字段累加
                for (String field : fields) {
                    try {
                        total += Integer.parseInt(field);
                        // Stops after the first numeric token, so each interface adds exactly one
                        // value.
                        break;
                    } catch (Exception e) {
                        //非数字字段跳过
                    }
                }
            }
            reader.close();
            // A read error midway returns -1 rather than a partial total.
            return total;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * 根据videoBean 的信息来构建第三方Builder 的信息
     * @param queryResultBean
     * @param video
     * @param params
     * @return
     */
    public static AbstractDataBuilder setThirdBuilderInfo(QueryResultBean queryResultBean,SimpleVideoBean video,HashMap<String,String> params) {
        // Reuses a builder that is already stored as a video's url instead of building a new one.
        // With no query result, video.url must be an AbstractDataBuilder. With a query result,
        // targetBean.url must be one, and sourceUrl is then also set from its id. Either way the
        // method returns null when the url is not a builder.
        LogUtils.d("PLAYER--", "[VideoUtil][setThirdBuilderInfo()]");
        AbstractDataBuilder builder = null;
        if(queryResultBean == null){
            if(video != null && video.url instanceof  AbstractDataBuilder){
                builder = (AbstractDataBuilder) video.url;
                // PLAY_TYPE must be present and numeric; Integer.parseInt throws
                // NumberFormatException on null or non-numeric text.
                builder.mInfo.viewType =  Integer.parseInt(params.get("PLAY_TYPE"));
                builder.mInfo.videoBean = video;
                builder.mInfo.engIndex = SettingPreferenceUtils.getEngPreference();
            }else {
                return null;
            }
        }else {
            if(queryResultBean.targetBean.url instanceof AbstractDataBuilder){
                builder = (AbstractDataBuilder) queryResultBean.targetBean.url;
                builder.mInfo.sourceUrl = queryResultBean.id;
                builder.mInfo.viewType =  Integer.parseInt(params.get("PLAY_TYPE"));
                builder.mInfo.videoBean = queryResultBean.targetBean;
                builder.mInfo.engIndex = SettingPreferenceUtils.getEngPreference();
                // Only viewType 0 consults the watch history; other view types keep the builder's
                // start position as it was.
                if(builder.mInfo.viewType == 0 ){
                    //根据观看纪录重选起播时间
                    builder.mInfo.seekType =  (queryResultBean.startTime > 0) ? 0 : builder.mInfo.seekType;
                    //点播判断观看记录
                    //如果有观看记录
                    WatchHistory watchHistory =  queryResultBean.watchHistory;
                    // Before this, seekType was set to 0 when the query has a positive start time
                    // and was otherwise left unchanged. With history present but a start time of
                    // 0, the method returns at once and the builder's startPos is left as it was.
                    if(watchHistory != null) {
                        if(queryResultBean.startTime == 0)return  builder;
                        //如果拥有头尾，来判断观看时间和头的大小来决定是否设置watchPos
                        if(builder.mInfo.hasHeadOrTail){
                            // When the video has a head or tail, the history position replaces the
                            // start only if it lies beyond the current start (the head). Example:
                            // a start value of 90 and a history time of 60 keep 90, while a
                            // history time of 300 switches to WATCH_RECORD_START with 300.
                            if (queryResultBean.startTime > builder.mInfo.startPos.getValue() ){
                                builder.mInfo.startPos =  StartPos.WATCH_RECORD_START.setValue(queryResultBean.startTime);
                                LogUtils.d("PLAYER--", "[VideoUtil][setThirdBuilderInfo()]" + "[reset start time,set watchRecord Pos with time" + queryResultBean.startTime + ",to cover head time,watch time>head time]");
                            }
                        }else {
                            // Without head or tail information the history time is always used as
                            // the start.
                            builder.mInfo.startPos =  StartPos.WATCH_RECORD_START.setValue(queryResultBean.startTime);
                            LogUtils.d("PLAYER--", "[VideoUtil][setThirdBuilderInfo()]" + "[reset startpos ,watchRecord Pos with time" + queryResultBean.startTime + ",this video has not head or tail]");
                        }
                    }
                }
            }else {
                return null;
            }
        }
        // The returned object is the same builder that sits in the bean's url, now carrying the
        // fields set above.
        return builder;
    }

    /**
     *
     * @param qurey
     * @param mParameters
     * @param channelId
     * @param definition
     * @param mMediaOrientation
     * @param mEngIndex
     * @param viewPort
     * @return
     * @throws DataServiceException
     * @throws PlayXmlInvalidException
     * @throws PlayXmlNullException
     * @throws UserPaymentException
     * @throws XmlParseException
     */
    public static EpgDataSourceBuilderImpl setBuilderInfo(QueryResultBean qurey, HashMap<String, String> mParameters, String channelId,
                                                          IPlayer.Definition definition, int mMediaOrientation, int mEngIndex, int viewPort)
            throws DataServiceException, PlayXmlInvalidException, PlayXmlNullException, UserPaymentException, XmlParseException {
        // Builds a fresh EPG builder through getEpgBuilder and fills its mInfo from the query
        // result. For view type 0 it then applies the watch-history start, and for view type 1 the
        // carousel start. mParameters is changed in place: isLive and loop2vod are added or
        // removed here. qurey and its targetBean must be non-null, and PLAY_TYPE must be numeric.
        LogUtils.d("PLAYER--", "[VideoUtil][setBuilderInfo()]");
        // isLive is put only for sn-API carousel playback of a videoType 4 program. Any other call
        // removes it, so a value left in a reused parameter map from an earlier call is not passed
        // on.
        if (DataConfig.sn_carousel_api && Integer.parseInt(mParameters.get("PLAY_TYPE")) ==  1 && qurey.targetBean.videoType == 4){
            // 新接口特殊处理，videoType为4时把isLive参数放入Map
            mParameters.put("isLive", "true");
        }else {
            mParameters.remove("isLive");
        }
        // Runs after the isLive step, so the builder request sees the adjusted map; the exceptions
        // declared on this method come from this call.
        EpgDataSourceBuilderImpl builder = getEpgBuilder(mParameters,qurey.id,channelId,definition,mMediaOrientation,viewPort);
        builder.mInfo.sourceUrl = qurey.id;
        builder.mInfo.viewType =  Integer.parseInt(mParameters.get("PLAY_TYPE"));
        builder.mInfo.videoBean = qurey.targetBean;
        builder.mInfo.engIndex = mEngIndex;
        // History applies only to view type 0 when the built media is VOD and endPos is set and is
        // not PROBATION; in every other case the builder keeps the start it came with.
        if(builder.mInfo.viewType == 0 && builder.mInfo.mediaType == MediaType.VOD && builder.mInfo.endPos != null && builder.mInfo.endPos !=  EndPos.PROBATION) {
            //根据观看纪录重选起播时间
            builder.mInfo.seekType =  (qurey.startTime > 0) ? 0 : builder.mInfo.seekType;
            //点播判断观看记录
            //如果有观看记录
            WatchHistory watchHistory =  qurey.watchHistory;
            if(watchHistory != null) {
                // A history entry with a start time of 0 returns here, so the carousel block below
                // is not reached; it could not apply anyway, since viewType is 0.
                if(qurey.startTime == 0)return  builder;
                //如果拥有头尾，来判断观看时间和头的大小来决定是否设置watchPos
                if(builder.mInfo.hasHeadOrTail){
                    if (qurey.startTime > builder.mInfo.startPos.getValue() ){
                        // A loop2vod value of "true" is consumed by this call and stops the
                        // history position from being applied, so playback keeps the head-based
                        // start.
                        if (mParameters.containsKey("loop2vod") && Boolean.valueOf(mParameters.get("loop2vod"))) {
                            mParameters.remove("loop2vod");
                            LogUtils.d("PLAYER--", "[VideoUtil][setBuilderInfo()]" + "[this video is form loop 2 vod ,won't set start pos ]");
                        } else {
                            builder.mInfo.startPos =  StartPos.WATCH_RECORD_START.setValue(qurey.startTime);
                            LogUtils.d("PLAYER--", "[VideoUtil][setBuilderInfo()]" + "[reset start time,set watchRecord Pos with time" + qurey.startTime + ",to cover head time,watch time>head time]");
                        }
                    }
                }else {
                    //如果没有头尾信息，就直接取记录的值
                    builder.mInfo.startPos = StartPos.WATCH_RECORD_START.setValue(qurey.startTime);
                    // Without head or tail the history time has just been applied; the loop2vod
                    // check below can still override it.
                    LogUtils.d("PLAYER--", "[VideoUtil][setBuilderInfo()]" +"[reset startpos ,watchRecord Pos with time" + qurey.startTime + ",this video has not head or tail]");
                    //如果是从轮播跳点播
                    if( mParameters.containsKey("loop2vod") && Boolean.valueOf(mParameters.get("loop2vod"))){
                        // When coming from a carousel with loop2vod "true", the history start just
                        // set is replaced with USER_SPECIFY at 0 and seekType -1, so playback
                        // begins from the start.
                        mParameters.remove("loop2vod");
                        builder.mInfo.startPos = StartPos.USER_SPECIFY.setValue(0);
                        LogUtils.d("PLAYER--",  "[VideoUtil][setBuilderInfo()]" + "[reset startPos,use user specify star pos:" + builder.mInfo.startPos.getValue() + "]");
                        //同时起播方式也设为特殊起播
                        builder.mInfo.seekType = -1;
                    }else {
                        // The key is removed in both branches, so a loop2vod flag affects at most
                        // one call; removing an absent key does nothing.
                        mParameters.remove("loop2vod");
                        LogUtils.d("PLAYER--", "[VideoUtil][setBuilderInfo()]" + "[this video is form loop 2 vod ,won't set start pos ]");
                    }
                }
            }
        }
        // Carousel playback ignores history. Non-live media restart at the offset from
        // getCarouseStartPos, live media keep their start, and every case gets a NULL end point
        // with a value of 0 and seekType 2.
        if(builder.mInfo.viewType == 1){
            //根据时间，计算轮播跳转后这个视频的起播时间，
            if(builder.mInfo.mediaType != MediaType.LIVE){
                //非直播时重设轮播的起播点
                builder.mInfo.startPos = StartPos.LOOP_START.setValue(getCarouseStartPos(qurey.targetBean));
            }
            // 端点设空
            builder.mInfo.endPos = EndPos.NULL.setValue(0);
            builder.mInfo.seekType = 2;

        }
        return builder;
    }

    /**
     * 根据虚拟id的格式生成一个新的播放串匹配PlayService
     * @param vid
     * @param mParameters
     * @return
     */
    public static String generateUrlViaVID(String vid, HashMap<String, String> mParameters) {
        // Builds a play string from the fixed scheme prefix plus the vid, followed by a query
        // string of selected non-empty parameters in fixed order, with values appended unencoded.
        // Example: vid 123, username a, token b gives the prefix, then "123?username=a&token=b".
        StringBuffer url = new StringBuffer("pptv:///vid/");
        url.append(vid);
        StringBuffer param = new StringBuffer();
        if(mParameters.containsKey("username") && !TextUtils.isEmpty(mParameters.get("username"))){
            param.append("username=" + mParameters.get("username") + "&");
        }
        if(mParameters.containsKey("token") && !TextUtils.isEmpty(mParameters.get("token"))){
            param.append("token=" + mParameters.get("token") + "&");
        }
        if(mParameters.containsKey("userType") && !TextUtils.isEmpty(mParameters.get("userType"))){
            param.append("userType=" + mParameters.get("userType") + "&");
        }
        if(mParameters.containsKey("type") && !TextUtils.isEmpty(mParameters.get("type"))){
            param.append("type=" + mParameters.get("type") + "&");
        }
        if(mParameters.containsKey("ppi") && !TextUtils.isEmpty(mParameters.get("ppi"))){
            param.append("ppi=" + mParameters.get("ppi") + "&");
        }
        if(mParameters.containsKey("userLevel") && !TextUtils.isEmpty(mParameters.get("userLevel"))){
            param.append("userLevel=" + mParameters.get("userLevel") + "&");
        }
        if(mParameters.containsKey("appplt") && !TextUtils.isEmpty(mParameters.get("appplt"))){
            param.append("appplt=" + mParameters.get("appplt") + "&");
        }
        if(mParameters.containsKey("appvername") && !TextUtils.isEmpty(mParameters.get("appvername"))){
            // The appvername entry is written out under the key appver.
            param.append("appver=" + mParameters.get("appvername") + "&");
        }
        if(mParameters.containsKey("appid") && !TextUtils.isEmpty(mParameters.get("appid"))){
            param.append("appid=" + mParameters.get("appid") + "&");
        }
        if(mParameters.containsKey("b2b_cid") && !TextUtils.isEmpty(mParameters.get("b2b_cid"))){
            param.append("b2b_cid=" + mParameters.get("b2b_cid") + "&");
        }
        // Every appended pair ends with "&", so exactly one trailing separator is removed.
        if (param.length() > 0 && param.toString().endsWith("&")) {
            param.deleteCharAt(param.lastIndexOf("&"));
        }
        // With no non-empty parameters the result is just the prefix and vid, with no "?".
        if(param.length() > 0){
            url.append("?");
            url.append(param.toString());
        }
        return url.toString();
    }

    /**
     * 根据videoBean数据生成播放参数数据
     * @param videoBean
     * @param childBean
     * @param mPlayType
     * @param mChannelId
     * @param builder
     * @return
     */
    public static VideoProps getVideoProps(VideoBean videoBean, SimpleVideoBean childBean, int mPlayType, String mChannelId, EpgDataSourceBuilderImpl builder) {
        // Fills the reporting VideoProps in three groups by play type: on-demand list (0),
        // carousel (1) or type 2. Each group takes titles, category and ids from the matching
        // bean, and the builder supplies the source url and playObj fields. A missing required
        // bean raises PlayParameterErrorException, which must be unchecked because it is not
        // declared. builder, its mInfo and its playObj must be non-null.
        LogUtils.d("PLAYER--", "[VideoUtil][getVideoProps()]");
        if(videoBean == null){throw new PlayParameterErrorException("videobean data is invalid");}
        int vt = -1;
        String pid = "";
        String stitle = "";
        String sid = "";
        String ctitle = "";
        String category = "";
        boolean isColection = false;
        String third_id = "";
        if (mPlayType == 0) {
            ListVideoBean listVideoBean =  videoBean.getListVideoBean();
            if(listVideoBean == null){throw new PlayParameterErrorException("getListVideoBean data is invalid");}
            // The list's vt is read only for the collection-title test below; the reported vt for
            // play type 0 is always overwritten with 3.
            vt = listVideoBean.vt;
            // For a vt 22 collection the reported title comes from the child whose url equals the
            // given child's trimmed url; the last match wins, and no match leaves an empty title.
            // childBean.url is cast to String.
            if (listVideoBean.vt == 22 && isCollection(listVideoBean) && childBean != null) {
                String title = "";
                for (SimpleVideoBean b : listVideoBean.list) {
                    if (b == null || b.url == null || childBean.url == null) continue;
                    if (b.url.equals(((String) childBean.url).trim())) {
                        title = b.title;
                    }
                }
                stitle = title;
            } else {
                stitle = listVideoBean.title;
            }
            pid = listVideoBean.typename;
            category = videoBean.getListVideoBean().type;
            isColection = isCollection(videoBean.getListVideoBean());
            third_id = builder.mInfo.sourceUrl;
            vt = 3;
        } else if (mPlayType == 1) {
            // Same flag order as elsewhere: sn API, then epg API, then the OTT channel list. Each
            // takes category, title, channel title and channel id from the current channel's
            // current program, and third_id from element 4 of that program's extra array.
            if(DataConfig.sn_carousel_api){
                if (videoBean.getSnCarouselProgramListBean() == null) {
                    throw new PlayParameterErrorException("getSnCarouselProgramListBean data is invalid");
                }
                vt = 5;
                category = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getCurrentProgram().videoType + "";
                stitle = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getCurrentProgram().title;
                ctitle = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getTitle();
                sid = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getId() + "";
                third_id = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getCurrentProgram().extra[4];
            }else if (DataConfig.epg_carousel_api) {
                if (videoBean.getCarsouProgramListBean() == null) {
                    throw new PlayParameterErrorException("getCarsouelProgramListBean data is invalid");
                }
                vt = 5;
                category = videoBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().videoType + "";
                stitle = videoBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().title;
                ctitle = videoBean.getCarsouProgramListBean().getCurrentChannel().getTitle();
                sid = videoBean.getCarsouProgramListBean().getCurrentChannel().getStation_id() + "";
                third_id = videoBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().extra[4];
            } else {
                if (videoBean.getOTTCarsouChannelListBean() == null) {
                    throw new PlayParameterErrorException("getOTTCarsouChannelListBean data is invalid");
                }
                vt = 5;
                category = videoBean.getOTTCarsouChannelListBean().getData().getCurrentCategory().getCurrentChannel().getCurrentProgram().videoType + "";
                stitle = videoBean.getOTTCarsouChannelListBean().getData().getCurrentCategory().getCurrentChannel().getCurrentProgram().title;
                ctitle = videoBean.getOTTCarsouChannelListBean().getData().getCurrentCategory().getCurrentChannel().getChannel_title();
                sid = videoBean.getOTTCarsouChannelListBean().getData().getCurrentCategory().getCurrentChannel().getChannel_id() + "";
                third_id = videoBean.getOTTCarsouChannelListBean().getData().getCurrentCategory().getCurrentChannel().getCurrentProgram().extra[4];
            }

        } else if (mPlayType == 2) {
            // Type 2 reports vt 4 and the builder's source url; category and title stay empty
            // unless a list bean is present.
            vt = 4;
            third_id = builder.mInfo.sourceUrl;
            stitle = "";
            category = "";
            if (videoBean.getListVideoBean() != null) {
                category = videoBean.getListVideoBean().type;
                stitle = videoBean.getListVideoBean().title;
            }
        }
        VideoProps props = new VideoProps();
        // Play types other than 0, 1 and 2 reach here with the defaults: vt -1, empty strings and
        // collection false.
        props.setBaseProps(mChannelId, builder.mInfo.sourceUrl).setCarouselProps(sid, ctitle)
                .setAdProps(builder.mInfo.playObj.clid, builder.mInfo.playObj.sectionId, "", builder.mInfo.playObj.sectionTitle)
                .setEpgProps(builder.mInfo.playObj.collectionId,
                        builder.mInfo.playObj.collectionTitle, category, stitle, pid, vt, builder.mInfo.playObj.duration, builder.mInfo.playObj.videoType, third_id)
                .setCollection(isColection);
        return props;

    }

    /**
     * 根据videobean生成视频的内容类型
     * @param listVideoBean
     * @return
     */
    public static VideoType getVideoType(ListVideoBean listVideoBean) {
        // Maps the string type code to a category by exact comparison; "2" is DRAMA_SERIES and "3"
        // is CARTOON, which is not the order the enum declares them in. A null bean, an empty type
        // or any unlisted code gives UNKNOWN.
        if (listVideoBean == null || TextUtils.isEmpty(listVideoBean.type)) return VideoType.UNKNOWN;
        if (listVideoBean.type.equals("1")) {
            return VideoType.FILM;
        } else if (listVideoBean.type.equals("2")) {
            return VideoType.DRAMA_SERIES;
        } else if (listVideoBean.type.equals("3")) {
            return VideoType.CARTOON;
        } else if (listVideoBean.type.equals("4")) {
            return VideoType.SHOW;
        } else if (listVideoBean.type.equals("5")) {
            return VideoType.SPORTS;
        }  else if (listVideoBean.type.equals("6")) {
            return VideoType.NEWS;
        }else if (listVideoBean.type.equals("75346")) {
            return VideoType.EDU;
        }else if (listVideoBean.type.equals("210784")) {
            return VideoType.CHILD;
        }else{
            return  VideoType.UNKNOWN;
        }
    }

    public static SimpleVideoBean getChildBeanViaId(String id, ListVideoBean listVideoBean) {
        // Finds a child of the list in one of two ways. An id starting with "epgid_" is matched
        // against each child's mirrorId; any other id, null or empty included, is matched against
        // the child's url, or the builder's sourceUrl when the url holds one. The first match is
        // returned, and null when nothing matches.
        LogUtils.d("PLAYER--",  "[VideoUtil][getChildBeanViaId]"+"[cid:"+ (id==null?"null":id) +",videoBean:"+ (listVideoBean != null?listVideoBean.toString():"null") + "]" );
        if(listVideoBean == null || listVideoBean.list == null)return  null;
        int size = listVideoBean.list.size();
        if(TextUtils.isEmpty(id) || !id.startsWith("epgid_")){
            for(int i = 0; i < size; i++){
                //如果构造itemData出来的已经封装了第三方数据源Builder 的ItemData,就需要在里面取出
                String cid= null;
                // Children built around a third-party data-source builder keep their id in
                // mInfo.sourceUrl rather than in url itself.
                if(listVideoBean.list.get(i).url instanceof AbstractDataBuilder){
                    cid = ((AbstractDataBuilder)listVideoBean.list.get(i).url).mInfo.sourceUrl;
                }else {
                    cid = (String) listVideoBean.list.get(i).url;
                }

                if( cid.equals(id)){
                    return listVideoBean.list.get(i);
                }
            }
        }else {
            // Strips the six-character "epgid_" prefix, so "epgid_42" is compared against mirrorId
            // "42".
            String mirrorId = id.substring(6);
            for(int i = 0; i < size; i++){
                if( listVideoBean.list.get(i).mirrorId.equals(mirrorId)){
                    return listVideoBean.list.get(i);
                }
            }
            return null;
        }
        LogUtils.d("PLAYER--",  "[VideoUtil][getChildBeanViaId]" + "[return null]");
        return null;
    }

    /**
     * 查询EPG视频数据并封装成播放数据
     * @param mParameters
     * @param vid
     * @param channelId
     * @param mDefinition
     * @param mMediaOrientation
     * @param viewPort
     * @return
     */
    public static EpgDataSourceBuilderImpl getEpgBuilder(HashMap<String, String> mParameters, String vid, String channelId, IPlayer.Definition mDefinition, int mMediaOrientation, int viewPort)
            throws DataServiceException, PlayXmlInvalidException, PlayXmlNullException, UserPaymentException, XmlParseException {
        LogUtils.d("PLAYER--",  "[VideoUtil][getEpgBuilder()]");
        // A new PlayDataImp is created on each call, and its arguments are passed in a different
        // order: channelId before vid.
        PlayDataImp playData_ = new PlayDataImp();
        return playData_.getPlayBuilder(mParameters, channelId, vid, mDefinition, mMediaOrientation, viewPort);
    }

    public static void saveWatchHistroyDB(WatchHistory watchHistory) {
        // Does nothing when no history store instance is returned for appContext.
        WatchHistroyDataActionImpl instance = WatchHistroyDataActionImpl.getInstance(appContext);
        if(instance == null) return;
        instance.saveHistory(watchHistory);
    }

    public static void deleteWatchTimeHistroyDB(String vid) {
        // Same guard as saving: a null store instance turns the delete into a no-op.
        WatchHistroyDataActionImpl instance = WatchHistroyDataActionImpl.getInstance(appContext);
        if(instance == null)return;
        instance.deleteHistory(vid);
    }

    /**
     * 根据videoBean数据生成查询结果
     * @param videoBean
     * @param mPlayType
     * @param video
     * @return
     */
    public static QueryResultBean getQueryResult(VideoBean videoBean, int mPlayType, SimpleVideoBean video) {
        // Chooses what to play by play type. Type 0 uses the watch history through
        // getVodWatchTimeAndId. Type 1 uses the given video as is, or the current program of the
        // channel when none is given. Type 2 uses the list's first child. Any other type returns
        // null. The id is built with string concatenation, so a null url becomes "null".
        if (mPlayType == 0) {
            return getVodWatchTimeAndId(videoBean.getListVideoBean(), video);
        } else if (mPlayType == 1) {
            if (video != null) {
                QueryResultBean queryResultBean = new QueryResultBean();
                // The carousel video passed in is used as given: startTime keeps its default and
                // no watch history is attached.
                queryResultBean.targetBean = video;
                queryResultBean.id = queryResultBean.targetBean.url + "";
                return queryResultBean;
            } else {
                if(DataConfig.sn_carousel_api){
                    // 新接口的API
                    return getLoopWatchTimeAndId(videoBean.getSnCarouselProgramListBean());
                }else {
                    if (DataConfig.epg_carousel_api) {
                        return getLoopWatchTimeAndId(videoBean.getCarsouProgramListBean());
                    } else {
                        return getLoopWatchTimeAndId(videoBean.getOTTCarsouChannelListBean());
                    }
                }
            }
        } else if (mPlayType == 2) {
            QueryResultBean queryResultBean = new QueryResultBean();
            // The list must have at least one child; an empty list throws
            // IndexOutOfBoundsException.
            queryResultBean.targetBean = videoBean.getListVideoBean().list.get(0);
            queryResultBean.id = queryResultBean.targetBean.url + "";
            return queryResultBean;
        }
        return null;
    }

    public static QueryResultBean getQueryResultBean(SimpleVideoBean snCarouselItemBean) {
        // Wraps a carousel item as a query result whose start time is the item's carousel offset
        // from getCarouseStartPos.
        QueryResultBean queryResultBean = new QueryResultBean();
        queryResultBean.targetBean = snCarouselItemBean;
        queryResultBean.id = queryResultBean.targetBean.url + "";
        queryResultBean.startTime = getCarouseStartPos(queryResultBean.targetBean);
        return queryResultBean;
    }

    public static void parseOttDetailXml(String jxdata, RemoteDataReaderListener boxCallback, String id) {
        // Validates a detail response with org.json, then parses it with Gson and converts it.
        // Results go to the callback: queryFailed with 135 for unplayable or unusable data, 103
        // for unreadable JSON, otherwise querySucceed with the list bean and the raw text. A null
        // callback drops the outcome. Only JSONException is caught, so Gson or conversion errors
        // propagate.
        EpgVideoBeanUpdate videoBean = null;
        Type type;
        try {
            JSONObject  oj = new JSONObject(jxdata);
            // Checks for a key literally named "false", not for a false value; when present, the
            // response's msg is passed on as the failure reason.
            if(oj.has("false")) {
                //不可播放的内容需要把原因告诉播放器
                if (boxCallback != null) {
                    boxCallback.queryFailed(135, oj.optString("msg"), id);
                }
                return;
            }
            //校验必要字段，缺失时抛出JSONException
            oj.getBoolean("success");
            // getBoolean, get and toString are called only for their side effect: a missing key,
            // or a success value that cannot be read as a boolean, throws JSONException and ends
            // in the 103 failure.
            oj.get("code").toString();
            oj.get("msg").toString();
        }catch(JSONException e) {
            if (boxCallback != null) {
                boxCallback.queryFailed(103, "创建JSON对象出错", id);
            }
            e.printStackTrace();
            return;
        }
            type = new TypeToken<EpgVideoBeanUpdate>(){}.getType();
            // The text is parsed a second time, now into the typed bean that the conversion below
            // reads.
            videoBean = new Gson().fromJson(jxdata, type);
            LogUtils.i("VideoUtil", "[VideoUtil][parseOttDetailXml]data resolve success:" + videoBean);
            // Passing the parsed bean lets the overload skip its own Gson parse; it returns null
            // when the data section is absent.
            ListVideoBean listVideoBean = VideoUtil.parseOttDetailXml(jxdata,videoBean);
            if (listVideoBean == null) {
                if (boxCallback != null) {
                    boxCallback.queryFailed(135, "服务器返回数据非法", id);
                }
                return;
            }
            LogUtils.i("VideoUtil", "[VideoUtil][parseOttDetailXml]callback success:" + videoBean);
            if (boxCallback != null)
                boxCallback.querySucceed(listVideoBean, jxdata);

    }

    public static boolean isVodChildBeanValid(SimpleVideoBean lastPlayBean, ListVideoBean listVideoBean) {
        //判断传入的子对象是否属于此合集
        if (lastPlayBean != null) {
            // Membership uses List.contains, which compares with equals. listVideoBean must be
            // non-null when lastPlayBean is non-null.
            return listVideoBean.list.contains(lastPlayBean);
        }
        // A null child counts as not belonging, which makes getVodWatchTimeAndId fall back to the
        // history entry or to the first child.
        return false;
    }

    public static QueryResultBean getVodWatchTimeAndId(ListVideoBean videoBean, SimpleVideoBean lastPlayBean) {
        // Picks the child, id and start time for on-demand playback. The history is looked up by
        // the list's id. For a collection the caller's child is used if it belongs to the list;
        // otherwise the history is kept only if it points into the list. A single video always
        // uses its first child. The result's id is the child's url, or the builder's sourceUrl
        // when the url holds one.
        QueryResultBean queryResultBean = new QueryResultBean();
        // videoBean must be non-null; its numeric id is turned into the history key as a string.
        WatchHistory watchHistory = queryWatchHistoryFromDB(videoBean.id + "");
        queryResultBean.watchHistory = watchHistory;
        if (isCollection(videoBean)) {//如果点播是合集
            LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video is collection]");
            LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video is collection]");
            if (isVodChildBeanValid(lastPlayBean, videoBean)) {
                queryResultBean.targetBean = lastPlayBean;
            }  else if (watchHistory != null) {
                //只保留属于此合集的观看记录
                queryResultBean.watchHistory = null;
                // Keeps the history only if its sub id equals some child's url; a url holding a
                // builder never equals a String here, so such children do not match.
                for (SimpleVideoBean b : videoBean.list) {
                    if (TextUtils.isEmpty(watchHistory.getSubId())) continue;
                    if (watchHistory.getSubId().equals(b.url)) {
                        queryResultBean.watchHistory = watchHistory;
                        break;
                    }
                }
                // Resyncs the local variable, so the decision below treats a history entry for
                // another set's episode as no history.
                watchHistory = queryResultBean.watchHistory;
            }
        } else {
            LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video is single ep,play with index 0 of the list]");
            LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video is single ep,play with index 0 of the list]");
            // A single video always plays the first child; an empty list throws
            // IndexOutOfBoundsException.
            queryResultBean.targetBean = videoBean.list.get(0);
        }
        //再次判断是否已经拿到查询的记录历史
        LogUtils.d("DB--", watchHistory == null ?
                "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>onHistoryLoadedNull" : "onHistoryLoaded success with result watch time:"
                + watchHistory.getWatchTime()+"]");
        LogUtils.d("PLAYER--",  watchHistory != null ?
                "onHistoryLoaded success with result watch time:"
                + watchHistory.getWatchTime()+"]" : "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>onHistoryLoadedNull"  );

        //如果有观看记录
        if (watchHistory != null) {
            LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video has watch record]");
            LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video has watch record]");
            //此视频有合集类型
            if (isCollection(videoBean)) {//如果合集
                //如果已确定要播放的子对象，以该子对象为准
                if (queryResultBean.targetBean != null) {
                    String cid = queryResultBean.targetBean.url instanceof AbstractDataBuilder?((AbstractDataBuilder)queryResultBean.targetBean.url).mInfo.sourceUrl:(String) queryResultBean.targetBean.url;
                    // The chosen child matches the history: resume from the saved time unless it
                    // is marked completed or the saved time has reached the total. Example: 600 of
                    // 1200 resumes at 600, 1200 of 1200 starts at 0. A different child starts at
                    // 0.
                    if (watchHistory.getSubId().equals(cid)) {
                        queryResultBean.id = watchHistory.getSubId() + "";
                        if(watchHistory.isWatchCompleted() || watchHistory.getWatchTime() >= watchHistory.getTotalTime()){
                            queryResultBean.startTime = 0;
                        }else {
                            queryResultBean.startTime = watchHistory.getWatchTime();
                        }
                        LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this collectionVideo is the same as the video in the history last play ]");
                    } else {
                        LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this collectionVideo is not  the same as the video in the history last play,the specify id is, " + cid + "]");
                        queryResultBean.id =cid ;
                        queryResultBean.startTime = 0;
                    }
                } else {
                    //如果历史最后观看对象是最后一集,则重新播放第一集
                    String lastCid = videoBean.list.get(videoBean.list.size() - 1).url instanceof AbstractDataBuilder?((AbstractDataBuilder)videoBean.list.get(videoBean.list.size() - 1).url).mInfo.sourceUrl:(String)videoBean.list.get(videoBean.list.size() - 1).url;
                    // With no chosen child, a completed history entry on the last child restarts
                    // the collection from the first child at 0, unless vsValue is 4. Example: ten
                    // children with the tenth completed gives child one at 0. Otherwise the
                    // history child is resumed at the saved time, and targetBean is null if that
                    // id is not found.
                    if (lastCid.equals(watchHistory.getSubId()) && watchHistory.isWatchCompleted() && videoBean.vsValue != 4) {
                        queryResultBean.targetBean = videoBean.list.get(0);
                        queryResultBean.id = queryResultBean.targetBean.url instanceof AbstractDataBuilder?((AbstractDataBuilder)queryResultBean.targetBean.url).mInfo.sourceUrl:(String)queryResultBean.targetBean.url;
                        queryResultBean.startTime = 0;
                    }  else {
                        queryResultBean.id = watchHistory.getSubId() + "";
                        queryResultBean.targetBean = getChildBeanViaId(queryResultBean.id, videoBean);
                        queryResultBean.startTime = watchHistory.getWatchTime();
                    }
                    LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>but this collectionVideo is null to play last watch history vid" + queryResultBean.id + "]");
                    LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[lastCid == watchHistory.getSubId()]" + (lastCid == watchHistory.getSubId()) + "[watchHistory.isWatchCompleted()]" + watchHistory.isWatchCompleted());
                }
            } else {//如果单话
                LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video is not collection,and histroy is not null]");
                // For a single video the history counts only when its sub id equals the list's
                // last child, which with one child is the first child; it resumes unless
                // completed, and otherwise that child starts at 0.
                String id = watchHistory.getSubId();
                String listVideoBeanId = videoBean.list.get(videoBean.list.size() - 1).url instanceof AbstractDataBuilder?((AbstractDataBuilder)videoBean.list.get(videoBean.list.size() - 1).url).mInfo.sourceUrl:(String)videoBean.list.get(videoBean.list.size() - 1).url;
                if (id.equals(String.valueOf(listVideoBeanId))) {
                    LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video is not collection,and histroy is not null][subId equals listVideoBeanId]");
                    queryResultBean.id = watchHistory.getSubId() + "";
                    queryResultBean.startTime = watchHistory.isWatchCompleted() ? 0 : watchHistory.getWatchTime();
                } else {
                    LogUtils.i("DB--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>this video is not collection,and histroy is not null][use listVideoBeanId reset resultId]");
                    queryResultBean.id = listVideoBeanId;
                    queryResultBean.startTime = 0;
                }
            }
        } else {
            // With no usable history the start is 0. A collection plays the chosen child, or the
            // first child when none was chosen; a single video plays the first child set above.
            queryResultBean.startTime = 0;
            LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>his is null]");
            if (isCollection(videoBean)) {
                LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>collection bean  with no his]");
                if (queryResultBean.targetBean == null) {
                   LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>collectotn bean is null] ");
                    queryResultBean.targetBean = videoBean.list.get(0);
                    queryResultBean.id = queryResultBean.targetBean.url instanceof AbstractDataBuilder?((AbstractDataBuilder)queryResultBean.targetBean.url).mInfo.sourceUrl:(String)queryResultBean.targetBean.url;
                } else {
                    LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>collectotn bean is  not null ]");
                    queryResultBean.id =queryResultBean.targetBean.url instanceof AbstractDataBuilder?((AbstractDataBuilder)queryResultBean.targetBean.url).mInfo.sourceUrl:(String)queryResultBean.targetBean.url;
                }
            } else {//如果单话则传List的第一个对象
                LogUtils.i("PLAYER--", "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>single video]");
                queryResultBean.id = queryResultBean.targetBean.url instanceof AbstractDataBuilder?((AbstractDataBuilder)queryResultBean.targetBean.url).mInfo.sourceUrl:(String)queryResultBean.targetBean.url;
            }
        }
        LogUtils.i("PLAYER--",  "[VideoUtil][getVodWatchTimeAndId]" + "[log>>>the real play url is " + queryResultBean.id + ",startPos:" + queryResultBean.startTime + "]" );
        return queryResultBean;
    }

    public static QueryResultBean getLoopWatchTimeAndId(SNCarouselProgramListBean carsouProgramListBean) {
        // The current channel id is stored in preferences before the program is read.
        // resetCurrPlayPos is called before getCurrentProgram, so the program used is the one
        // selected after the reset; the start offset comes from getCarouseStartPos.
        SettingPreferenceUtils.saveOttepgChannelId(""+carsouProgramListBean.getCurrentCategory().getCurrentChannel().getId());
        SNCarouselProgramListBean.CataLinkCarouselsBean.CarouselsBean carouselsBean = carsouProgramListBean.getCurrentCategory().getCurrentChannel();
        QueryResultBean queryResultBean = new QueryResultBean();
        //初始化轮播数据
        carouselsBean.resetCurrPlayPos();
        queryResultBean.targetBean = carouselsBean.getCurrentProgram();
        queryResultBean.id =  "" + queryResultBean.targetBean.url;
        queryResultBean.startTime =  getCarouseStartPos(queryResultBean.targetBean);
        return queryResultBean;
    }

    /**
     * 获取轮播的开始观看的id，起播位置
     * @param carsouProgramListBean
     * @return
     */
    public static QueryResultBean getLoopWatchTimeAndId(CarouselProgramListBean carsouProgramListBean) {
        // This variant stores the station id through saveChannelId rather than the ottepg
        // preference used by the other two overloads.
        CarouselProgramListBean.DataBean carouselsBean = carsouProgramListBean.getCurrentChannel();
        SettingPreferenceUtils.saveChannelId(""+carouselsBean.getStation_id());
        QueryResultBean queryResultBean = new QueryResultBean();
        //初始化轮播频道当前播放节目
        carouselsBean.resetCurrPlayPos();
        queryResultBean.targetBean = carouselsBean.getCurrentProgram();
        queryResultBean.id =  "" + queryResultBean.targetBean.url;
        //初始化起始点位置
        queryResultBean.startTime =  carouselsBean.getCurrentProgram().videoType == 3 ?  0 : getCarouseStartPos(queryResultBean.targetBean);
        return queryResultBean;
    }

    public static QueryResultBean getLoopWatchTimeAndId(OTTCarouselChannelListBean ottepgCarouselChannelListBean) {
        // Stores both the channel id and the category id, resets the play position on the
        // channel's program data, and then wraps the current program through getQueryResultBean.
        SettingPreferenceUtils.saveOttepgChannelId(""+ottepgCarouselChannelListBean.getData().getCurrentCategory().getCurrentChannel().getChannel_id());
        SettingPreferenceUtils.saveOttepgCategoryId(""+ottepgCarouselChannelListBean.getData().getCurrentCategory().getCategory_id());
        OTTCarouselChannelListBean.DataBean.CategoryBean.ListBean currentChannel = ottepgCarouselChannelListBean.getData().getCurrentCategory().getCurrentChannel();
        //初始化轮播数据
        currentChannel.getCarsoulProgramListBean().getData().resetCurrPlayPos();
        return getQueryResultBean(currentChannel.getCurrentProgram());
    }

    public static SimpleVideoBean queryChildVideoViaChildId(String cid, ListVideoBean videoBean) {
        // Unlike getChildBeanViaId, this matches only by String url, with no builder unwrapping
        // and no "epgid_" form; cid must be non-null whenever the list has entries, and the first
        // match wins.
        if (videoBean == null || videoBean.list == null) return null;
        //已经拿到该合集视频的所有子对象的集合
        for (int i = 0; i < videoBean.list.size(); i++) {
            if (cid.equals(videoBean.list.get(i).url)) {
                return videoBean.list.get(i);
            }
        }
        return null;
    }

    public static WatchHistory queryWatchHistoryFromDB(String vid) {
        WatchHistroyDataActionImpl instance = WatchHistroyDataActionImpl.getInstance(appContext);
        // Returns null both when no store instance is available and when the store has no entry
        // for the id.
        if(instance == null) return null;
        return instance.queryHistory(vid);
    }

    public static boolean isCollection(ListVideoBean videoBean) {
        // A list counts as a collection only with more than one child; null, empty or single-child
        // lists are not collections.
        return videoBean != null && videoBean.list != null && videoBean.list.size() > 1 ? true : false;
    }

    public static WatchHistory buildWatchHistroy(ListVideoBean setBean, String sunId, int wtime, int duration) {
        // Builds the history record to be stored, with the set id as the key, the given sub id,
        // watch time and duration, and the current time as both time strings. The last constructor
        // argument is currentCount < totalCount for a collection (8 of 20 gives true) and always
        // false for a single video.
        if(setBean == null){
            return null;
        }
        WatchHistory wh;
        if (isCollection(setBean)) {//如果是合集
           LogUtils.i("DB--","build collect save watch record");
            String time = DateUtil.getString(new Date());
            wh = new WatchHistory(String.valueOf(setBean.id),
                    sunId, setBean.title,
                    setBean.description,
                    wtime,
                    duration,
                    time, time, setBean.currentCount < setBean.totalCount);
        } else {
            LogUtils.i("DB--","build video save watch record");
            String time = DateUtil.getString(new Date());
            wh = new WatchHistory(String.valueOf(setBean.id),
                    sunId,
                    setBean.title, setBean.description,
                    wtime,
                    duration,
                    time, time, false);
        }
        LogUtils.i("DB--","build video save watch record success,going to insert to db");
        return wh;
    }
    public static boolean updateWatchTimeHistroyDB(WatchHistory watchHistory) {
        // Returns false without touching the store for a null record or a missing store instance;
        // otherwise it returns the store's update result.
        if(watchHistory == null) {
            LogUtils.i("DB--","watch 1 with his!"+(watchHistory == null ? "null" : "not null"));
            return false;
        }
        LogUtils.i("DB--","---update watchTimeHistory id="+watchHistory.getEpgId()+ "-------subvid="+watchHistory.getSubId()+"---currenttime:"+watchHistory.getWatchTime());
        WatchHistroyDataActionImpl instance = WatchHistroyDataActionImpl.getInstance(appContext);
        if(instance == null) return false;
        return instance.updateHistory(watchHistory);
    }

    public static ListVideoBean parseOttDetailXml(String xdata, EpgVideoBeanUpdate jdata) {
        // Converts the detail response into a ListVideoBean, parsing xdata only when no pre-parsed
        // bean is given. It returns null when there is no data section. Numeric fields go through
        // Integer.valueOf, which throws NumberFormatException on non-digit text and on the null
        // that getVt could return.
        EpgVideoBeanUpdate jsonResult;
        // "[0-9]*" also matches an empty string, which is why the vs_title check below tests for
        // emptiness first.
        Pattern pattern = Pattern.compile("[0-9]*");
        if(jdata == null) {
            Type type = new TypeToken<EpgVideoBeanUpdate>() {
            }.getType();
            jsonResult = new Gson().fromJson(xdata, type);
        }else {
            jsonResult = jdata;
        }
        ListVideoBean videoBean = null;
        if (jsonResult != null && jsonResult.getData() != null) {
            LogUtils.i("VideoUtil", "[VideoUtil][parseOttDetailXml]data resolve success:" + jsonResult);
            videoBean = new ListVideoBean();
            if(jsonResult.getData() != null && !TextUtils.isEmpty(jsonResult.getData().getThird_id()))
                videoBean.id = Integer.valueOf(jsonResult.getData().getThird_id());
            videoBean.title = jsonResult.getData().getTitle();
            // Source vt codes are remapped: 2 becomes 21, 0 becomes 3 and 3 becomes 22; any other
            // code leaves the bean's default vt.
            int vt = Integer.valueOf(jsonResult.getData().getVt());
            if(vt == 2)
                videoBean.vt = 21;
            if(vt == 0)
                videoBean.vt = 3;
            if(vt == 3)
                videoBean.vt = 22;
            videoBean.type = jsonResult.getData().getProgram_type();
            videoBean.typename = jsonResult.getData().getTags();
            videoBean.setctionid = jsonResult.getData().sectionId;
            videoBean.description = jsonResult.getData().getContent();
                if(!TextUtils.isEmpty(jsonResult.getData().getEpisode_number()))
                    videoBean.totalCount = Integer.valueOf(jsonResult.getData().getEpisode_number());

                if(jsonResult.getData().getVs_value() != null)
                    videoBean.vsValue =  Integer.valueOf(jsonResult.getData().getVs_value());
                // currentCount is set only when vs_title is all digits, so a title such as "Final"
                // leaves it at its default.
                if(!TextUtils.isEmpty(jsonResult.getData().getVs_title()) && pattern.matcher(jsonResult.getData().getVs_title()).matches()){
                    videoBean.currentCount = Integer.valueOf(jsonResult.getData().getVs_title());
                }
            videoBean.list = new ArrayList<>();
            // Each series entry becomes a child, with its third_id as the url and its id as
            // mirrorId, which getChildBeanViaId matches after the "epgid_" prefix. The ep_title
            // becomes the child title only when it is one to six digits and vt is not 3; "12"
            // stays "12", anything else falls back to the entry title.
            if (jsonResult.getData().getList_series().size() > 0 ) {
                for (int i = 0, size = jsonResult.getData().getList_series().size(); i < size; i++) {
                    SimpleVideoBean childItemBean = new SimpleVideoBean();
                    EpgVideoBeanUpdate.DataBean.SeriesBean seriesBean =   jsonResult.getData().getList_series().get(i);
                    childItemBean.url =   seriesBean.getThird_id();
                    childItemBean.mirrorId =   seriesBean.getId();
                    String title = seriesBean.getEp_title();
                    if(!TextUtils.isEmpty(title) && title.matches("^\\d{1,6}$") && vt != 3){
                        childItemBean.title = seriesBean.getEp_title();
                    }else {
                        childItemBean.title = seriesBean.getTitle();
                    }
                    childItemBean.coverUrl = seriesBean.getImg_v_url();
                    childItemBean.createTime = seriesBean.getDate();
                    childItemBean.date = seriesBean.getEp_title();
                    childItemBean.img_payment_cornermark_url = seriesBean.getImg_payment_cornermark_url();
                    videoBean.list.add(childItemBean);
                }
            }else {
                // With no series entries the detail itself becomes the single child, so the list
                // always holds at least one entry and such a bean is not a collection.
                // getList_series must be non-null.
                SimpleVideoBean childItemBean = new SimpleVideoBean();
                childItemBean.url =  jsonResult.getData().getThird_id();
                childItemBean.title = jsonResult.getData().getTitle();
                childItemBean.coverUrl = jsonResult.getData().getImg_v_url();
                videoBean.list.add(childItemBean);
            }
        }
        return videoBean;
    }

    public static LoadingVideoInfo initLoadingInfo(VideoBean videoBean, SimpleVideoBean stb, int mPlayType) {
        // Builds the title shown while loading. Carousel playback uses the current program's
        // title, and only the sn API branch also sets the channel title and next title. Type 2
        // uses the list title. Every other type, 0 included, composes a collection title from the
        // list and the child.
        LogUtils.i("PLAYER--",  "[VideoUtil][initLoadingInfo]" +"[playType] = " +mPlayType);
        LoadingVideoInfo videoInfo = new LoadingVideoInfo();
        if (1 == mPlayType) {
            if(DataConfig.sn_carousel_api){
                SimpleVideoBean simpleVideoBean = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getCurrentProgram();
                if (simpleVideoBean != null) {
                    // A videoType 0 program takes its title from getCurrentShowProgram instead of
                    // the program itself.
                    if (simpleVideoBean.videoType == 0) {
                        videoInfo.title = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getCurrentShowProgram().title;
                    } else {
                        videoInfo.title = simpleVideoBean.title;
                    }
                }

                videoInfo.channelTitle = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getTitle();
                videoInfo.nextTitle = videoBean.getSnCarouselProgramListBean().getCurrentCategory().getCurrentChannel().getNextShowProgram().title;
            }else if (DataConfig.epg_carousel_api) {
                if (videoBean != null && videoBean.getCarsouProgramListBean() != null) {
                    videoInfo.title = videoBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().title;
                }
            } else {
                if (videoBean != null && videoBean.getOTTCarsouChannelListBean() != null) {
                    videoInfo.title = videoBean.getOTTCarsouChannelListBean().getData().getCurrentCategory().getCurrentChannel().getCurrentProgram().title;
                }
            }
        } else if (2 == mPlayType) {
            videoInfo.title = videoBean.getListVideoBean().title;
        } else if (videoBean != null && videoBean.getListVideoBean() != null) {
            if (isCollection(videoBean.getListVideoBean())) {
                LogUtils.i("PLAYER--", "[VideoUtil][generateLoadingVideoInfo][log>>collection]");
                if(stb != null && stb.title != null){
                    // Composes collection titles. With list title "Show": child "5" gives "Show",
                    // two spaces, then "第5集"; a child title already starting with "Show" gives two
                    // spaces plus that title; any other child title is appended after two spaces.
                    if(stb.title.matches("^\\d{1,6}$")){
                        videoInfo.title = videoBean.getListVideoBean().title + "  " + "第" + stb.title + "集";
                    }else if(stb.title.startsWith(videoBean.getListVideoBean().title)){
                        videoInfo.title = "  " + stb.title;
                    }else {
                        videoInfo.title = videoBean.getListVideoBean().title + "  " + stb.title;
                    }
                    // The child is recorded as the collection's current bean only when it has a
                    // title, so a missing title leaves both the loading title and the bean unset.
                    videoBean.setCollectionBean(stb);
                }else {
                    LogUtils.i("PLAYER--",  "[VideoUtil][generateLoadingVideoInfo]"+ "[error:tcbean==null||cbean.get_attributes()==null||cbean.get_attributes().getTitle()!=null,won't set subtitle!!! ]");
                }
            } else {//如果singleVideo
                LogUtils.i("PLAYER--", "[VideoUtil][generateLoadingVideoInfo][log>>singleVideo,won't set subTitle]");
                videoInfo.title = videoBean.getListVideoBean().title;
            }
        }
        return videoInfo;
    }


}
