package com.ixraren.protocols.databean;

/**
 * SDK认证返回的配置(config字段)
 */
public class ConfigBean {

    /** 签名与解密用的密钥 */
    public String validate;

    /** 权限开关，1为开 */
    public int permission_loop;
    public int permission_vod_live;
    public int permission_bip;
    public int permission_qos;
    public int permission_shop;

    public String loop_category_id;
    public String imageCode;

    public String appplt;
    public String appid;
    public String app_name;
    public String app_number;
    public String app_cate;
    public String app_tec;
    public String app_version_type;
    public String mac;
    public String play_ppi;
    public String channel_id;
    public String ad_channel_id;
    public String ad_platform;
    public String bip_channel_id;
}
