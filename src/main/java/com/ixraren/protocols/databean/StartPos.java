package com.ixraren.protocols.databean;

/**
 * 起播位置类型，值(秒)随每次播放设置
 */
public enum StartPos {
    NULL, LIVE_SHIFT_SEEK, HEAD_START, LOOP_START, USER_SPECIFY, WATCH_RECORD_START;

    private int value;

    public StartPos setValue(int value) {
        this.value = value;
        return this;
    }

    public int getValue() {
        return value;
    }
}
