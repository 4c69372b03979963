/*
 * Holds a decoded program response: the outer class carries the status fields and a DataBean
 * payload, and DataBean describes one program and lists its episodes as SeriesBean entries. Every
 * field is public and each accessor is a plain read or assignment, so writing a field directly and
 * calling its setter have the same effect. DataBean.getNextVideo is the one method with logic: it
 * scans list_series for the episode whose third_id equals the given id and returns the entry after
 * it. The toString methods format fields for logging; the outer class, DataBean and SeriesBean
 * implement Serializable, while DirectorBean and ActorBean do not.
 */
package com.ixraren.protocols.databean.epg.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level response: status fields plus the program payload in data. Accessors are plain field
 * reads and writes with no checks.
 */
public class EpgVideoBeanUpdate implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Free text with no default, and nothing in this class compares it against known values, so a
     * null or unexpected type passes straight through getType.
     */
    public String type;
    /**
     * Defaults to false, so isPlayAd() returns false until setPlayAd(true) is called or the field
     * is written.
     */
    public boolean isPlayAd;
    /**
     * Also false by default, so isSuccess reports false for an instance where it was never set.
     */
    public boolean success;
    /**
     * Held as a String, unlike the int code in LogoCoverResultBean, so callers must compare it
     * with equals; == on two equal codes can be false when the strings come from different
     * sources.
     */
    public String code;
    public String msg;
    /**
     * Null until set, so a caller must check getData for null before asking it for list_series or
     * the next video.
     */
    public DataBean data;

    public String getType() {
        return type;
    }

    public boolean isPlayAd() {
        return isPlayAd;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns the raw text, so an absent code stays null rather than becoming an empty string.
     */
    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the held DataBean itself, so changes made through the result, such as
     * setList_series, alter this response too.
     */
    public DataBean getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The field keeps its is-prefix, but the accessor pair isPlayAd/setPlayAd follows boolean bean
     * naming, so the property seen through accessors is playAd.
     */
    public void setPlayAd(boolean playAd) {
        // No this. prefix is needed because the parameter playAd and the field isPlayAd have
        // different names.
        isPlayAd = playAd;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Replaces the payload outright, so the previous DataBean, with its list_series and sectionId,
     * is no longer held by this object.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * data is printed through DataBean.toString, which leaves out sectionId and list_series.
     */
    @Override
    public String toString() {
        // Each String is wrapped in single quotes even when null, so a null field prints as 'null'
        // and looks the same as the text null; booleans and data print without quotes.
        return "EpgVideoBeanUpdate{" +
                "type='" + type + '\'' +
                ", isPlayAd=" + isPlayAd +
                ", success=" + success +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Program payload: the program's own descriptive fields plus list_series of episode entries.
     * Scores, durations, year and episode number are kept as strings and never parsed here.
     */
    public static class DataBean implements Serializable {
        /**
         * Starts as "0" rather than null, so readers get a non-null value even if it is never
         * assigned.
         */
        public String sectionId = "0";

        /**
         * Hands back the stored list itself, not a copy, so getNextVideo and every caller see the
         * same elements and the same changes.
         */
        public List<SeriesBean> getList_series() {
            return list_series;
        }

        /**
         * Returns the entry that follows the first entry whose third_id equals subVID. Returns
         * null when list_series is null or empty, when nothing matches, or when the match is the
         * last entry.
         */
        public SeriesBean getNextVideo(String subVID) {
            // Logs on every call; a null subVID is logged as "null".
            Log.i("TAG", "getNextVideo----------subVID=" + subVID);
            // Holds the position to return; it starts at -1 so that a scan that finds nothing
            // falls into the null branch below.
            int index = -1;
            // Each element must be non-null, since getThird_id is called on every entry up to the
            // first match, and a null element before the match throws NullPointerException.
            if (getList_series() != null) {
                // The list is re-read through the getter on every step, so it must not be replaced
                // or modified while the scan runs.
                for (int i = 0; i < getList_series().size(); i++) {
                    // "" + subVID turns null into "null", so a null subVID only matches an entry
                    // whose third_id is that literal text. An entry with a null third_id never
                    // matches and is skipped.
                    if (("" + subVID).equals(getList_series().get(i).getThird_id())) {
                        // Example with 3 entries: a match at 0 gives 1 and a match at 1 gives 2. A
                        // match at 2, the last, gives -1.
                        index = (i != getList_series().size() - 1) ? i + 1 : -1;
                        // The first match wins; later entries with the same third_id are never
                        // reached.
                        break;
                    }
                }
            }
            // Index is still -1 after a null or empty list, no match, or a match on the last
            // entry. Every real hit is at least 1.
            if (index <= 0) {
                // Example: with third_ids a, b, c, subVID b matches at 1 and the entry c is
                // returned, while subVID c or d ends here. Null stands for both not found and last
                // entry, so a caller cannot tell the two apart from the result.
                return null;
            }
            // Here index lies between 1 and size - 1, so get cannot go out of range.
            return getList_series().get(index);
        }

        /**
         * One episode entry of list_series. third_id is the value getNextVideo compares against.
         */
        public static class SeriesBean implements Serializable {
            /**
             * The name starts with a capital I, unlike the other fields. The accessors
             * getImg_s_url and setImg_s_url read and write this field.
             */
            public String Img_s_url;
            /**
             * SeriesBean declares no serialVersionUID, so Java derives one from the class
             * structure; adding, removing or renaming a field changes it, and copies serialized
             * before the change then fail to load.
             */
            public String id;
            public String program_id;
            /**
             * getNextVideo compares this with String.equals, so case and surrounding spaces must
             * match the subVID text exactly; id and program_id are never consulted.
             */
            public String third_id;
            public String title;
            public String sub_title;
            public String content_type;
            /**
             * Held as unparsed text; no format is assumed or checked anywhere in this class.
             */
            public String date;
            public String ep_title;
            /**
             * Minutes and seconds are separate strings; nothing here checks that they are numeric
             * or combines them into one duration.
             */
            public String duration_minute;
            public String duration_second;
            public String img_v_url;
            public String img_icon_url;
            public String img_payment_cornermark_url;
            public String olt;
            public String ftall;
            public String source;

            public String getId() {
                return id;
            }

            public String getProgram_id() {
                return program_id;
            }

            public String getImg_s_url() {
                return Img_s_url;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setProgram_id(String program_id) {
                this.program_id = program_id;
            }

            public String getThird_id() {
                return third_id;
            }

            public void setThird_id(String third_id) {
                this.third_id = third_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSub_title() {
                return sub_title;
            }

            public void setSub_title(String sub_title) {
                this.sub_title = sub_title;
            }

            public String getContent_type() {
                return content_type;
            }

            public void setContent_type(String content_type) {
                this.content_type = content_type;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getEp_title() {
                return ep_title;
            }

            public void setEp_title(String ep_title) {
                this.ep_title = ep_title;
            }

            public String getDuration_minute() {
                return duration_minute;
            }

            public void setDuration_minute(String duration_minute) {
                this.duration_minute = duration_minute;
            }

            public String getDuration_second() {
                return duration_second;
            }

            public void setDuration_second(String duration_second) {
                this.duration_second = duration_second;
            }

            public String getImg_v_url() {
                return img_v_url;
            }

            public void setImg_v_url(String img_v_url) {
                this.img_v_url = img_v_url;
            }

            /**
             * Java names are case-sensitive, so the parameter img_s_url and the field Img_s_url
             * are distinct, and the assignment reaches the capital-I field.
             */
            public void setImg_s_url(String img_s_url) {
                this.Img_s_url = img_s_url;
            }

            public String getImg_icon_url() {
                return img_icon_url;
            }

            public void setImg_icon_url(String img_icon_url) {
                this.img_icon_url = img_icon_url;
            }

            public String getImg_payment_cornermark_url() {
                return img_payment_cornermark_url;
            }

            public void setImg_payment_cornermark_url(String img_payment_cornermark_url) {
                this.img_payment_cornermark_url = img_payment_cornermark_url;
            }

            public String getOlt() {
                return olt;
            }

            public void setOlt(String olt) {
                this.olt = olt;
            }

            public String getFtall() {
                return ftall;
            }

            public void setFtall(String ftall) {
                this.ftall = ftall;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            /**
             * Prints all seventeen fields, so any field added to this class needs adding here as
             * well.
             */
            @Override
            public String toString() {
                // Printing order does not follow declaration order: Img_s_url, declared first,
                // appears after img_v_url.
                return "SeriesBean{" +
                        "id='" + id + '\'' +
                        ", program_id='" + program_id + '\'' +
                        ", third_id='" + third_id + '\'' +
                        ", title='" + title + '\'' +
                        ", sub_title='" + sub_title + '\'' +
                        ", content_type='" + content_type + '\'' +
                        ", date='" + date + '\'' +
                        ", ep_title='" + ep_title + '\'' +
                        ", duration_minute='" + duration_minute + '\'' +
                        ", duration_second='" + duration_second + '\'' +
                        ", img_v_url='" + img_v_url + '\'' +
                        ", Img_s_url='" + Img_s_url + '\'' +
                        ", img_icon_url='" + img_icon_url + '\'' +
                        ", img_payment_cornermark_url='" + img_payment_cornermark_url + '\'' +
                        ", olt='" + olt + '\'' +
                        ", ftall='" + ftall + '\'' +
                        ", source='" + source + '\'' +
                        '}';
            }
        }

        /**
         * DataBean also declares no serialVersionUID, so any field change alters the derived one.
         * For the whole bean to serialize, list_series must hold a List implementation that is
         * itself Serializable, such as ArrayList, and SeriesBean elements.
         */
        public String apk_down_load_url;
        public String area;
        public String content;
        /**
         * Kept as text with no default, so a missing score is null rather than zero and must be
         * parsed by the caller.
         */
        public String dou_ban_score;
        /**
         * The program's own duration strings, separate from each episode's; neither pair is parsed
         * or combined here.
         */
        public String duration_minute;
        public String duration_second;
        /**
         * Text only; nothing ties it to the size of list_series or checks it against the number of
         * entries.
         */
        public String episode_number;
        public String id;
        public String img_h_url;
        public String img_icon_url;
        public String img_payment_cornermark_url;
        public String img_program_type_cornermark_url;
        /**
         * Lower-case here, whereas SeriesBean's field is Img_s_url; both classes expose their
         * field through an accessor named getImg_s_url.
         */
        public String img_s_url;
        public String img_v_url;
        public String link_package;
        public String olt;
        public String own_score;
        public String partner_business_type;
        public String pay_type;
        public String program_type;
        public String source;
        public String sub_title;
        public String svip_free;
        public String tags;
        /**
         * The program's own third_id; getNextVideo compares subVID against the entries in
         * list_series and never against this field.
         */
        public String third_id;
        public String title;
        public String vs_title;
        public String vs_value;
        public String vt;
        /**
         * Text, not parsed or range-checked in this class.
         */
        public String year;

        /**
         * May be null; getNextVideo then returns null instead of throwing.
         */
        public List<SeriesBean> list_series;

        public String getApk_down_load_url() {
            return apk_down_load_url;
        }

        public String getArea() {
            return area;
        }

        public String getContent() {
            return content;
        }

        public String getDou_ban_score() {
            return dou_ban_score;
        }

        public String getDuration_minute() {
            return duration_minute;
        }

        public String getDuration_second() {
            return duration_second;
        }

        public String getEpisode_number() {
            return episode_number;
        }

        public String getId() {
            return id;
        }

        public String getImg_h_url() {
            return img_h_url;
        }

        public String getImg_icon_url() {
            return img_icon_url;
        }

        public String getImg_payment_cornermark_url() {
            return img_payment_cornermark_url;
        }

        public String getImg_program_type_cornermark_url() {
            return img_program_type_cornermark_url;
        }

        public String getImg_s_url() {
            return img_s_url;
        }

        public String getImg_v_url() {
            return img_v_url;
        }

        public String getLink_package() {
            return link_package;
        }

        public String getOlt() {
            return olt;
        }

        public String getOwn_score() {
            return own_score;
        }

        public String getPartner_business_type() {
            return partner_business_type;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getProgram_type() {
            return program_type;
        }

        public String getSource() {
            return source;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getSvip_free() {
            return svip_free;
        }

        public String getTags() {
            return tags;
        }

        public String getThird_id() {
            return third_id;
        }

        public String getTitle() {
            return title;
        }

        public String getVs_title() {
            return vs_title;
        }

        public String getVs_value() {
            return vs_value;
        }

        public String getVt() {
            return vt;
        }

        public String getYear() {
            return year;
        }

        public void setApk_down_load_url(String apk_down_load_url) {
            this.apk_down_load_url = apk_down_load_url;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDou_ban_score(String dou_ban_score) {
            this.dou_ban_score = dou_ban_score;
        }

        public void setDuration_minute(String duration_minute) {
            this.duration_minute = duration_minute;
        }

        public void setDuration_second(String duration_second) {
            this.duration_second = duration_second;
        }

        public void setEpisode_number(String episode_number) {
            this.episode_number = episode_number;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImg_h_url(String img_h_url) {
            this.img_h_url = img_h_url;
        }

        public void setImg_icon_url(String img_icon_url) {
            this.img_icon_url = img_icon_url;
        }

        public void setImg_payment_cornermark_url(String img_payment_cornermark_url) {
            this.img_payment_cornermark_url = img_payment_cornermark_url;
        }

        public void setImg_program_type_cornermark_url(String img_program_type_cornermark_url) {
            this.img_program_type_cornermark_url = img_program_type_cornermark_url;
        }

        public void setImg_s_url(String img_s_url) {
            this.img_s_url = img_s_url;
        }

        public void setImg_v_url(String img_v_url) {
            this.img_v_url = img_v_url;
        }

        public void setLink_package(String link_package) {
            this.link_package = link_package;
        }

        public void setOlt(String olt) {
            this.olt = olt;
        }

        public void setOwn_score(String own_score) {
            this.own_score = own_score;
        }

        public void setPartner_business_type(String partner_business_type) {
            this.partner_business_type = partner_business_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public void setProgram_type(String program_type) {
            this.program_type = program_type;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public void setSvip_free(String svip_free) {
            this.svip_free = svip_free;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setThird_id(String third_id) {
            this.third_id = third_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVs_title(String vs_title) {
            this.vs_title = vs_title;
        }

        public void setVs_value(String vs_value) {
            this.vs_value = vs_value;
        }

        public void setVt(String vt) {
            this.vt = vt;
        }

        public void setYear(String year) {
            this.year = year;
        }

        /**
         * Stores the caller's list itself, so later changes the caller makes show up in
         * getNextVideo, and passing null makes getNextVideo return null.
         */
        public void setList_series(List<SeriesBean> list_series) {
            this.list_series = list_series;
        }

        @Override
        public String toString() {
            // Prints thirty fields in alphabetical order, the same order as their declarations, so
            // a new field that should appear in logs belongs at the same place in both lists.
            return "DataBean{" +
                    "apk_down_load_url='" + apk_down_load_url + '\'' +
                    ", area='" + area + '\'' +
                    ", content='" + content + '\'' +
                    ", dou_ban_score='" + dou_ban_score + '\'' +
                    ", duration_minute='" + duration_minute + '\'' +
                    ", duration_second='" + duration_second + '\'' +
                    ", episode_number='" + episode_number + '\'' +
                    ", id='" + id + '\'' +
                    ", img_h_url='" + img_h_url + '\'' +
                    ", img_icon_url='" + img_icon_url + '\'' +
                    ", img_payment_cornermark_url='" + img_payment_cornermark_url + '\'' +
                    ", img_program_type_cornermark_url='" + img_program_type_cornermark_url + '\'' +
                    ", img_s_url='" + img_s_url + '\'' +
                    ", img_v_url='" + img_v_url + '\'' +
                    ", link_package='" + link_package + '\'' +
                    ", olt='" + olt + '\'' +
                    ", own_score='" + own_score + '\'' +
                    ", partner_business_type='" + partner_business_type + '\'' +
                    ", pay_type='" + pay_type + '\'' +
                    ", program_type='" + program_type + '\'' +
                    ", source='" + source + '\'' +
                    ", sub_title='" + sub_title + '\'' +
                    ", svip_free='" + svip_free + '\'' +
                    ", tags='" + tags + '\'' +
                    ", third_id='" + third_id + '\'' +
                    ", title='" + title + '\'' +
                    ", vs_title='" + vs_title + '\'' +
                    ", vs_value='" + vs_value + '\'' +
                    ", vt='" + vt + '\'' +
                    ", year='" + year + '\'' +
                    '}';
        }

        /**
         * Holds an id, name and pic, all strings; it has no behavior beyond accessors and
         * toString.
         */
        public static class DirectorBean {
            /**
             * All three are null until set; nothing in this class checks or normalizes them.
             */
            public String id;
            public String name;
            public String pic;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            @Override
            public String toString() {
                // Same quoted format as the other toString methods, so a null name prints as
                // 'null'.
                return "DirectorBean{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", pic='" + pic + '\'' +
                        '}';
            }
        }

        /**
         * Same shape as DirectorBean: id, name and pic strings with plain accessors.
         */
        public static class ActorBean {
            /**
             * Like DirectorBean, it does not implement Serializable, so Java serialization of a
             * Serializable object that held an instance of it would throw
             * NotSerializableException.
             */
            public String id;
            public String name;
            public String pic;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            @Override
            public String toString() {
                // Prints the same three fields in the same order as DirectorBean; only the class
                // label differs.
                return "ActorBean{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", pic='" + pic + '\'' +
                        '}';
            }
        }
    }
}
