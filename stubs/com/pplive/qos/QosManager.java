/*
 * Stand-in for the PPTV QoS SDK (com.pplive.qos.QosManager): no QoS service here, so the play
 * states it is told of are recorded and sent nowhere.
 */
package com.pplive.qos;

import android.content.Context;

public class QosManager {
    private static final QosManager INSTANCE = new QosManager();

    public static QosManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OnlineWatcher watcher, String ip, String playXml) {
    }

    public void onNewStart(int state) {
    }

    public void onPrepared(int state) {
    }

    public void onStart(QosInfo info, int state, boolean isFtEnd) {
    }

    public void onBufferStart(int state) {
    }

    public void onPlayStateChanged(int state) {
    }

    public void onSeek(QosInfo info, int state) {
    }

    public void onStop(QosInfo info, int state) {
    }
}
