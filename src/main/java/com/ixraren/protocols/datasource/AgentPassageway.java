package com.ixraren.protocols.datasource;

/**
 * 播放引擎向P2P/DRM代理通报播放状态的通道
 */
public interface AgentPassageway {

    void setP2PStatus(String tag, String url, int status);

    void setPlayCurrentPos(String tag, String url, int pos);

    void setPlayBuffer(String tag, String url, int buffer);

    int[] getP2PBufferTimes(String url);

    void onDrmPlayReady();
}
