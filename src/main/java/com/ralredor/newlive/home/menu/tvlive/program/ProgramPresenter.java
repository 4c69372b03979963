/*
 * Presenter for the program guide. It tracks the channel, the day key and a reference time
 * (playbackMillis), loads that day's program list through ProgramCache, and pushes the list, the
 * entry to select and a day strip into the ProgramView given to attachView. attachView must come
 * first: it stores the view that every load writes to, loads the channel now playing, and
 * registers a receiver that turns appointment broadcasts into updateAppointState codes 0 to 7.
 * Clicking a program plays it live if it is playing, plays it from its start if it has ended, and
 * otherwise toggles its appointment. pendingContent is static and holds the program chosen for
 * playback until a load finds no play position.
 */
package com.ralredor.newlive.home.menu.tvlive.program;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ralredor.newlive.core.utils.DateUtils;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.newlive.home.menu.tvlive.ChannelPanelCallback;
import com.ralredor.newlive.subscribe.AppointmentLauncher;
import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.epg.Program;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.player.PlaybackState;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.util.ServerTime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramPresenter {

    /**
     * Compared by hashCode for change checks and by getId inside the load callback.
     */
    private Channel currentChannel;
    private long dayMillis = -1;              // 计算日期列表时的时间
    /**
     * Day of the list shown, in the ProgramCache date format; it is emptied by showRecommend.
     */
    private String dayKey = "";
    /**
     * Reference time that picks the highlighted program. Day selection moves it in whole days, and
     * program selection snaps it to a program's start.
     */
    private long playbackMillis = -1;         // 回放、直播时间点
    private Context context;
    private LiveController liveController;
    private ChannelManager channelRepository;
    private ChannelPanelCallback channelView;
    private AppointReceiver appointReceiver;
    private IntentFilter receiverFilter;     // 节目预约成功、失败、取消预约的广播
    private ProgramView programView;
    /**
     * Set when an ended program starts playing and cleared by loadChannel when the controller
     * reports no play position.
     */
    private static ProgramContent pendingContent = null;     // 开始回放的节目内容

    /**
     * Maps each action to a state code: appoint success 0, appoint failed 1, cancel success 2,
     * finish 3, replace success 4, replace failed 5, cancel failed 6, timeout failed 7. The
     * failures other than timeout pass no program, and replace success passes the new program
     * followed by the replaced one.
     */
    private class AppointReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            if ("broadcast_appoint_success".equals(intent.getAction())) {
                final ProgramContent program = (ProgramContent) intent.getParcelableExtra("param_program");
                programView.updateAppointState(0, program);

            } else if ("broadcast_appoint_failed".equals(intent.getAction())) {
                programView.updateAppointState(1);

            } else if ("broadcast_cancel_success".equals(intent.getAction())) {
                final ProgramContent program = (ProgramContent) intent.getParcelableExtra("param_program");
                programView.updateAppointState(2, program);

            } else if ("broadcast_finish_appoint".equals(intent.getAction())) {
                final ProgramContent program = (ProgramContent) intent.getParcelableExtra("param_program");
                programView.updateAppointState(3, program);
            } else if ("broadcast_replace_success".equals(intent.getAction())) {
                final ProgramContent program = (ProgramContent) intent.getParcelableExtra("param_program");
                ProgramContent oldPro = (ProgramContent) intent.getParcelableExtra("param_replaced_program");
                programView.updateAppointState(4, program, oldPro);

            } else if ("broadcast_replace_appoint_failed".equals(intent.getAction())) {
                programView.updateAppointState(5);

            } else if ("broadcast_cancel_appoint_failed".equals(intent.getAction())) {
                programView.updateAppointState(6);

            } else if ("broadcast_timeout_appoint_failed".equals(intent.getAction())) {
                final ProgramContent pro = (ProgramContent) intent.getParcelableExtra("param_program");
                programView.updateAppointState(7, pro);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AppointCallBackType { }

    public ProgramPresenter(Context context, LiveController liveController, ChannelPanelCallback channelView) {
        this.context = context;
        this.liveController = liveController;
        this.channelRepository = ChannelManager.getInstance();
        this.channelView = channelView;
    }

    public static ProgramContent getPendingContent() {
        return pendingContent;
    }

    public void refresh() {
        // Passing true bypasses the unchanged-channel-and-day early return in loadChannelPrograms,
        // which forces a fresh request.
        loadChannel(currentChannel, true);
        // The day strip follows the day loaded: a same-channel load leaves it where it was.
        programView.setDayKey(dayKey);
    }

    // 获取7天前及10天的日期数据
    public void loadDayList(String dayKey) {
        // The strip is rebuilt when it was never built or the server day of month differs from the
        // day it was built on; otherwise only the selection moves.
        if (dayMillis > 0 && DateUtils.getDayOfMonth(ServerTime.getServerTime()) == DateUtils.getDayOfMonth(dayMillis)) {
            // 只需要刷新选中状态
            programView.setDayKey(dayKey);
        } else {
            // 重新计算日期列表
            dayMillis = ServerTime.getServerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dayMillis);
            // 往前推一个星期
            int day = -7;
            calendar.add(Calendar.DAY_OF_YEAR, day);
            List<ProgramDateItem> dateList = new ArrayList<>();
            // Blank items at both ends pad the strip to 12 entries, so each day's list index is i
            // + 1.
            dateList.add(0, new ProgramDateItem());

            // Defaults to today's index 7; it stays 7 if dayKey matches none of the ten days.
            int selection = 7;
            // 往后推10天
            for (int i = 0; i < 10; i++) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                ProgramDateItem dateItem = new ProgramDateItem();
                dateItem.week = DateUtils.getFullDayLabel(calendar);
                dateItem.shortWeek = DateUtils.getShortDayLabel(calendar);
                dateItem.programDate = ProgramCache.formatDate(calendar.getTimeInMillis());
                if (dayKey.equals(dateItem.programDate)) {
                    selection = i + 1;
                }
                dateList.add(dateItem);
            }
            dateList.add(new ProgramDateItem());
            programView.showDays(dateList, selection);
        }
    }

    public void switchChannel(Channel channel) {
        loadChannel(channel, false);
    }

    public void loadChannel(Channel channel, boolean currentDate) {
        if (channel == null) {
            return;
        }
        // No play position means nothing is playing back, so the pending playback program is
        // dropped.
        if (liveController.getPlayPosition() <= 0) {
            pendingContent = null;
        }
        // 1.处于切台延时时，不要改变日期
        // 2.若当前播放的与节目单频道相同，且回放时间大于0,则默认显示回放时间的节目单
        // 3.不是正在直播的频道，默认显示服务器时间当天的节目单
        if (null == currentChannel || currentChannel.hashCode() != channel.hashCode() || !channelView.isProgramFocused()) {
            // 正在播放才获取直播时间
            if (liveController.getPlayPosition() > 0 && LiveController.getCurrentChannel() != null && channel.hashCode() == LiveController.getCurrentChannel().hashCode()) {
                // The reference time and day come from the play position only when this channel is
                // the one playing with a positive position; for example, a position inside
                // yesterday's program opens yesterday's list.
                playbackMillis = liveController.getPlayPosition();
                dayKey = ProgramCache.formatDate(playbackMillis);
            } else {
                // Otherwise both come from server time, so the list opens on today. When the same
                // channel is reloaded while the program pane has focus, neither is touched and the
                // current day stays.
                playbackMillis = ServerTime.getServerTime();
                dayKey = ProgramCache.formatDate(ServerTime.getServerTime());
            }
        }
        // currentDate is passed as dateChanged, so true forces the request.
        loadChannelPrograms(channel, currentDate, dayKey);
    }

    public void loadChannelPrograms(final Channel channel, final boolean dateChanged, final String day) {
        // Skips the request when nothing changed: same channel by hashCode, same non-empty day,
        // and no forced reload.
        if (channel == null || (!dateChanged && channel != null && currentChannel != null && channel.hashCode() ==
                currentChannel.hashCode() && !TextUtils.isEmpty(day) && day.equals(dayKey))) {
            return;
        }
        boolean shouldLoadChannel = true;
        // shouldLoadChannel drives setNextEnabled and setPrevEnabled, and decides whether
        // showPrograms rebuilds the day strip.
        if (currentChannel != null && channel.hashCode() == currentChannel.hashCode()) {
            // 频道未发生改变(可能存在日期改变)
            shouldLoadChannel = false;
        }
        dayKey = day;
        currentChannel = channel;
        if (null != channel) {
            programView.setNextEnabled(shouldLoadChannel);
            if (!channel.canTimeShift()) {
                // 不支持回放的频道，日期翻阅在一天范围以内
                long dateMillis = parseDayMillis(dayKey);
                long currentMillis = ServerTime.getServerTime();
                if (dateMillis < currentMillis && currentMillis - dateMillis > 86400000L) {
                    // 一天前的节目单不存在
                    showPrograms(null, shouldLoadChannel);
                    return;
                }
            }

            boolean needLoadDateList = shouldLoadChannel;
            final Program program = ProgramCache.getInstance().getProgram(channel.getId(), day);
            if (null == program) {
                // On a cache miss, the previous control is enabled for a new channel and disabled
                // for a same-channel day change; on a hit it is left as it is.
                programView.setPrevEnabled(shouldLoadChannel);
            }

            final boolean notifyChanged = needLoadDateList;
            ProgramCache.getInstance().requestProgram(context, channel.getId(), day, new ProgramCache.ProgramCallback() {
                @Override
                public void onProgramLoaded(final Program program) {
                    // Drops stale callbacks. The result is shown only if the channel id and day
                    // still match the latest request, so a slow reply for an earlier day cannot
                    // overwrite a newer one.
                    if (currentChannel != null && !TextUtils.isEmpty(currentChannel.getId()) &&
                            currentChannel.getId().equals(channel.getId()) && day.equals(dayKey)) {
                        // core回调时,确保是上一次加载的回调
                        showPrograms(program, notifyChanged);
                    }

                }
            });
        }
    }

    public void showRecommend(Channel channel, RecommendItem data) {
        // Clearing dayKey keeps the next load for this channel from hitting the same-day early
        // return.
        dayKey = "";
        currentChannel = channel;
        programView.showRecommend(data);
    }

    private void showPrograms(Program program, boolean reload) {
        int programIndex = -1;
        List<ProgramContent> contents = null;
        if (null != program) {
            // Without time shift, getWillPlayContents is used when a playing entry exists, and the
            // full list is used otherwise.
            if (!currentChannel.canTimeShift()) {
                // 显示播放中，及以后的节目
                if (null != program.getPlayingProgramContent()) {
                    contents = program.getWillPlayContents();
                } else {
                    contents = program.getContent();
                }
            } else {
                contents = program.getContent();
            }
        }

        long playbackTime = playbackMillis;
        if (contents != null && contents.size() > 0) {
            long time = playbackTime;
            // Defaults to 0 for a non-empty list and ends on the last entry whose [start, end)
            // contains the reference time; a null or empty list keeps -1. With entries 9:00-10:00
            // and 10:00-11:00 and a time of 10:00, index 1 is chosen.
            programIndex = 0;
            for (int i = 0; i < contents.size(); i++) {
                ProgramContent item = contents.get(i);
                if (item == null) {
                    continue;
                }
                if (time >= item.getStartTime() && time < item.getEndTime()) {
                    programIndex = i;
                }
            }
        }

        // With content, the day strip is rebuilt or reselected; without it, showDays(null, -1)
        // clears the strip.
        if (reload) {
            if (null != contents && contents.size() > 0) {
                loadDayList(dayKey);
            } else {
                programView.showDays(null, -1);
            }
        }
        programView.showPrograms(programIndex, contents);
    }

    // 预约点击
    private void toggleAppoint(ProgramContent program, Context context) {
        // isAppointment decides the direction: booked programs are cancelled, and the rest are
        // booked using the presenter's own context.
        if (program.isAppointment()) {
            AppointmentLauncher.cancelAppointment(program, this.context);
        } else {
            AppointmentLauncher.startAppointment(program, this.context);
        }
    }

    public void attachView(ProgramView view) {
        // The view is stored before switchChannel because loading writes to it; a null current
        // channel loads nothing.
        programView = view;
        switchChannel(LiveController.getCurrentChannel());
        // The receiver is registered once, and later calls only swap the view and reload.
        if(null == appointReceiver) {
            appointReceiver = new AppointReceiver();
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("broadcast_cancel_success");
            receiverFilter.addAction("broadcast_appoint_success");
            receiverFilter.addAction("broadcast_appoint_failed");
            receiverFilter.addAction("broadcast_cancel_appoint_failed");
            receiverFilter.addAction("broadcast_replace_appoint_failed");
            receiverFilter.addAction("broadcast_timeout_appoint_failed");
            receiverFilter.addAction("broadcast_finish_appoint");
            receiverFilter.addAction("broadcast_replace_success");
            context.registerReceiver(appointReceiver, receiverFilter);
        }
    }

    public void detachView() {
        if (null != appointReceiver) {
            try {
                context.unregisterReceiver(appointReceiver);
                // Clearing the field lets the next attachView register a new receiver.
                appointReceiver = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Moves playbackMillis by whole days from the shown day to the picked one, keeping the time of
     * day, so the matching slot is highlighted on the new day. Going from index 7 to index 5
     * subtracts 2 × 86,400,000 ms. If dayKey is not in the strip, the time is left alone; the load
     * is always forced.
     */
    public void onDaySelected(Object data, int currentItemPosition) {
        if (data != null) {
            // 更新参考基准时间点
            int dayIndex = programView.findDayIndex(dayKey);
            long time = playbackMillis;
            if (dayIndex >= 0) {
                time = time + 24 * 3600 * 1000 * (currentItemPosition - dayIndex);
                playbackMillis = time;
            }
            ProgramDateItem item = (ProgramDateItem) data;
            loadChannelPrograms(currentChannel, true, item.programDate);
        }
    }

    public void onProgramSelected(Object data, int position) {
        // 更新参考基准时间点
        final ProgramContent program = (ProgramContent) data;
        long time = playbackMillis;
        // A time inside [start, end] is kept; one outside snaps to the program's start.
        if (time < program.getStartTime() || time > program.getEndTime()) {
            time = program.getStartTime();
            playbackMillis = time;
        }
        // Passes the same 3 that handleTabKey passes to the channel view.
        channelView.onItemChanged(data, position, 3);
    }

    public void onProgramClick(Object data, int position, Context context) {
        if (null != data) {
            final ProgramContent program = (ProgramContent) data;
            // A playing program switches live playback to currentChannel with the list and
            // category chosen below, then shows the time-shift control with argument 1.
            if (program.isPlaying()) {
                List<Channel> channels;
                Category category;
                // When the hot list is shown, the channel list and category come from the
                // hot list under "rebotuijian". Otherwise they come from the current channel's
                // category.
                if (channelView.isHotListShown()) {
                    category = channelRepository.findCategoryByType("rebotuijian");
                    channels = HotPresenter.getChannelList();
                } else {
                    category = channelRepository.findCategoryOfChannel(currentChannel);
                    channels = channelRepository.getChannelsOf(category);
                }
                ChannelFragment channelFragment = (ChannelFragment) channelView;
                channelFragment.hideMenu();
                PlaybackState.setValue("11");
                liveController.setChannelList(channels);
                liveController.setCategory(category);
                liveController.playChannel(currentChannel);
                if (channelFragment.getActivity() != null) {
                    ((LiveVideoActivity) channelFragment.getActivity()).showTimeShiftControl(1);
                }
                return;
            }
            // An ended program plays from its start time and is remembered as pendingContent. A
            // program that is neither playing nor ended toggles its appointment instead.
            if (program.getEndTime() < ServerTime.getServerTime()) {
                List<Channel> channels;
                Category category;
                if (channelView.isHotListShown()) {
                    category = channelRepository.findCategoryByType("rebotuijian");
                    channels = HotPresenter.getChannelList();
                } else {
                    category = channelRepository.findCategoryOfChannel(currentChannel);
                    channels = channelRepository.getChannelsOf(category);
                }
                liveController.setChannelList(channels);
                liveController.setCategory(category);
                liveController.playChannelAt(currentChannel, program.getStartTime());
                ChannelFragment channelFragment = (ChannelFragment) channelView;
                channelFragment.hideMenu();
                pendingContent = program;
                if (channelFragment.getActivity() != null) {
                    ((LiveVideoActivity) channelFragment.getActivity()).showTimeShiftControl(0);
                }
            } else {
                toggleAppoint((ProgramContent) data, context);
            }
        }
    }

    public boolean handleTabKey(int keyCode) {
        return channelView.onKeyRequest(keyCode, 3);
    }

    public Channel getChannel() {
        return currentChannel;
    }

    public boolean isLoginPanelShown() {
        return channelView.isLoginPanelShown();
    }

    public boolean isRegionShown() {
        return channelView.isRegionShown();
    }

    public boolean isProgramPaneShown() {
        return channelView.isProgramPaneShown();
    }

    public boolean isLoginNeeded() {
        return channelView.isLoginNeeded();
    }

    public boolean isEmpty() {
        return channelView.isEmpty();
    }

    // 日期转为时间戳
    private long parseDayMillis(String day) {
        // Returns -1 for input that fails to parse as yyyyMMdd; otherwise it returns midnight of
        // that day in the default time zone.
        long millis = -1;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = dateFormat.parse(day);
            if (null != date) {
                millis = date.getTime();
            }
        } catch (Exception ignored) {
        }
        return millis;
    }

}
