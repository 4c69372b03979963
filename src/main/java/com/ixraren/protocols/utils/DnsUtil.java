package com.ixraren.protocols.utils;

/**
 * 接口域名的IP策略。未配置域名到IP的映射，地址原样使用
 */
public class DnsUtil {

    public static String ChangeUrlIpStrategy(String url) {
        return url;
    }
}
