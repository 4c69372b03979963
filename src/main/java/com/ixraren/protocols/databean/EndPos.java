package com.ixraren.protocols.databean;

/**
 * 结束位置类型，值(秒)随每次播放设置
 */
public enum EndPos {
    NULL, PROBATION, TAIL;

    private int value;

    public EndPos setValue(int value) {
        this.value = value;
        return this;
    }

    public int getValue() {
        return value;
    }
}
