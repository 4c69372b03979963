package com.ixraren.protocols;

/**
 * 播放器SDK的环境常量
 */
public class Constants {

    /** 接口环境，PRE和SIT时替换为测试域名 */
    public enum HostLevel {
        PRD, PRE, SIT
    }

    public static HostLevel HOST_LEVEL = HostLevel.PRD;

    /** QoS服务地址 */
    public static String IP = "qos.service.example";
}
