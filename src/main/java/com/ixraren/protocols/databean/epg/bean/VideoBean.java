package com.ixraren.protocols.databean.epg.bean;

/**
 * 当前播放的节目数据，由VideoProps带到各模块
 */
public class VideoBean {
}
