package com.ralredor.newlive.subscribe;

import static com.ralredor.tvcore.channel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.fragment.AppointmentDialog;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.db.DbManager;
import com.ralredor.tvcore.epg.OfficialDataSource;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.util.ServerTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Booking a future programme from the guide, its reminder alarm, cancelling and the replace offer
 * on a clash. Each test books at its own start time, because the database outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the settings LiveApplication inits are set up as it does
public class AppointmentServiceTest {
    private static final long HOUR = 3600000L;
    private Application context;
    private ShadowAlarmManager alarms;

    /** The official source with two channels, read without a server. */
    static class Source extends OfficialDataSource {
        private final List<Category> categories = new ArrayList<>();
        private final List<Channel> channels = new ArrayList<>();

        Source(Context context) {
            super(context);
            ChannelGroupOuterClass.ChannelGroup group = ChannelGroupOuterClass.ChannelGroup.newBuilder()
                    .setId(1).setName("央视").setType("cctv")
                    .addChannels(ChannelGroupOuterClass.Channel.newBuilder().setId("c1").setName("CCTV-1").setNum(1))
                    .addChannels(ChannelGroupOuterClass.Channel.newBuilder().setId("c2").setName("CCTV-2").setNum(2))
                    .build();
            categories.add(Category.getCategoryFromChannelGroup(group));
            for (ChannelGroupOuterClass.Channel channel : group.getChannelsList()) {
                channels.add(Channel.getChannelFromChannel(channel));
            }
        }

        @Override
        public void load() {
        }

        @Override
        public List<Category> getCategoryList() {
            return categories;
        }

        @Override
        public List<Channel> getChannelList(Category category) {
            return channels;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ServerTime.initPrefs(context);
        InstallInfo.getInstance().init(context, "fresh");
        AppSettings.getInstance().init(context);
        ChannelManager.getInstance().init(context, new Source(context));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static ProgramContent program(String channelId, String title, long start) {
        ProgramContent program = new ProgramContent();
        program.setChannelId(channelId);
        program.setTitle(title);
        program.setPlaytime("20:00");
        program.setStartTime(start);
        program.setEndTime(start + HOUR);
        return program;
    }

    /** Runs the intent last sent to startService in the appointment service, as the system would. */
    private void runStartedService() {
        Intent intent = shadowOf(context).getNextStartedService();
        Robolectric.buildService(AppointmentService.class, intent).create().startCommand(0, 1);
    }

    /** The service works on background threads and posts to the main thread. */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private ProgramContent stored(long start) {
        return DbManager.getInstance(context).getAppointProgramByStartTime(start);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingAFutureProgrammeStoresItAndSetsTheAlarm() throws Exception {
        long start = System.currentTimeMillis() + HOUR;
        AppointmentLauncher.startAppointment(program("c1", "新闻联播", start), context);
        runStartedService();

        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(start, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("新闻联播", stored(start).getTitle());
        waitFor(() -> sent("broadcast_appoint_success"));
    }

    @Test
    public void theAlarmOnAnotherChannelShowsTheReminderAndWatchNowPlaysTheProgrammesChannel() throws Exception {
        long start = System.currentTimeMillis() + 2 * HOUR;
        AppointmentLauncher.startAppointment(program("c1", "天气预报", start), context);
        runStartedService();
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);

        Field current = LiveController.class.getDeclaredField("currentChannel");
        current.setAccessible(true);
        current.set(null, ChannelManager.getInstance().getChannelById("c2"));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        runStartedService();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppointmentDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您预约的CCTV-1 天气预报", text(dialog, R.id.tv_information_first_line));
        waitFor(() -> stored(start) == null);

        dialog.findViewById(R.id.btn_appoint_positive).performClick();
        Intent play = shadowOf(context).getNextStartedService();
        assertEquals("com.ralredor.newlive.player.PlayChannelId", play.getAction());
        assertEquals("c1", play.getStringExtra("channel_id"));
    }

    @Test
    public void cancellingRemovesTheBookingAndItsAlarm() throws Exception {
        long start = System.currentTimeMillis() + 3 * HOUR;
        ProgramContent film = program("c1", "电影", start);
        AppointmentLauncher.startAppointment(film, context);
        runStartedService();
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);

        AppointmentLauncher.cancelAppointment(film, context);
        runStartedService();
        waitFor(() -> stored(start) == null);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theSameTitleBookedOnTwoDaysKeepsBothReminders() throws Exception {
        long today = System.currentTimeMillis() + 5 * HOUR;
        long tomorrow = today + 24 * HOUR;
        AppointmentLauncher.startAppointment(program("c1", "午夜新闻", today), context);
        runStartedService();
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);

        AppointmentLauncher.startAppointment(program("c1", "午夜新闻", tomorrow), context);
        runStartedService();
        waitFor(() -> stored(tomorrow) != null);
        waitFor(() -> alarms.getScheduledAlarms().size() == 2);
    }

    @Test
    public void aClashAtTheSameStartTimeOffersToReplaceTheBooking() throws Exception {
        long start = System.currentTimeMillis() + 4 * HOUR;
        AppointmentLauncher.startAppointment(program("c1", "体育新闻", start), context);
        runStartedService();
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);

        AppointmentLauncher.startAppointment(program("c2", "纪录片", start), context);
        runStartedService();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppointmentDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("此时段您已经预约了节目：20:00 CCTV-1 体育新闻", text(dialog, R.id.tv_information_first_line));
        assertEquals("是否替换为：CCTV-2 纪录片", text(dialog, R.id.tv_information_second_line));

        dialog.findViewById(R.id.btn_appoint_positive).performClick();
        runStartedService();
        waitFor(() -> sent("broadcast_replace_success"));
        assertEquals("纪录片", stored(start).getTitle());
        assertEquals("c2", stored(start).getChannelId());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
