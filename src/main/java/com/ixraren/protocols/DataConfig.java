package com.ixraren.protocols;

import com.ixraren.protocols.iplayer.IPlayer;

/**
 * 播放器SDK的全局配置开关
 */
public class DataConfig {

    /** 是否把缩放索引设置给播放器(VIDEO_SCALING_MODE) */
    public static boolean MEDIA_PLAYER_SCALE = true;

    /** XPlayer点播时是否拼接后续片源 */
    public static boolean X_PLAYER_SS = false;

    public static boolean h265_enabled = false;

    public static boolean fps50_enabled = false;

    /** h265开启时，ft高于该清晰度序号的h265码流不使用 */
    public static IPlayer.Definition H265_THRESHOLD = IPlayer.Definition.BD;

    public static IPlayer.Definition defaultFt = IPlayer.Definition.HD;

    public static int defaultScale = 0;

    public static boolean cibn_api = false;

    /** 详情接口换成精简详情接口 */
    public static boolean simple_detail = false;

    /** 日志攒够多少条写一次文件 */
    public static int LOG_CACHE_COUNT = 20;

    /**
     * 默认播放引擎序号, 0为系统播放器
     */
    public static int getDefaultEngIndex() {
        return 0;
    }
}
