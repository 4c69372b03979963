/*
 * Holds one ad's lifecycle code plus its display start and end times; status reads and writes
 * happen under the object's lock. The codes are ordered so range tests work: below STATUS_SHOWING
 * means not yet displayed and above it means terminal, which isTerminated, isBeforeShowing and
 * getDuration all rely on.
 */
package com.ralrebex.sdk.ad.ui;

import java.io.Serializable;

public class AdStatus implements Serializable {
    /** 状态：无状态 */
    public static final int STATUS_NONE = 0;

    /** 状态：创建，刚调用 open() */
    public static final int STATUS_OPENING = 1;

    /** 状态：数据请求成功，正在创建视图 */
    public static final int STATUS_REQUESTING = 2;

    /** 状态：显示阶段 */
    public static final int STATUS_SHOWING = 3;

    //////////////////////// 以下是终结状态 ////////////////////////////

    /** 状态：失败 */
    public static final int STATUS_FAILED = 4;

    /** 状态：完成 */
    public static final int STATUS_COMPLETED = 5;

    /** 状态：被关闭，调用了close() */
    public static final int STATUS_CLOSED = 6;

    /** 状态：detach from window */
    public static final int STATUS_DETACHED = 7;

    /** 状态：被跳过 */
    public static final int STATUS_SKIPPED = 8;

    /**
     * Also terminal, like every code above 3; any new terminal code must stay above STATUS_SHOWING
     * for the range checks to hold.
     */
    public static final int STATUS_DESTROYED = 9;

    public static final String TAG = AdStatus.class.getSimpleName();

    private volatile int status;
    /**
     * markStart and markEnd write these without the lock; volatile makes each write visible to
     * getDuration on other threads.
     */
    private volatile long startTime;
    private volatile long endTime;

    public AdStatus() {
        status = STATUS_NONE;
    }

    public synchronized int getStatus() {
        return status;
    }

    /**
     * There is no transition check, so any code may replace any other; callers test isTerminated
     * themselves before ending an ad.
     */
    public synchronized void setStatus(int newStatus) {
        status = newStatus;
    }

    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    public void markEnd() {
        endTime = System.currentTimeMillis();
    }

    /** 如果已处于终结状态则返回显示耗时，否则返回-1。 */
    public synchronized long getDuration() {
        // Start 1000 and end 16000 give 15000 ms; any non-terminal status returns -1 whatever the
        // times are.
        long duration = -1;
        if (status > STATUS_SHOWING) {
            duration = endTime - startTime;
        }
        return duration;
    }

    public synchronized boolean isIdle() {
        return status == STATUS_NONE;
    }

    public synchronized boolean isOpening() {
        return STATUS_OPENING == status;
    }

    public synchronized boolean isShowing() {
        return STATUS_SHOWING == status;
    }

    public synchronized boolean isTerminated() {
        return status > STATUS_SHOWING;
    }

    public synchronized boolean isBeforeShowing() {
        return status < STATUS_SHOWING;
    }

    public String toString() {
        return TAG + "{" + "status=" + status + "}";
    }
}
