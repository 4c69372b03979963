/*
 * Turns playback calls into viewing records. startPlayback and pausePlayback each latch their
 * first timestamp, and stopPlayback saves a record for the current channel, then clears all state.
 * A saved record spans from the pause time to the stop time. It is passed to
 * FrequentChannelManager.addRecord and kept in a local batch, which UploadTask writes through
 * DbManager once it holds 10 records.
 */
package com.ralredor.tvcore.track;

import android.content.Context;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.db.DbManager;
import com.ralredor.tvcore.epg.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个对象只负责将播放记录保存在本地数据库，每累计 10 条记录保存一次
 */
public class PlayUrlTrack {

    private static final String TAG = "PlayUrlTrack";

    private List<WatchRecord> records;
    private Context context;
    private Channel channel;
    private long startTime;
    private long pauseTime;
    private List<WatchRecord> tmpStamps;

    public PlayUrlTrack(Context context) {
        this.context = context;
        reset();
    }

    public void setChannel(Channel ch) {
        channel = ch;
    }

    public void startPlayback() {
        // Only the first start after a reset counts; later calls keep it.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
    }

    public void pausePlayback() {
        if (pauseTime == -1) {
            pauseTime = System.currentTimeMillis();
        }
    }

    public void stopPlayback() {
        saveRecord();

        reset();
    }

    private void reset() {
        channel = null;
        startTime = -1;
        pauseTime = -1;
    }

    private void saveRecord() {
        if (startTime != -1 && channel != null) {
            long endTime = System.currentTimeMillis();
            // Without a pause the duration stays -1 and no record is saved; a record also needs a
            // start and a set channel.
            int duration = -1;
            if (pauseTime != -1) {
                duration = (int)(endTime - pauseTime);
            }
            if (duration <= 0) {
                Logger.debug(TAG, "DURATION < 0");
                return;
            }
            if (records == null) {
                records = new ArrayList<>();
            }
            WatchRecord record = new WatchRecord();
            record.setCode(String.valueOf(channel.hashCode()));
            record.setStartTime(pauseTime);
            record.setEndTime(endTime);
            FrequentChannelManager.getInstance().addRecord(record);
            records.add(record);
            Logger.debug(TAG, "SIZE:" + records.size());
            // The full batch is handed to the task and the field cleared, so later records start a
            // new list that the task never sees.
            if (records.size() >= 10) {
                tmpStamps = records;
                records = null;
                new UploadTask(tmpStamps).execute(new Void[0]);
            }
        }
    }

    /**
     * Writes whatever is pending, logs any exception and drops the pending list either way.
     */
    public void flushRecords() {
        try {
            DbManager.getInstance(context).saveWatchRecords(records);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "", e);
        }
        records = null;
    }

    private class UploadTask extends BackgroundTask2 {
        private final List<WatchRecord> batch;

        UploadTask(List<WatchRecord> batch) {
            this.batch = batch;
        }

        @Override
        protected Void doInBackground() {
            synchronized (batch) {
                DbManager.getInstance(context).saveWatchRecords(batch);
            }
            return null;
        }
    }
}
