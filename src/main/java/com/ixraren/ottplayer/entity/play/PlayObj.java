/*
 * PlayObj holds one channel's play response: channel info, a list of CDN entries, an error, image,
 * logo, uh and lang nodes, plus a free playInfo string. It also derives playback data from them.
 * The channel's vt value picks the item source: "3" reads the file item list and "4" reads the
 * stream item list. getFileItem and getDt look up an item and a CDN entry by ft, and most other
 * methods build on those two lookups. getVideoUrl, getPlaylink2 and getPPlivePlaylink2 join these
 * values into URL strings. getFtList builds a map of PlayURL objects keyed by definition, filtered
 * and merged according to the h265 and 50 fps flags in DataConfig.
 */
package com.ixraren.ottplayer.entity.play;

import android.text.TextUtils;

import com.ixraren.ottplayer.utils.UriHelper;
import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.utils.LogUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class PlayObj implements BoxPlay, Serializable {

    public static final long serialVersionUID = 1L;

    public ChannelObj channelObj;// 频道信息
    /**
     * Order matters here: getDt falls back to the first entry when no ft matches, and getFtList
     * always takes the first entry for stream items.
     */
    public List<DtObj> dtObjs;// 不同码流对应的ＣＤＮ信息
    public com.ixraren.protocols.error.Error error;// 错误返回
    public Img img; // img节点
    public Logo logo; //logo角标节点
    public String uh; // uh节点
    public Lang lang;
    public static final String TAG = "PlayObj";
    /**
     * Starts as an empty string, so getPlayInfo returns "" rather than null until setPlayInfo is
     * called.
     */
    public String playInfo = "";

    public PlayObj() {
    }

    public PlayObj(ChannelObj channelObj, List<DtObj> dtObjs) {
        this.channelObj = channelObj;
        this.dtObjs = dtObjs;
    }

    /**
     * Sets the Img for this request.
     *
     * @param img
     *            the Img for this request
     */
    public void setImg(Img img) {
        this.img = img;
    }

    /**
     * Gets the Img for this entry.
     *
     * @return The Img for this entry.
     */
    public Img getImg() {
        return img;
    }

    /**
     * Sets the Logo for this request.
     *
     * @param logo
     *            the Logo for this request
     */
    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    /**
     * Gets the Logo for this entry.
     *
     * @return The Logo for this entry.
     */
    public Logo getLogo() {
        return logo;
    }

    /**
     * Sets the Lang for this request
     *
     * @param lang
     */
    public void setLang(Lang lang) {
        this.lang = lang;
    }

    /**
     * Gets the Lang for this entry
     */
    public Lang getLang() {
        return lang;
    }

    /**
     * 设置错误返回信息.
     *
     * @param error
     *            错误返回信息
     */
    public void setError(com.ixraren.protocols.error.Error error) {
        this.error = error;
    }

    /**
     * Sets the uh for this entry.
     *
     * @param uh
     *            the uh for this entry
     */
    public void setUh(String uh) {
        this.uh = uh;
    }

    /**
     * Gets the uh for this entry.
     *
     * @return The uh for this entry.
     */
    public String getUh() {
        return uh;
    }

    /**
     * 设置频道信息.
     *
     * @param channelObj
     *            频道信息
     */
    public void setChannelObj(ChannelObj channelObj) {
        this.channelObj = channelObj;
    }

    /**
     * 设置码流信息.
     *
     * @param dtObjs
     *            码流信息
     */
    public void setDtObjs(List<DtObj> dtObjs) {
        this.dtObjs = dtObjs;
    }

    /**
     * 获取错误信息 error
     *
     * @return
     */
    public com.ixraren.protocols.error.Error getError() {
        return error;
    }

    /**
     * 获取频道信息.
     *
     * @return Channel
     */
    public ChannelObj getChannelObj() {
        return channelObj;
    }

    /**
     * 是否PP点播频道.
     *
     * @return true:是，false：否
     */
    @Override
    public boolean isPPVod() {
        // "3" is the vt value that makes getFileItem read the file item list, while isPPLive2
        // tests "4" for the stream list; both return false when channelObj is null.
        return channelObj != null && "3".equals(channelObj.getVt());
    }

    /**
     * 是否PP直播频道 by livestreaming.
     *
     * @return true:是，false：否
     */
    @Override
    public boolean isPPLive2() {
        return channelObj != null && "4".equals(channelObj.getVt());
    }

    /**
     * 获取CDN 信息 list.
     *
     * @return List
     */
    public List<DtObj> getDtObjs() {
        return dtObjs;
    }

    /**
     * 根据码流类型获得码流信息
     *
     * @param ft
     *            码流ID
     * @return DtObj
     */
    public DtObj getDt(int ft) {
        // Returns null only for a null or empty list; otherwise it returns the first entry whose
        // ft matches, or the first entry of the list when none matches, so callers cannot tell a
        // fallback from a real match.
        if (dtObjs == null || (dtObjs != null && dtObjs.isEmpty())) {
            return null;
        }
        for (DtObj item : dtObjs) {
            if (ft == item.getFt()) {
                return item;
            }
        }
        return dtObjs.get(0);
    }

    public String getChannelId() {
        return channelObj == null ? null : channelObj.getId();
    }

    @Override
    public String getTitle() {
        return channelObj.getNm();
    }

    @Override
    public String getVt() {
        return channelObj == null ? null : channelObj.getVt();
    }

    @Override
    public int getLowerFt(int ft) {
        // An ft outside 0..4 returns -1 at once; for ft 3 the loop tries 2, then 1, then 0 and
        // returns the first ft that getFileItem finds, or -1 if none has an item.
        List<Integer> ftList = Arrays.asList(0, 1, 2, 3, 4);
        FileItem fileItem = null;
        int currentFtPosition = ftList.indexOf(ft);
        if (currentFtPosition < 0) {
            return -1;
        }

        for (int i = currentFtPosition - 1; i >= 0; i--) {
            fileItem = getFileItem(ftList.get(i));
            if (fileItem != null) {
                break;
            }
        }
        if (fileItem != null) {
            return fileItem.getFt();
        }
        return -1;
    }

    @Override
    public int getHigherFt(int ft) {
        // Mirrors getLowerFt scanning upward: for ft 1 it tries 2, 3 and 4 in turn; ft 4 has
        // nothing above it and returns -1.
        List<Integer> ftList = Arrays.asList(0, 1, 2, 3, 4);
        FileItem fileItem = null;
        int currentFtPosition = ftList.indexOf(ft);
        if (currentFtPosition < 0) {
            return -1;
        }

        for (int i = currentFtPosition + 1; i < ftList.size(); i++) {
            fileItem = getFileItem(ftList.get(i));
            if (fileItem != null) {
                break;
            }
        }
        if (fileItem != null) {
            return fileItem.getFt();
        }
        return -1;
    }

    @Override
    public String getVideoUrl(int ft) {
        FileItem fileItem = getFileItem(ft);
        DtObj dtObj = getDt(ft);
        // Both a file item for this ft and a CDN entry with a getSh() value are required; because
        // getDt falls back to the first entry, dtObj is null only when the CDN list is null or
        // empty.
        if (null == fileItem || null == fileItem.getRid() || null == dtObj || null == dtObj.getSh()) {
            return null;
        }

        String host = dtObj.getSh();
        String url = host;
        if (!host.contains("http://")) {
            url = "http://" + host;
        }
        // the port is only appended when the original host has none
        if (!host.contains(":")) {
            if (TextUtils.isEmpty(dtObj.getPort())) {
                url += ":80";
            } else {
                url += ":" + dtObj.getPort();
            }
        } else {
            LogUtils.e(TAG, "getVideoUrl method append scheme error !");
        }
        url = url + "/" + fileItem.getRid();
        url = url + "?w=1";
        if (!TextUtils.isEmpty(dtObj.getK())) {
            url = url + "&k=" + dtObj.getK();
        }
        url = url + "&type=ppbox.launcher";
        // A new random UUID is drawn on each call, so two calls for the same ft return different
        // URLs.
        url += "&vvid=" + UUID.randomUUID().toString();
        url += "&sv=1.0.8";
        url += "&platform=launcher";
        url += "&ft=" + ft;

        return url;
    }

    /**
     * Get the playlink for video.
     *
     * @param extraParm extra query parameters
     * @param ft        频道码流标识
     * @return playlink, or null if the channel is neither VOD nor live2
     */
    public String getPlaylink2(Map<String, String> extraParm, int ft) {
        String bwType = "0";
        String k = "";
        String vid = "";

        // Only vt "3" and "4" produce a link, both using the channel id as vid; any other vt
        // returns null before any CDN lookup.
        if ("3".equals(channelObj.getVt())) {
            vid = channelObj.getId();
        } else if ("4".equals(channelObj.getVt())) {
            vid = channelObj.getId();
        } else {
            return null;
        }

        DtObj dtObj = getDt(ft);
        // Without a CDN entry, bwType stays "0" and k stays empty; otherwise k is URL-decoded, so
        // "a%2Bb" becomes "a+b", and is then appended as is by addPlaylinkParam.
        if (dtObj != null) {
            bwType = dtObj.getBwt();
            try {
                k = URLDecoder.decode(dtObj.getK(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return addPlaylinkParam(extraParm, vid, ft, bwType, k);
    }

    /**
     * 拉流地址,点播和Live2执行此方法.
     *
     * @param extraParm  ParmMap
     * @param ft         当前FT
     * @param local_time 本地时间
     * @param seektime   seek时间(毫秒)
     * @return url
     */
    public String getPPlivePlaylink2(Map<String, String> extraParm, int ft, long local_time, long seektime) {
        // The base link from getPlaylink2 is extended with optional parameter groups, each added
        // only when its source object (stream node, file item, CDN entry) exists.
        String getPlaylink2Str = getPlaylink2(extraParm, ft);
        Stream stream = channelObj.getStream();
        FileItem item = getFileItem(ft);
        DtObj dt = getDt(ft);

        if (stream != null) {
            getPlaylink2Str += "&delaytime=" + stream.getDelay();
            getPlaylink2Str += "&interval=" + stream.getInterval();
        }
        if (item != null) {
            getPlaylink2Str += "&name=" + item.getRid();
            getPlaylink2Str += "&bitrate=" + item.getBitrate();
        }
        if (dt != null) {
            getPlaylink2Str += "&svrhost=" + dt.getSh();
            try {
                // The getSt() value is parsed with an English-locale pattern of weekday, month,
                // day, time, year and zone; on a ParseException the svrtime parameter is left out
                // and only a stack trace is printed.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy z", Locale.US);
                Date date = sdf.parse(dt.getSt());
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // 统一拉流的客户端时间修改为服务器时间
                long cdnTime = c.getTimeInMillis();
                // local_time is added in milliseconds and the sum is sent in whole seconds:
                // 1,700,000,000,000 ms plus 2,500 ms gives svrtime=1700000002.
                cdnTime = cdnTime + local_time;
                getPlaylink2Str += "&svrtime=" + (cdnTime / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // seektime is in milliseconds and sent as whole seconds, so 90,500 becomes seek=90; zero
        // or negative values add no seek parameter.
        if (seektime > 0) {
            getPlaylink2Str += "&seek=" + (seektime / 1000);
        }

        return getPlaylink2Str;
    }

    private String addPlaylinkParam(Map<String, String> extraParm, String vid, int ft, String bwType, String k) {
        StringBuilder stringBuffer = new StringBuilder();
        // For vid "123", ft 2, bwType "1" and an empty k this yields "123?ft=2&bwType=1&k=&",
        // followed by whatever UriHelper.join returns for extraParm.
        stringBuffer.append(vid).append("?").append("ft=").append(ft).append("&").append("bwType=").append(bwType)
                .append("&").append("k=").append(k).append("&").append(UriHelper.join(extraParm));
        return stringBuffer.toString();
    }

    /**
     * Get the video start time point in milliseconds.<br>
     *
     * @return start time in milliseconds, 0 if absent
     */
    @Override
    public long getStrTime() {
        // Scans the point items in order and uses the first one of type "1"; its time is
        // multiplied by 1000, so 75 becomes 75000. A null channel, point node or list, or no type
        // "1" item, gives 0.
        if (channelObj == null) {
            return 0;
        }
        Point point = channelObj.getPoint();
        if (point != null) {
            List<PointItem> pointItemList = point.getItemList();
            if (pointItemList != null) {
                int size = pointItemList.size();
                for (int i = 0; i < size; i++) {
                    PointItem pointItem = pointItemList.get(i);
                    if ("1".equals(pointItem.getType())) {
                        return pointItem.getTime() * 1000;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Get the video end time point in milliseconds.<br>
     *
     * @return end time in milliseconds, 0 if absent
     */
    @Override
    public int getEndTime() {
        // Same scan as getStrTime but for the first item of type "2"; later type "2" items are
        // ignored, and absence gives 0.
        if (channelObj == null) {
            return 0;
        }
        Point point = channelObj.getPoint();
        if (point != null) {
            List<PointItem> pointItemList = point.getItemList();
            if (pointItemList != null) {
                int size = pointItemList.size();
                for (int i = 0; i < size; i++) {
                    PointItem pointItem = pointItemList.get(i);
                    if ("2".equals(pointItem.getType())) {
                        return pointItem.getTime() * 1000;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Check for the resource definition type exists or not.<br>
     *
     * @param ft definition type
     * @return <li><code>true</code> exists <li><code>false</code> non-exist
     */
    @Override
    public boolean checkIfCanPlay(int ft) {
        DtObj dt = getDt(ft);
        // For a VOD channel, a CDN entry is also required, and that fails only when the CDN list
        // is null or empty; in every other case the answer is whether a file item exists for ft.
        if (isPPVod() && dt == null) {
            return false;
        } else {
            return checkFtExist(ft);
        }
    }

    @Override
    public boolean checkFtExist(int ft) {
        return getFileItem(ft) != null;
    }

    public FileItem getFileItem(int ft) {
        List<FileItem> items = null;
        if (channelObj == null) {
            return null;
        }

        // The file list is used for vt "3" and the stream list for vt "4". Since vt cannot be
        // both, at most one assignment applies, and any other vt leaves items null and returns
        // null.
        if (channelObj.getFile() != null && isPPVod()) {
            items = channelObj.getFile().getItemList();
        }

        if (channelObj.getStream() != null && isPPLive2()) {
            items = channelObj.getStream().getItemList();
        }

        if (items == null || (items != null && items.size() <= 0)) {
            return null;
        }

        // Returns the first item whose ft matches; later items with the same ft are never reached.
        for (FileItem item : items) {
            if (ft == item.getFt()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Get the play urls available for the current show, keyed by definition.<br>
     */
    @Override
    public TreeMap<IPlayer.Definition, PlayURL> getFtList(long sessionHandle) {
        // The map is sorted by its keys' natural ordering; when channelObj is null, an empty map
        // is returned, not null.
        TreeMap<IPlayer.Definition, PlayURL> playURLs = new TreeMap<>();
        if (channelObj == null) {
            LogUtils.d(TAG, "getFtList fts =" + playURLs.toString());
            return playURLs;
        }

        // The file list is taken only for vt "3".
        boolean bFile = channelObj.getFile() != null && isPPVod()
                ? true : false;
        List<FileItem> items = null;
        if (bFile) {
            items = channelObj.getFile().getItemList();
        }

        // The stream list is taken whenever a stream node exists, whatever the vt, and it replaces
        // any file list chosen above.
        boolean bStream = channelObj.getStream() != null ? true : false;
        if (bStream) {
            items = channelObj.getStream().getItemList();
        }

        // When h265 is enabled, an item is skipped if its ft is above the ordinal of
        // H265_THRESHOLD and its format is "h265"; h265 items at or below that ordinal are kept.
        int thresholdIndex = DataConfig.H265_THRESHOLD.ordinal();
        if (items != null && items.size() > 0) {
            for (FileItem item : items) {
                if (DataConfig.h265_enabled) {
                    if (item.getFt() > thresholdIndex && item.getFormat().equals("h265")) {
                        LogUtils.d(TAG, "getFtList thresholdIndex = " + thresholdIndex + "  item.getFt() = " + item.getFt());
                        continue;
                    }
                }

                //过滤码率为空或低于126的码流
                if (TextUtils.isEmpty(item.getBitrate()) || (!TextUtils.isEmpty(item.getBitrate()) && Integer.parseInt(item.getBitrate()) < 126)) {
                    // Reached for an empty bitrate or one that parses below 126, such as "96"; a
                    // non-numeric bitrate makes Integer.parseInt throw NumberFormatException out
                    // of getFtList.
                    LogUtils.d(TAG, "drop current ft item with item = " + item);
                    continue;
                }

                // Each surviving item is copied into a new PlayURL tagged with the caller's
                // sessionHandle.
                PlayURL url = new PlayURL();
                url.handle = sessionHandle;
                url.rid = item.getRid();
                url.bitrate = item.getBitrate();
                url.width = item.getWidth();
                url.height = item.getHeight();
                url.ft = item.getFt();
                url.vip = item.getVip();
                url.watch = item.getWatch();
                url.format = item.getFormat();
                url.fps = item.getFps();
                url.token = item.getToken();
                url.drm = item.getDrm();
                DtObj dt;
                // bStream is true whenever a stream node exists, so every stream item uses the
                // first CDN entry; file items look up their own ft through getDt, which also falls
                // back to the first entry.
                if (bStream && getDtObjs() != null && getDtObjs().size() > 0)//直播
                {
                    dt = getDtObjs().get(0);//直播固定使用第一个CDN信息
                    LogUtils.d(TAG, "getFtList PlayUrlUtils_url_item_dt is fixed to:" + dt.toString());
                } else {
                    dt = getDt(url.ft);
                    LogUtils.d(TAG, "getFtList PlayUrlUtils_url_item_dt is  " + dt);
                }
                // With no CDN entry, sh, st, bwt and bh keep the PlayURL defaults.
                if (dt != null) {
                    url.sh = dt.getSh();
                    url.st = dt.getSt();
                    url.bwt = dt.getBwt();
                    url.bh = dt.getBh();
                }
                // Several items can map to the same definition; the first one stored is kept
                // unless the rules below replace it.
                IPlayer.Definition def = IPlayer.Definition.getDefinitionViaFt(url.ft);
                if (!playURLs.containsKey(def)) {
                    playURLs.put(def, url);
                } else {
                    //h265处理方案
                    PlayURL lastUrl = playURLs.get(def);
                    // With 50 fps enabled, only a 50 fps item can replace the stored entry. With
                    // h265 also enabled, a 25 fps h264 entry followed by a 50 fps h265 item leaves
                    // the h265 item. A later 50 fps non-h265 item does not displace a stored 50
                    // fps h265 entry.
                    if (DataConfig.fps50_enabled) {//有50帧
                        if (url.fps != null && url.fps.equals("50")) {//当前是50帧
                            if (DataConfig.h265_enabled) {//h265可以播放
                                if (url.format.equals("h265")) {//当前是h265则直接加入列表
                                    playURLs.put(def, url);
                                } else {//当前是非h265
                                    if (lastUrl != null && lastUrl.fps != null && lastUrl.fps.equals("50")) {//上一个url是50帧
                                        if (!lastUrl.format.equals("h265")) {//上一个url是非h265则更新url
                                            playURLs.put(def, url);
                                        }
                                    } else {//上一个url不是50帧，则直接更新url
                                        playURLs.put(def, url);
                                    }
                                }
                            } else {//h265不能播放
                                // When h265 is disabled, a 50 fps item replaces the stored entry
                                // only if that entry's fps is set and is not "50"; a stored entry
                                // with a null fps is kept.
                                if (lastUrl != null && lastUrl.fps != null && !lastUrl.fps.equals("50")) {//列表中已经有非50帧则直接更新
                                    playURLs.put(def, url);
                                }
                            }
                        }
                    } else {//无50帧
                        // Without 50 fps support, only an h265 item can replace the stored entry,
                        // and only when h265 is enabled; otherwise the first item for the
                        // definition stays.
                        if (DataConfig.h265_enabled) {//h265可以播放
                            if (url.format.equals("h265")) {//当前是h265
                                playURLs.put(def, url);
                            }
                        }
                    }
                }
            }
        }
        LogUtils.d(TAG, "getFtList fts =" + playURLs.toString());
        return playURLs;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // img, lang and playInfo are left out of this text.
        return "PlayObj [error=" + (error == null ? "" : error.toString()) + ", channelObj=" + channelObj
                + ", logo=" + logo + ", dtObjs=" + dtObjs + ", uh=" + uh + "]";
    }

    public boolean hasLangNode() {
        return lang != null;
    }

    public long getLangFormatStartTime() {
        if (lang != null) {
            String time = lang.getStart();
            if (!TextUtils.isEmpty(time)) {
                // The start text is parsed in the default time zone into epoch milliseconds; a
                // null lang, an empty start or unparseable text all return 0.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // parses text from a string to produce a Date.
                    Date date = format.parse(time);
                    if (date != null) {
                        return date.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    public long getLangFormatEndTime() {
        if (lang != null) {
            String time = lang.getEnd();
            if (!TextUtils.isEmpty(time)) {
                // Same parsing as getLangFormatStartTime applied to the end text, again returning
                // 0 when the node or text is missing or unparseable.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(time);
                    if (date != null) {
                        return date.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }
}
