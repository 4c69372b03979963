package com.ixraren.statistic.bip;

/**
 * 播放过程中需要上报BIP的节点
 */
public interface StatisticsCallback {

    void onPreStarted(String vvid, String vid, String cid, String sectionId, String sectionTitle, int _X, String type, String typeName, String userType, long preTime);

    void onPrepared(int ft, int bitrate, int bwtype, String cdnip, String rdch, String rdchname);

    void onErrorPre(String currentFt);

    void onErrorAdOrPlay(String AD_ID, String order, String reason, int btPos, String cdnIP, String vvid, String extra, String category, String AD_TYPE);

    void onVideoStop(int ft, int bitrate, int bwtype, String cdnip, String rdch, String rdchname, int duration);

    void onSizeChangedSmall();

    void onSizeChangeFull();

    void onBtnSeek(boolean isForward);

    void onBtnPauseOrResume(boolean isPause);

    void onBtnMenu();

    void onBtnDown();

    void onChangeFtEnd(long switchBitrateTimeInMillsec);

    void onError(String errorCode);

    void onBufferingStart(int seekType);

    void onBufferingEnd(int seekType);
}
