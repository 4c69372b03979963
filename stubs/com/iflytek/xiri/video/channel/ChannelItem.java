/*
 * Stand-in for the iFlytek Xiri voice SDK (com.iflytek.xiri.video.channel): one channel of the
 * list an app hands to the voice assistant.
 */
package com.iflytek.xiri.video.channel;

public class ChannelItem {
    public String name;
    public String number;
    public int cachehours;
}
