package com.ixraren.statistic.utils;

/**
 * 统计日志的上报地址，参数直接拼在后面
 */
public class CountLogConstant {

    public static final String HOST_OTT_BOX = "http://bip.service.example/ottbox.gif?";
    public static final String HOST_SMART_IPAD = "http://bip.service.example/ipad.gif?";
    public static final String HOST_ERROR = "http://errlog.service.example/error?";
}
