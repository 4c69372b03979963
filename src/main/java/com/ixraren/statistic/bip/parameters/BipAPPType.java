package com.ixraren.statistic.bip.parameters;

/**
 * BIP日志的终端类型
 */
public enum BipAPPType {
    OTT_BOX, SMART_IPAD
}
