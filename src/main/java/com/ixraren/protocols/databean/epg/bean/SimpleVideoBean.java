package com.ixraren.protocols.databean.epg.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 节目单/剧集中的一个节目，按url(节目id)判断相同
 */
public class SimpleVideoBean implements Serializable {

    /** 节目id，或已生成的播放数据 */
    public Object url;
    public String title;
    /** 节目类型，1为广告 */
    public int videoType;
    public int vt;
    public String coverUrl;
    public String beginTime;
    public String endTime;
    /** 轮播附加字段: id, ad_duration, duration_second, station_id, program_id, play_day */
    public String[] extra;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleVideoBean)) {
            return false;
        }
        return Objects.equals(url, ((SimpleVideoBean) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
