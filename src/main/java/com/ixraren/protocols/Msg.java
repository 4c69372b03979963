package com.ixraren.protocols;

/**
 * 播放器模块间传递的消息
 */
public class Msg {

    public MsgCode msgCode;
    public Object obj;
    public Object obj1;
    public Object obj2;
    public Object obj3;
    /** 当前播放的VideoProps */
    public Object obj4;
}
