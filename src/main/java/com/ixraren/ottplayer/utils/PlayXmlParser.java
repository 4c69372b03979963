/*
 * Builds a PlayObj from play-info XML through the start-tag and tag-text callbacks that XmlParser
 * drives, all writing into one lazily created PlayObj. Parsing keeps state: container tags such as
 * channel, file, stream, point, dt and logo are remembered in currentTag, and later item, url and
 * text events are attached to whichever container was seen last. Tags that belong to a channel
 * (live, innerLogo, point, file, stream) dereference channelObj, so they rely on a channel tag
 * having appeared earlier. parseXml finally stores the raw XML on the result.
 */
package com.ixraren.ottplayer.utils;

import android.text.TextUtils;

import com.ixraren.ottplayer.entity.play.ChannelObj;
import com.ixraren.ottplayer.entity.play.DtObj;
import com.ixraren.ottplayer.entity.play.File;
import com.ixraren.ottplayer.entity.play.FileItem;
import com.ixraren.ottplayer.entity.play.Img;
import com.ixraren.ottplayer.entity.play.InnerLogoObj;
import com.ixraren.ottplayer.entity.play.LiveObj;
import com.ixraren.ottplayer.entity.play.Logo;
import com.ixraren.ottplayer.entity.play.PlayObj;
import com.ixraren.ottplayer.entity.play.Point;
import com.ixraren.ottplayer.entity.play.PointItem;
import com.ixraren.ottplayer.entity.play.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import textutil.LogTextBuilder;

public class PlayXmlParser extends XmlParser {
    /**
     * The result object, created on the first call to getPlayObj and returned on every later call.
     */
    public PlayObj playObj;
    /**
     * The channel opened by the most recent channel tag; live, innerLogo, point, file and stream
     * tags attach to it.
     */
    public ChannelObj channelObj;
    public File file;
    public Stream stream;
    public LiveObj liveObj;
    /**
     * The last container tag seen; it is set only at the end of parseStartTag and only for the
     * listed names, so items, url, img, live and error tags leave it unchanged.
     */
    public String currentTag;

    /**
     * The current dt entry, into which text for sh, st, bwt, bh, port and key is written.
     */
    public DtObj dt;
    /**
     * Created on the first dt tag and attached to playObj; each later dt is appended to the same
     * list.
     */
    public List<DtObj> dtObjs;
    /**
     * Created on the first file item and attached to the file current at that moment; later file
     * items are appended here.
     */
    public List<FileItem> fileItems;
    public FileItem fileItem;
    /**
     * Follows the same pattern as fileItems, attached to the stream that is current when the first
     * stream item is seen.
     */
    public List<FileItem> streamItems;
    public FileItem streamItem;
    public Point point;
    /**
     * Follows the same lazy pattern, attached to the point that is current at the first point
     * item.
     */
    public List<PointItem> pointItems;
    public PointItem pointItem;
    public Img img;
    public Logo logo;
    public Logo.LogoItem logoItem;
    /**
     * A fresh list for each logo tag, filled by url text events and handed to the logo when the
     * logo tag's text arrives.
     */
    public ArrayList<Logo.LogoItem> logoItems;

    @Override
    public void onStartTag(String startTag, Object result, Attributes attributes) {
        // result comes from the base parser, and the cast requires it to be the PlayObj that
        // getResult supplies.
        parseStartTag(startTag, (PlayObj) result, attributes);
    }

    @Override
    public Object getResult() {
        // Gives the base parser the lazily created PlayObj as the object that all callbacks write
        // into.
        return getPlayObj();
    }

    @Override
    public void onTagText(String tagName, String tagText, Object result) {
        parseTagText(tagName, tagText, (PlayObj) result);
    }

    @Override
    public PlayObj parseXml(String xml) throws IOException {
        // After parsing, the raw XML is stored on the result as its play info.
        PlayObj result = (PlayObj) super.parseXml(xml);
        result.setPlayInfo(xml);
        return result;
    }

    /**
     * Dispatches on the tag name, ignoring case. Numeric attributes go through Integer.valueOf,
     * Long.valueOf or Double, so a missing or malformed one throws out of the parse, except inside
     * the innerLogo block, which catches it; only dt ft, img i, and error pay and type are checked
     * for null first.
     */
    public void parseStartTag(String startTag,PlayObj playObj,Attributes attributes) {
        if ("error".equalsIgnoreCase(startTag)) {
            com.ixraren.protocols.error.Error error = new com.ixraren.protocols.error.Error();

            String message = null;
            // The code attribute is required; a message attribute, when present, wins over the
            // default messages below.
            int code = Integer.valueOf(attributes.getValue("code"));
            error.code = code;
            message = attributes.getValue("message");
            // without a message, derive one from the code
            if(message == null){
                switch (code) {
                    case 1:
                        message = "用户被屏蔽";
                        break;
                    case 2:
                        // For code 2, the type attribute picks the message and is also kept as
                        // subCode; without it a fallback message is used.
                        if(TextUtils.isEmpty(attributes.getValue("type"))){
                            message = "未知异常";
                        }else {
                            int errType = Integer.valueOf(attributes.getValue("type"));
                            error.subCode = LogTextBuilder.concat(errType, "");
                            switch (errType) {
                                case -1:
                                    message = "频道不存在";
                                    break;
                                case 0:
                                    message = "节目已过期";
                                    break;
                                case 1:
                                    message = "快速下线";
                                    break;
                                case 2:
                                    message = "基础频道bpp下线";
                                    break;
                                case 3:
                                    message = "分端epg下线";
                                    break;
                                case 4:
                                    message = "剧集BPP下线";
                                    break;
                                case 5:
                                    message = "剧集/合集分端epg下线";
                                    break;
                                case 6:
                                    message = "节目被废弃";
                                    break;
                                default:
                                    message = "未知异常";
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // For code 3, the pay attribute is kept as subCode, and a pay value
                        // outside the listed cases leaves the message null.
                        if (attributes.getValue("pay") != null) {
                            int payType = Integer.valueOf(attributes.getValue("pay"));
                            error.subCode = LogTextBuilder.concat(payType, "");
                            switch (payType) {
                                case -1:
                                    message = "用户名为空";
                                    break;
                                case 1:
                                    message = "可播放";
                                    break;
                                case 2:
                                    message = "未购买";
                                    break;
                                case 3:
                                    message = "购买过期";
                                    break;
                                case 4:
                                    message = "数据异常";
                                    break;
                                case 99:
                                    message = "付费接口异常";
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            message = "未知数据异常";
                        }
                        break;
                    case 4:
                        message = "表示播放不支持老版本，需要升级";
                        break;
                    case 5:
                        message = "token校验失败";
                        break;
                    default:
                        break;
                }
            }
            // msg can still be null here, for codes outside 1 to 5 or for an unlisted pay value.
            error.msg = message;
            // Recording an error does not stop parsing; later tags still fill the PlayObj, which
            // parsePlayInfoXml relies on for code 3.
            playObj.setError(error);
        } else if ("channel".equalsIgnoreCase(startTag)) {
            // A new channel replaces channelObj, so later child tags attach to the newest channel.
            channelObj = new ChannelObj();
            playObj.setChannelObj(channelObj);
            channelObj.setId(attributes.getValue("id"));
            // dur, pt, fdn, fd, canTrail, sectionStart, sectionEnd and ts must all be present as
            // numbers, while the string attributes may be absent and are then stored as null.
            channelObj.setDur(Integer.valueOf(attributes.getValue("dur")));
            channelObj.setVt(attributes.getValue("vt"));
            channelObj.setNm(attributes.getValue("nm"));
            channelObj.setPno(attributes.getValue("pno"));
            channelObj.setPayType(Integer.valueOf(attributes.getValue("pt")));
            channelObj.setFdn(Integer.valueOf(attributes.getValue("fdn")));
            channelObj.setFd(Integer.valueOf(attributes.getValue("fd")));
            channelObj.setCanTrail(Integer.valueOf(attributes.getValue("canTrail")));
            channelObj.setSectionId(attributes.getValue("sectionId"));
            channelObj.setSectionStart(Long.valueOf(attributes.getValue("sectionStart")));
            channelObj.setSectionEnd(Long.valueOf(attributes.getValue("sectionEnd")));
            channelObj.setTs(Long.valueOf(attributes.getValue("ts")));
            channelObj.setClid(attributes.getValue("cl"));
            channelObj.setSectionTitle(attributes.getValue("sectionTitle"));
            channelObj.setCollectionId(attributes.getValue("hjid"));
            channelObj.setCollectionTitle(attributes.getValue("hjnm"));


        } else if ("live".equalsIgnoreCase(startTag)) {
            liveObj = new LiveObj();
            liveObj.setStart(attributes.getValue("start"));
            liveObj.setEnd(attributes.getValue("end"));
            // Needs an earlier channel tag; the live start and end are kept as raw strings.
            channelObj.setLiveObj(liveObj);
        } else if ("innerLogo".equalsIgnoreCase(startTag)) {
            InnerLogoObj logo = new InnerLogoObj();
            try{
                logo.align = attributes.getValue("align");
                logo.innerLogo_ax = Double.valueOf(attributes.getValue("ax"));
                logo.innerLogo_ay = Double.valueOf(attributes.getValue("ay"));
                logo.innerLogo_awidth = Double.valueOf(attributes.getValue("width"));
                logo.innerLogo_aheight = Double.valueOf(attributes.getValue("height"));
                // The logo is attached only after all four numbers parse; if any fails, the
                // exception is printed and this tag sets nothing on the channel.
                channelObj.setInnerLogoObj(logo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if ("point".equalsIgnoreCase(startTag)) {
            point = new Point();
            channelObj.setPoint(point);
        } else if (currentTag != null && "point".equalsIgnoreCase(currentTag)
                && "item".equalsIgnoreCase(startTag)) {
            // An item tag counts as a point item only while currentTag is point; item tags under
            // file or stream are told apart by currentTag alone.
            if (pointItems == null) {
                pointItems = new ArrayList<>();
                point.setItemList(pointItems);
            }
            pointItem = new PointItem();
            pointItem.setType(attributes.getValue("type"));
            // time must be present as an integer on every point item.
            pointItem.setTime(Integer.valueOf(attributes.getValue("time")));
            pointItem.setTitle(attributes.getValue("title"));
            pointItems.add(pointItem);


        } else if ("file".equalsIgnoreCase(startTag)) {
            file = new File();
            // cur must be present; each file tag replaces the file on channelObj.
            file.setCur(Integer.valueOf(attributes.getValue("cur")));
            channelObj.setFile(file);

        } else if (currentTag != null && "file".equalsIgnoreCase(currentTag)
                && "item".equalsIgnoreCase(startTag)) {
            if (fileItems == null) {
                fileItems = new ArrayList<>();
                file.setItemList(fileItems);
            }
            // Each file item needs ft, width, height and vip as integers; bitrate, format, rid,
            // watch, drm and token are stored as strings and may be null.
            fileItem = new FileItem();
            fileItem.setBitrate(attributes.getValue("bitrate"));
            fileItem.setFormat(attributes.getValue("format"));
            fileItem.setFt(Integer.valueOf(attributes.getValue("ft")));
            fileItem.setRid(attributes.getValue("rid"));
            fileItem.setWidth(Integer.valueOf(attributes.getValue("width")));
            fileItem.setHeight(Integer.valueOf(attributes.getValue("height")));
            fileItem.setVip(Integer.valueOf(attributes.getValue("vip")));
            fileItem.setWatch(attributes.getValue("watch"));
            fileItem.setDrm(attributes.getValue("drm"));
            fileItem.setToken(attributes.getValue("token"));
            fileItems.add(fileItem);

        } else if ("stream".equalsIgnoreCase(startTag)) {
            stream = new Stream();
            stream.delay = attributes.getValue("delay");
            stream.interval = attributes.getValue("interval");
            // cft must be present; delay and interval stay as strings, and interval is reused
            // below as the fallback for the preview-image interval.
            stream.cft = Integer.valueOf(attributes.getValue("cft"));
            channelObj.setStream(stream);
        } else if (currentTag != null && "stream".equalsIgnoreCase(currentTag)
                && "item".equalsIgnoreCase(startTag)) {
            if (streamItems == null) {
                streamItems = new ArrayList<>();
                stream.setItemList(streamItems);
            }
            // Stream items reuse FileItem, storing fps where file items store drm and token.
            streamItem = new FileItem();
            streamItem.setBitrate(attributes.getValue("bitrate"));
            streamItem.setFormat(attributes.getValue("format"));
            streamItem.setFt(Integer.valueOf(attributes.getValue("ft")));
            streamItem.setRid(attributes.getValue("rid"));
            streamItem.setWidth(Integer.valueOf(attributes.getValue("width")));
            streamItem.setHeight(Integer.valueOf(attributes.getValue("height")));
            streamItem.setVip(Integer.valueOf(attributes.getValue("vip")));
            streamItem.setWatch(attributes.getValue("watch"));
            streamItem.setFps(attributes.getValue("fps"));
            streamItems.add(streamItem);

        } else if ("dt".equalsIgnoreCase(startTag)) {
            //ft 可能不存在
            if (dtObjs == null) {
                dtObjs = new ArrayList<>();
                // Attached to the playObj field rather than to the parameter; the two are the same
                // object when the parameter comes from getResult.
                this.playObj.setDtObjs(dtObjs);
            }
            dt = new DtObj();
            // Without ft, the DtObj keeps whatever default ft it was created with.
            if(attributes.getValue("ft") != null) {
                dt.setFt(Integer.valueOf(attributes.getValue("ft")));
            }
            // This dt also becomes the target of the text events in parseTagText, because
            // currentTag is set to dt at the end of this method.
            dtObjs.add(dt);
        } else if ("img".equalsIgnoreCase(startTag)) {
            img = new Img();
            String imgInterval = attributes.getValue("i");
            // The interval comes from the i attribute, or else from the interval of an earlier
            // stream tag: for example, no i and a stream interval of "10" gives 10. With neither,
            // the interval stays unset.
            if(imgInterval != null){
                img.setInterval(Integer.valueOf(imgInterval));
            }else{
                if(stream != null){
                    String imgTime = stream.interval;
                    if(imgTime != null){
                        img.setInterval(Integer.valueOf(imgTime));
                    }
                }
            }
            // r, c and h must be present as integers.
            img.setRowNum(Integer.valueOf(attributes.getValue("r")));
            img.setColumnNum(Integer.valueOf(attributes.getValue("c")));
            img.setHeight(Integer.valueOf(attributes.getValue("h")));
            playObj.setImg(img);

        } else if ("logo".equalsIgnoreCase(startTag)) {
            logo = new Logo();
            logo.setAlign(attributes.getValue("align"));
            // ax and ay must be present; parseDouble throws on a missing value.
            logo.setAx(Double.parseDouble(attributes.getValue("ax")));
            logo.setAy(Double.parseDouble(attributes.getValue("ay")));
            logoItems = new ArrayList<>();
        } else if ("logo".equalsIgnoreCase(currentTag) && "url".equalsIgnoreCase(startTag)) {
            // A url tag opens a LogoItem only while currentTag is logo; the url is set and the
            // item stored when the url text arrives.
            logoItem = new Logo.LogoItem();
            logoItem.setExt(attributes.getValue("ext"));

        } else if ("e".equals(startTag)) {

        }

        // Only these names update currentTag, and only after the branch above has run. After drag,
        // e or rtmp, later item tags match no branch and are ignored.
        if ("file".equalsIgnoreCase(startTag) || "channel".equalsIgnoreCase(startTag)
                || "dt".equalsIgnoreCase(startTag) || "drag".equalsIgnoreCase(startTag)
                || "stream".equalsIgnoreCase(startTag) || "point".equalsIgnoreCase(startTag)
                || "logo".equalsIgnoreCase(startTag) || "drag".equalsIgnoreCase(startTag)||
                "e".equalsIgnoreCase(startTag)|| "rtmp".equalsIgnoreCase(startTag)) {
            currentTag = startTag;

        }

    }

    /**
     * Null text is ignored. dt child values are trimmed and stored only while currentTag is dt and
     * a DtObj exists, so the same child names under another container are dropped.
     */
    public void parseTagText(String tagName, String tagText, PlayObj playObj) {
        if (tagText == null) return;

        if (currentTag != null && "dt".equalsIgnoreCase(currentTag) && dt != null) {
            if ("sh".equalsIgnoreCase(tagName)) {

                dt.setSh(tagText.trim());
            } else if ("st".equalsIgnoreCase(tagName)) {
                dt.setSt(tagText.trim());
            } else if ("bwt".equalsIgnoreCase(tagName)) {
                dt.setBwt(tagText.trim());
            } else if ("bh".equalsIgnoreCase(tagName)) {
                dt.setBh(tagText.trim());
            } else if ("port".equalsIgnoreCase(tagName)) {
                dt.setPort(tagText.trim());
            } else if ("key".equalsIgnoreCase(tagName)) {
                dt.setK(tagText.trim());
            }
        }
        // The logo tag's own text event is where the collected url items are attached and the logo
        // is set on playObj; it dereferences logo, so it needs an earlier logo start tag.
        if ("logo".equalsIgnoreCase(tagName)) {
            logo.setLogos(logoItems);
            this.playObj.setLogo(logo);
        } else if ("logo".equalsIgnoreCase(currentTag) && "url".equalsIgnoreCase(tagName)) {
            // Unlike dt values, the url text is not trimmed; logoItem is cleared afterwards so the
            // next url starts a new item.
            logoItem.setUrl(tagText);
            logoItems.add(logoItem);
            logoItem = null;
        }
        // uh is read from any tag of that name, whatever currentTag is.
        if ("uh".equalsIgnoreCase(tagName)){
            this.playObj.setUh(tagText.trim());
        }
    }

    public PlayObj getPlayObj() {
        // Created lazily so that getResult and the dt and logo branches share one instance.
        if (playObj == null) playObj = new PlayObj();
        return playObj;
    }
}
