package com.ixraren.protocols.databean.epg.bean;

import java.io.Serializable;

/**
 * 节目单中的一个正片，index为它在完整列表(含广告)中的位置
 */
public class OTTWrapperBean implements Serializable {

    public int index;
    public SimpleVideoBean data;
}
