/*
 * Holds one task as parsed from the task responses and derives its kind and state from three
 * numbers: type, replayType and doneStatus. A task is a watch task when type is 1 and a daily task
 * when replayType is 1, and the state helpers read doneStatus using the codes listed below. For
 * any task, at most one of isCompleted, isReceive and isNormal is true, and a non-daily task with
 * any status other than 1, 2 or 3 has none of them.
 */
package com.ralredor.newlive.task.entity;

public class TaskInfo {

    /**
     * Checked against code by isClockInTask and used as the cache key by
     * TaskManager.getClockInTask.
     */
    public static final String CODE_CLOCK_IN = "TvDailyActive"; // APP签到任务编码
    private static final int TYPE_WATCH = 1; // 观看频道任务
    // 任务状态 0未知 1已领取 2终局状态 3普通状态
    private static final int STATE_UNKNOW = 0;
    private static final int STATE_RECEIVE = 1;
    private static final int STATE_COMPLETE = 2;
    private static final int STATE_NORMAL = 3;

    private String name;
    private String subTitle;
    private String code;
    private int coin;
    private int dayDoCountMax;
    /**
     * Status code from the list above; TaskManager.refreshTask compares only this field to decide
     * whether a refreshed task replaces the cached one.
     */
    private int doneStatus;
    private int getCoin;
    private int replayType;
    private String jumpInfo;
    private String jumpTag;
    private String jumpUrl;
    private int type;
    /**
     * A JSON array of tag strings held as text, parsed by TaskManager.findWatchTask to match
     * channel names.
     */
    private String chaTag;
    private int chaWatchTime; // 频道观看时长
    private int dayCompCount;

    public int getDoneStatus() {
        return doneStatus;
    }

    public void setDoneStatus(int doneStatus) {
        this.doneStatus = doneStatus;
    }

    public int getGetCoin() {
        return getCoin;
    }

    public void setGetCoin(int getCoin) {
        this.getCoin = getCoin;
    }

    public int getDayCompCount() {
        return dayCompCount;
    }

    public void setDayCompCount(int dayCompCount) {
        this.dayCompCount = dayCompCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getDayDoCountMax() {
        return dayDoCountMax;
    }

    public void setDayDoCountMax(int dayDoCountMax) {
        this.dayDoCountMax = dayDoCountMax;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChaTag() {
        return chaTag;
    }

    public void setChaTag(String chaTag) {
        this.chaTag = chaTag;
    }

    public int getChaWatchTime() {
        return chaWatchTime;
    }

    public void setChaWatchTime(int chaWatchTime) {
        this.chaWatchTime = chaWatchTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getReplayType() {
        return replayType;
    }

    public void setReplayType(int replayType) {
        this.replayType = replayType;
    }

    public String getJumpTag() {
        return jumpTag;
    }

    public void setJumpTag(String jumpTag) {
        this.jumpTag = jumpTag;
    }

    /**
     * replayType 1 marks a daily task, which changes how isCompleted and isReceive read
     * doneStatus.
     */
    public boolean isDayTask() {
        return replayType == 1;
    }

    public boolean isClockInTask() {
        return CODE_CLOCK_IN.equals(code);
    }

    public boolean isWatchTask() {
        return type == TYPE_WATCH;
    }

    /**
     * Non-daily tasks are complete only at status 2, while a daily task counts as complete at
     * every status except 3. For example, a daily task at status 1 is complete, but a non-daily
     * task at status 1 is only received.
     */
    public boolean isCompleted() {
        return doneStatus == STATE_COMPLETE || (isDayTask() && doneStatus != STATE_NORMAL);
    }

    /**
     * Daily tasks never report received, since isCompleted already covers their status 1.
     */
    public boolean isReceive() {
        return !isDayTask() && doneStatus == STATE_RECEIVE;
    }

    public boolean isNormal() {
        return doneStatus == STATE_NORMAL;
    }

}
