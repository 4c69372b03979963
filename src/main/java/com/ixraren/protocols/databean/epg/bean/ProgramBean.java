/*
 * Holds the descriptive data of one programme as public string fields with matching getters and
 * setters, plus a nested LinkPackage, which in turn holds an ActionPara, for launching it. Values
 * can be written straight into the public fields or through the setters. Both paths reach the same
 * storage, since no accessor copies, checks or converts anything. All three types implement
 * Serializable, so a whole programme, nested launch data included, can go through Java object
 * serialization as one graph.
 */
package com.ixraren.protocols.databean.epg.bean;

import java.io.Serializable;

/**
 * 节目类
 */
public class ProgramBean implements Serializable {
    /**
     * Fixes the serialization identity of ProgramBean. While it stays 1L, streams written before a
     * compatible field change still read back, and changing it makes older streams fail with
     * InvalidClassException. LinkPackage and ActionPara declare no such field, so their
     * identifiers are computed from their class shape, and any change to those classes breaks
     * older streams.
     */
    public static final long serialVersionUID = 1L;
    /**
     * Every field is kept as text, including numeric-looking ones such as year, episode_number,
     * dou_ban_score and the durations. Callers must parse them and handle null or non-numeric
     * values.
     */
    public String actor;
    public String apk_down_load_url;
    public String area;
    public String content;
    public String director;
    public String dou_ban_score;
    /**
     * Minutes and seconds are separate fields. Neither is derived from the other here.
     */
    public String duration_minute;
    public String duration_second;
    public String episode_number;
    public String id;
    /**
     * Five image fields sit side by side here, and nothing checks that any of them is a
     * well-formed URL, so image loaders must cope with null or malformed text.
     */
    public String img_h_url;
    public String img_payment_cornermark_url;
    public String img_program_type_cornermark_url;
    public String img_s_url;
    public String img_v_url;
    /**
     * Only reference field; the rest are strings. toString prints it through LinkPackage.toString.
     */
    public LinkPackage link_package;
    public String olt;
    public String partner_business_type;
    public String program_type;
    public String source;
    public String sub_title;
    public String tags;
    public String third_id;
    public String title;
    public String vs_title;
    public String vs_value;
    public String vt;
    public String year;

    /**
     * Getters return the field as stored, null included, with no default or conversion. Because
     * the fields are public, a direct write elsewhere shows up here at once.
     */
    public String getActor() {
        return actor;
    }

    public String getApk_down_load_url() {
        return apk_down_load_url;
    }

    public String getArea() {
        return area;
    }

    public String getContent() {
        return content;
    }

    public String getDirector() {
        return director;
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

    /**
     * Returns the same LinkPackage object the bean holds, not a copy, so changes made through it
     * also change this programme and what toString prints.
     */
    public LinkPackage getLink_package() {
        return link_package;
    }

    public String getOlt() {
        return olt;
    }

    public String getPartner_business_type() {
        return partner_business_type;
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

    /**
     * Setters accept any value, null included, and do no trimming or validation. A later call
     * simply overwrites the earlier one.
     */
    public void setActor(String actor) {
        this.actor = actor;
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

    public void setDirector(String director) {
        this.director = director;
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

    /**
     * Stores the reference as given, so afterwards the caller and this bean share one LinkPackage.
     * Passing null detaches the launch data.
     */
    public void setLink_package(LinkPackage link_package) {
        this.link_package = link_package;
    }

    public void setOlt(String olt) {
        this.olt = olt;
    }

    public void setPartner_business_type(String partner_business_type) {
        this.partner_business_type = partner_business_type;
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
     * Lists every field, and nested ones through their own toString, so output length grows with
     * content and image URLs.
     */
    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an unset title prints as
        // title='null' and cannot be told apart from a title whose text is null. link_package
        // prints unquoted, as LinkPackage{...} or null.
        return "ProgramBean{" +
                "actor='" + actor + '\'' +
                ", apk_down_load_url='" + apk_down_load_url + '\'' +
                ", area='" + area + '\'' +
                ", content='" + content + '\'' +
                ", director='" + director + '\'' +
                ", dou_ban_score='" + dou_ban_score + '\'' +
                ", duration_minute='" + duration_minute + '\'' +
                ", duration_second='" + duration_second + '\'' +
                ", episode_number='" + episode_number + '\'' +
                ", id='" + id + '\'' +
                ", img_h_url='" + img_h_url + '\'' +
                ", img_payment_cornermark_url='" + img_payment_cornermark_url + '\'' +
                ", img_program_type_cornermark_url='" + img_program_type_cornermark_url + '\'' +
                ", img_s_url='" + img_s_url + '\'' +
                ", img_v_url='" + img_v_url + '\'' +
                ", link_package=" + link_package +
                ", olt='" + olt + '\'' +
                ", partner_business_type='" + partner_business_type + '\'' +
                ", program_type='" + program_type + '\'' +
                ", source='" + source + '\'' +
                ", sub_title='" + sub_title + '\'' +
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
     * Groups the launch data for the programme: package name and class, an action URI, and the
     * parameters in action_para.
     */
    public static class LinkPackage implements Serializable {
        /**
         * ActionPara implements Serializable as well, and the chain matters. If either nested
         * class dropped it, serializing a ProgramBean with non-null launch data would throw
         * NotSerializableException, while a ProgramBean with a null link_package would still
         * serialize.
         */
        public ActionPara action_para;
        public String action_uri;
        public String package_class;
        public String package_name;

        /**
         * Returns the nested parameter object itself, which is null when none was set, so check it
         * before reading DETAIL_ID_EXTRA through it.
         */
        public ActionPara getAction_para() {
            return action_para;
        }

        public String getAction_uri() {
            return action_uri;
        }

        public String getPackage_class() {
            return package_class;
        }

        public String getPackage_name() {
            return package_name;
        }

        /**
         * Replaces the nested parameter object by reference. Setting null removes the parameters
         * but keeps the package name, class and URI.
         */
        public void setAction_para(ActionPara action_para) {
            this.action_para = action_para;
        }

        public void setAction_uri(String action_uri) {
            this.action_uri = action_uri;
        }

        public void setPackage_class(String package_class) {
            this.package_class = package_class;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        @Override
        public String toString() {
            // Prints action_para through ActionPara.toString, or as null, so a full ProgramBean
            // dump nests three levels of braces.
            return "LinkPackage{" +
                    "action_para=" + action_para +
                    ", action_uri='" + action_uri + '\'' +
                    ", package_class='" + package_class + '\'' +
                    ", package_name='" + package_name + '\'' +
                    '}';
        }

        /**
         * The field keeps its upper-case name as it stands. The accessors are named after it, so
         * renaming the field means renaming them too.
         */
        public static class ActionPara implements Serializable {
            public String DETAIL_ID_EXTRA;

            /**
             * Returns the raw value with no default, so an unset parameter comes back null.
             */
            public String getDETAIL_ID_EXTRA() {
                return DETAIL_ID_EXTRA;
            }

            /**
             * Overwrites the only parameter this class carries, so each LinkPackage holds at most
             * one such value.
             */
            public void setDETAIL_ID_EXTRA(String DETAIL_ID_EXTRA) {
                this.DETAIL_ID_EXTRA = DETAIL_ID_EXTRA;
            }

            @Override
            public String toString() {
                // Quotes the value like the outer toString methods do, so an unset parameter
                // prints as DETAIL_ID_EXTRA='null'.
                return "ActionPara{" +
                        "DETAIL_ID_EXTRA='" + DETAIL_ID_EXTRA + '\'' +
                        '}';
            }
        }
    }
}
