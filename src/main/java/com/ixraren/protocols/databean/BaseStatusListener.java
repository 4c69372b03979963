package com.ixraren.protocols.databean;

/**
 * 播放引擎的状态和事件回调
 */
public interface BaseStatusListener {

    /**
     * status: 0 idle, 1 released, 2 error, 3 source set, 4 prepared, 5 playing, 6 stopped,
     * 7 paused, 8 completed
     */
    void onStatus(int status, MediaPlayInfo info);

    void onEvent(int event, MediaPlayInfo info);
}
