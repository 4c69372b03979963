/*
 * Tracks what the user watches and derives a ranked list of frequently watched channels. Playback
 * calls are forwarded to a PlayUrlTrack, which feeds finished viewing spans back through addRecord
 * into watchRecords, grouped by channel code. On a repeating timer driven by message 0 on the
 * main-looper handler, UpdateTask drains watchRecords into cumulative per-channel stats and picks
 * up to 25 channels by score. Their codes are matched against ChannelManager's channels by
 * hashCode, and message 1 copies the matches into frequentChannels and sends a local broadcast.
 * init must run before matchChannels or the timer, since both use the handler it creates.
 */
package com.ralredor.tvcore.track;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.IDataSource;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.util.SystemInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrequentChannelManager {

    private static final String TAG = "FrequentChannelManager";

    /**
     * Created eagerly at class load; getInstance returns this one shared instance.
     */
    private static FrequentChannelManager sInstance = new FrequentChannelManager();

    /**
     * 当前播放频道跟踪
     */
    private PlayUrlTrack playTrack;
    /**
     * 是否被观看的记录
     */
    private volatile Map<String, List<WatchRecord>> watchRecords;
    /**
     * 频道收视统计
     */
    private volatile List<ChannelStat> stats;
    /**
     * 最终本地用户收看时长最长频道
     */
    private Map<String, String> watchTimes;
    /**
     * Codes ranked by descending score, at most 25, set by refreshFrequentChannels; watchTimes
     * maps each of them to its rounded hours as a string.
     */
    private List<String> frequentCodes;
    /**
     * 在主线程中由 matchedChannels 复制得到的常看频道列表
     */
    private List<Channel> frequentChannels;
    /**
     * frequentCodes 中在当前已经加载的频道列表中对应的频道列表
     */
    List<Channel> matchedChannels = null;

    private Context context;
    /**
     * Created in init; carries message 0 (run an update) and message 1 (publish matched channels).
     */
    private MessageHandler handler;

    private FrequentChannelManager() {
        // do nothing
    }

    public static FrequentChannelManager getInstance() {
        return sInstance;
    }

    /**
     * The playback methods and flushRecords forward to the tracker and do nothing before init
     * creates it.
     */
    public void setChannel(Channel ch) {
        if (playTrack != null) {
            playTrack.setChannel(ch);
        }
    }

    public void startPlayback() {
        if (playTrack != null) {
            playTrack.startPlayback();
        }
    }

    public void pausePlayback() {
        if (playTrack != null) {
            playTrack.pausePlayback();
        }
    }

    public void stopPlayback() {
        if (playTrack != null) {
            playTrack.stopPlayback();
        }
    }

    /**
     * 将所有记录保存在数据库
     */
    public void flushRecords() {
        if (playTrack != null) {
            playTrack.flushRecords();
        }
    }

    /**
     * The handler is always bound to the main looper, whatever thread calls init. The play tracker
     * that LiveController drives is made here, and the first update is scheduled.
     */
    public void init(Context context) {
        this.context = context;
        handler = new MessageHandler();
        playTrack = new PlayUrlTrack(context);
        scheduleUpdate();
    }

    private void updateFrequentChannel() {
        Logger.debug(TAG, "updateFrequentChannel");
        new UpdateTask().execute(new Void[0]);
    }

    /**
     * 添加一个观看记录
     */
    public synchronized void addRecord(WatchRecord record) {
        // Synchronized with computeStats and refreshFrequentChannels on this instance, so a record
        // is either in the batch being drained or waits for the next update; a repeated code
        // appends to its existing list.
        if (record == null) {
            return;
        }
        Logger.debug(TAG, "watch code:" + record.getCode());
        if (watchRecords == null) {
            Logger.debug(TAG, "watch null");
            watchRecords = new HashMap<>();
        }
        if (watchRecords.keySet().contains(record.getCode())) {
            List<WatchRecord> list = watchRecords.get(record.getCode());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(record);
        } else {
            List<WatchRecord> records = new ArrayList<>();
            records.add(record);
            watchRecords.put(record.getCode(), records);
        }
    }

    /**
     * Drains pending records into stats, which persist across updates. Per code it sums duration
     * (end minus start) and score (each duration times calcWeight of how long ago it ended), then
     * adds both to an existing stat or creates one, recomputing hours from the cumulative
     * duration. Example: one 600,000 ms record that ended an hour ago gives weight about 1, score
     * about 600,000 and hours 0.2; merged into a stat of 1,200,000 ms it becomes 1,800,000 ms and
     * 0.5 hours.
     */
    private synchronized List<ChannelStat> computeStats() {
        if (watchRecords == null || watchRecords.size() <= 0) {
            return null;
        }

        Logger.debug(TAG, "watch info size:" + watchRecords.size());
        // The records are copied before clearing, so the shared map is empty for new records while
        // this batch is processed.
        Map<String, List<WatchRecord>> newRecords = new HashMap<>();
        newRecords.putAll(watchRecords);
        watchRecords.clear();

        if (stats == null) {
            stats = new ArrayList<>(newRecords.size());
        }

        for (String code: newRecords.keySet()) {
            List<WatchRecord> records = newRecords.get(code);
            if (records == null || records.size() <= 0) {
                continue;
            }
            long total = 0;
            double score = 0.0;
            long now = System.currentTimeMillis();
            for (WatchRecord r : records) {
                long duration = r.getEndTime() - r.getStartTime();
                score += calcWeight(now - r.getEndTime()) * duration;
                total += duration;
            }
            ChannelStat stat = findStat(code);
            if (stat != null) {
                Logger.debug(TAG, "pre total time:" + total);
                long dura = total + stat.getDuration();
                Logger.debug(TAG, "cur total time:" + dura);
                stat.setDuration(dura);
                stat.setScore(score + stat.getScore());
                stat.setHours(roundHours(dura));
            } else {
                stat = new ChannelStat();
                stat.setCode(code);
                stat.setScore(score);
                stat.setHours(roundHours(total));
                stat.setDuration(total);
                stats.add(stat);
            }
        }
        return null;
    }

    /**
     * Linear search by exact code; null when stats is empty or the code is empty.
     */
    private ChannelStat findStat(String code) {
        if (stats == null || stats.size() <= 0 || TextUtils.isEmpty(code)) {
            return null;
        }

        Logger.debug(TAG, "size:" + stats.size());
        for (ChannelStat stat : stats) {
            Logger.debug(TAG, "hashcode:" + stat.getCode());
            if (code.equals(stat.getCode())) {
                return stat;
            }
        }
        return null;
    }

    /**
     * Filters the stats, ranks them by score and publishes the result through matchChannels;
     * nothing changes when there are no stats.
     */
    private synchronized void refreshFrequentChannels() {
        if (stats == null || stats.size() <= 0) {
            return;
        }
        Logger.debug(TAG, "result size:" + stats.size());
        Map<String, String> freqTimes = new HashMap<>();
        ArrayList<String> freqCodes = new ArrayList<>();
        List<ChannelStat> channels = null;
        for (ChannelStat stat : stats) {
            // Hours is rounded to one decimal, so a stat of 150,000 ms (0.04 h, rounded to 0.0) is
            // skipped, while one of 180,000 ms (0.05 h, rounded up to 0.1) is kept.
            if (stat.getHours() < 0.1) {
                continue;
            }
            if (channels == null) {
                channels = new ArrayList<>();
            }
            channels.add(stat);
        }
        Logger.debug(TAG, "channel size:" + (channels == null? 0: channels.size()));
        // Each pass takes out the highest-scoring stat, so at most 25 codes are kept in descending
        // score order; ties go to the lowest index because the comparison is strict.
        int count = 25;
        for (int i = 0; i < count && channels != null && channels.size() > 0; i++) {
            try {
                double total = channels.get(0).getScore();
                int curIdx = 0;
                for (int j = 1; j < channels.size(); j++) {
                    if (channels.get(j).getScore() > total) {
                        total = channels.get(j).getScore();
                        curIdx = j;
                    }
                }
                // The code must parse as an int; a parse failure is caught and logged, and that
                // pass adds nothing.
                int code = Integer.parseInt(channels.get(curIdx).getCode());
                freqCodes.add(channels.get(curIdx).getCode());
                freqTimes.put(String.valueOf(code), String.valueOf(channels.get(curIdx).getHours()));
                channels.remove(curIdx);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
            }
        }
        // Both fields are replaced wholesale before matching against every channel ChannelManager
        // currently holds.
        setWatchTimes(freqTimes);
        setFrequentCodes(freqCodes);
        matchChannels(ChannelManager.getInstance().getAllChannels());
    }

    /**
     * Converts milliseconds to hours rounded half-up to one decimal. Going through the decimal
     * string makes the rounding follow the printed digits, so 5,580,000 ms (1.55 h) gives 1.6.
     */
    private double roundHours(long durationMillis) {
        double hours = durationMillis / (1000 * 60 * 60.0);
        String val = String.valueOf(hours);
        BigDecimal bd = new BigDecimal(val);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Weights a record by how many milliseconds ago it ended. Ages of zero or less give 0. The
     * weight is about 1 well before the 432,000,000 ms (5 day) mark, exactly 2 at it, and grows
     * rapidly after it. Because the argument is half the age in milliseconds, the change happens
     * within a few milliseconds of the mark; an age of one hour gives about 1.0.
     */
    private double calcWeight(long duration) {
        if (duration <= 0) {
            return 0.0;
        }
        long height = 5 * 24 * 60 * 60 * 1000;      // 5天
        return 1.0 / ((-Math.atan(0.5 * (duration - height)) + Math.PI / 2) / Math.PI);
    }

    /**
     * Bound to the main looper, so publishing frequentChannels and sending the broadcast happen on
     * the main thread.
     */
    private class MessageHandler extends Handler {
        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is the timer tick; UpdateTask does the work.
                case 0:
                    updateFrequentChannel();
                    break;
                case 1:
                    Logger.debug(TAG, "PRE:" + String.valueOf(frequentChannels));
                    // The existing list is cleared and refilled rather than replaced, so a
                    // reference returned earlier by getFrequentChannels sees the new contents.
                    if (frequentChannels == null) {
                        frequentChannels = new ArrayList<>();
                    } else {
                        frequentChannels.clear();
                    }
                    if (matchedChannels != null && matchedChannels.size() > 0) {
                        frequentChannels.addAll(matchedChannels);
                    }
                    Logger.debug(TAG, "cur:" + String.valueOf(frequentChannels));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.ralredor.base.action.REFRESH_FREQUENT_CHANNEL"));
                    break;
            }
        }
    }

    /**
     * One update cycle. Pending ticks are removed first, so only the tick scheduled at the end
     * stays queued and a single timer keeps running. Stats are recomputed only once addRecord has
     * created watchRecords.
     */
    class UpdateTask extends BackgroundTask2 {

        @Override
        protected Void doInBackground() {
            Logger.debug(TAG, "update start");
            handler.removeMessages(0);
            if (watchRecords != null) {
                Logger.debug(TAG, "start calcalate");
                computeStats();
                refreshFrequentChannels();
            }
            scheduleUpdate();
            return null;
        }
    }

    public IDataSource.DataObserver getDataObserver() {
        return dataObserver;
    }

    private IDataSource.DataObserver dataObserver = new IDataSource.DataObserver() {
        @Override
        public void onChange(int dataType) {
            // do nothing
        }
    };

    /**
     * Resolves frequentCodes in rank order to the first channel whose hashCode equals the parsed
     * code. It sets that channel's total watching hours from watchTimes, collects it in
     * matchedChannels, then posts message 1 to publish. Any pending publish is dropped first; an
     * empty code list or channel list returns before posting, which leaves the previous
     * frequentChannels in place.
     */
    public void matchChannels(List<Channel> channels) {
        handler.removeMessages(1);
        if (frequentCodes == null || frequentCodes.size() <= 0) {
            return;
        }

        if (channels == null || channels.size() <= 0) {
            return;
        }

        if (matchedChannels == null) {
            matchedChannels = new ArrayList<>();
        } else {
            matchedChannels.clear();
        }
        for (String fc : frequentCodes) {
            if (TextUtils.isEmpty(fc)) {
                continue;
            }
            String totalTime = watchTimes.get(fc);
            Channel frequentChannel = null;
            for (Channel ch: channels) {
                if (ch != null && Integer.parseInt(fc) == ch.hashCode()) {
                    frequentChannel = ch;
                    break;
                }
            }
            if (frequentChannel != null) {
                // totalTime is the hours string that refreshFrequentChannels stored for the same
                // code.
                frequentChannel.setTotalWatching(Double.parseDouble(totalTime));
                if (matchedChannels == null) {
                    matchedChannels = new ArrayList<>();
                }
                matchedChannels.add(frequentChannel);
            }
        }
        handler.sendEmptyMessage(1);
    }

    public List<Channel> getFrequentChannels() {
        return frequentChannels;
    }

    public void setWatchTimes(Map<String, String> times) {
        watchTimes = times;
    }

    public void setFrequentCodes(List<String> codes) {
        frequentCodes = codes;
    }

    /**
     * 30 minutes (1,800,000 ms) between updates, or 5 minutes (300,000 ms) in debug mode.
     */
    private void scheduleUpdate() {
        long time = 30 * 60 * 1000;
        if (SystemInfo.isDebugMode()) {
            time = 5 * 60 * 1000;           // DEBUG 模式下的频繁更新机制
        }
        handler.sendEmptyMessageDelayed(0, time);
    }

    /**
     * Cumulative figures for one channel code: duration in milliseconds, hours as its rounded
     * value, and score as the sum of weighted durations.
     */
    private class ChannelStat {
        private String code;
        private double score;
        private double hours;
        private long duration;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public double getHours() {
            return hours;
        }

        public void setHours(double hours) {
            this.hours = hours;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
