/*
 * Books, cancels and replaces reminders for scheduled programs, and shows a dialog when a booked
 * program begins. Requests arrive as actions in onStartCommand, and each one runs as a
 * BackgroundTask. updateAppointmentStatus keeps AppointmentManager, the database and the
 * ProgramCache flags in step, and getAppointmentIntent builds the PendingIntent that AlarmManager
 * fires at the program's start time. That alarm comes back here as action_show_appointment_tips,
 * which clears the booking through FinishAppointTask and shows the reminder. Results go out as
 * broadcasts, so callers learn the outcome only by listening for them.
 */
package com.ralredor.newlive.subscribe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask;
import com.ralredor.newlive.home.fragment.AppointmentDialog;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.db.DbManager;
import com.ralredor.tvcore.epg.Program;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.program.AppointmentManager;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.ui.BaseService;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.ServerTime;

/**
 * 预约提醒服务
 */

public class AppointmentService extends BaseService {

    /**
     * Created in onCreate, which runs on the main thread, so posted dialogs are built there rather
     * than inside the tasks.
     */
    private Handler mainHandler;

    public AppointmentService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service: binding throws, so every request must come through startService.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("AppointmentService", "Appointment onStartCommand.");
        if (intent != null) {
            // Each branch reads the program back as a Parcelable; a missing extra gives null,
            // which the start, cancel and replace helpers skip. On the "kukai" market channel the
            // tips action matches no branch, so a fired alarm neither clears the booking nor shows
            // a dialog.
            if ("action_start_appoint".equals(intent.getAction())) {
                ProgramContent program = intent.getParcelableExtra("param_program");
                startAppointment(program);
            } else if ("action_cancel_appoint".equals(intent.getAction())) {
                ProgramContent program = intent.getParcelableExtra("param_program");
                cancelAppointment(program);
            } else if ("action_show_appointment_tips".equals(intent.getAction())
                    && !"kukai".equals(AppInfoHolder.getMarketChannelName())) {
                ProgramContent program = intent.getParcelableExtra("param_program");
                String channelName = intent.getStringExtra("param_channel_name");
                // Without a channel name no task runs, so the booking is not cleared either.
                if (!TextUtils.isEmpty(channelName)) {
                    new ShowAppointTipsTask(channelName, program).execute(new Void[0]);
                }
            } else if ("action_replace_appoint".equals(intent.getAction())
                    && !"kukai".equals("fresh")) {
                ProgramContent program = intent.getParcelableExtra("param_program");
                ProgramContent replacedProgram = intent.getParcelableExtra("param_replaced_program");
                replaceAppointment(program, replacedProgram);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startAppointment(ProgramContent program) {
        if (program != null) {
            new AddAppointTask().execute(new ProgramContent[]{program});
        }
    }

    private void cancelAppointment(ProgramContent program) {
        if (program != null) {
            new CancelAppointTask().execute(new ProgramContent[]{program});
        }
    }

    private void replaceAppointment(ProgramContent program, ProgramContent replacedProgram) {
        if (program != null && replacedProgram != null) {
            new ReplaceAppointTask().execute(new ProgramContent[]{program, replacedProgram});
        }
    }

    private void showAppointmentTips(final String channelName, final ProgramContent program) {
        Channel channel = LiveController.getCurrentChannel();
        Logger.info("AppointmentService", ":" + channel);
        if (program == null) {
            Logger.debug("AppointmentService", "Channel or program is null.");
            return;
        }

        // The dialog is skipped only when the current live channel has the same name as the booked
        // one; with no current channel it is always shown.
        if (TextUtils.isEmpty(channelName) || channel == null || !channelName.equals(channel.getName())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppointmentDialog dialog = new AppointmentDialog(getApplicationContext());
                    dialog.setWatchData(channelName, program);
                    dialog.show();
                }
            });
        }
    }

    private void showReplaceTips(final ProgramContent program, final ProgramContent replaceProgram) {
        // The dialog needs both channel names. If either id is unknown nothing is shown and both
        // bookings stay as they are.
        final Channel channel = ChannelManager.getInstance().getChannelById(program.getChannelId());
        final Channel replacedChannel = ChannelManager.getInstance().getChannelById(replaceProgram.getChannelId());
        if (channel == null || replacedChannel == null) {
            Logger.debug("AppointmentService", "Channel or replaced channel is null.");
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppointmentDialog dialog = new AppointmentDialog(getApplicationContext());
                dialog.setReplaceData(channel.getName(), program, replacedChannel.getName(), replaceProgram);
                dialog.show();
            }
        });
    }

    private PendingIntent getAppointmentIntent(ProgramContent program) {
        // Returns null when the program is null or its channel is unknown; callers pass the result
        // straight to AlarmManager.
        if (program == null) {
            Logger.debug("AppointmentService", "GetAppointmentIntent parameter is null.");
            return null;
        }

        Channel channel = ChannelManager.getInstance().getChannelById(program.getChannelId());
        if (channel == null) {
            Logger.debug("AppointmentService", "Channel info is null");
            return null;
        }

        Intent intent = new Intent(getApplicationContext(), AppointmentService.class);
        intent.setAction("action_show_appointment_tips");

        intent.putExtra("param_program", program);
        intent.putExtra("param_channel_name", channel.getName());
        // The request code is the hash of title, channel id and start time, and extras do not
        // count when PendingIntents are matched. Each booked program therefore gets its own
        // PendingIntent, and AlarmManager keeps one alarm per PendingIntent. Cancel works only by
        // rebuilding an equal intent here.
        return PendingIntent.getService(getApplicationContext(),
                (program.getTitle() + "|" + program.getChannelId() + "|" + program.getStartTime()).hashCode(),
                intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Returns the booked program with exactly this start time, or null if there is none.
     * AddAppointTask treats a hit as a conflict, so at most one booking is kept per start time.
     * When the channel's current Program holds an entry with the same hashCode, that cached entry
     * is returned instead of the database copy.
     */
    public ProgramContent findProgramContent(long startTime) {
        ProgramContent programContent = DbManager.getInstance(getApplicationContext()).getAppointProgramByStartTime(startTime);
        if (programContent == null) {
            return null;
        }

        Program program = ProgramCache.getInstance().getCurrentProgram(programContent.getChannelId());
        if (program != null) {
            ProgramContent detailProgramContent = program.getProgramContentByHashCode(programContent.hashCode());
            if (detailProgramContent != null) {
                programContent = detailProgramContent;
            }
        }

        return programContent;
    }

    private boolean updateAppointmentStatus(ProgramContent program, boolean appointed) {
        Logger.debug("AppointmentService", "updateAppointmentStatus:" + program.getChannelId());
        // Returns false, with no store touched, when program is null or its channel is unknown.
        if (program != null) {
            Channel channel = ChannelManager.getInstance().getChannelById(program.getChannelId());
            Logger.debug("AppointmentService", "updateAppointmentStatus:" + channel);
            if (channel != null) {
                // The day's Program is found by channel id and formatted start date, and the entry
                // within it by hashCode, so the cached flag can change together with the stores.
                Program targetProgram = ProgramCache.getInstance().getProgram(channel.getId(), ProgramCache.formatDate(program.getStartTime()));
                ProgramContent targetProgramContent = null;
                if (targetProgram != null) {
                    targetProgramContent = targetProgram.getProgramContentByHashCode(program.hashCode());
                }

                // The in-memory list and the database change together; the database row also
                // records the channel name.
                if (appointed) {
                    AppointmentManager.getInstance(getBaseContext()).addAppointment(program);
                    DbManager.getInstance(getApplicationContext()).insertAppointProgram(program, channel.getName());
                } else {
                    AppointmentManager.getInstance(getBaseContext()).removeAppointment(program);
                    DbManager.getInstance(getApplicationContext()).deleteAppointProgram(program);
                }

                if (targetProgramContent != null) {
                    targetProgramContent.setAppointment(appointed);
                }

                // The channel flag is recomputed from ProgramCache after the change rather than
                // copied from appointed, and the same value goes to the day's Program.
                boolean channelAppoint = ProgramCache.getInstance().hasAppointment(channel);
                channel.setAppointment(channelAppoint);
                if (targetProgram != null) {
                    targetProgram.setAppoint(channelAppoint);
                }

                return true;
            }
        }

        return false;
    }

    public class AddAppointTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] os) {
            return addAppoint((ProgramContent[]) os);
        }

        protected Void addAppoint(ProgramContent... contents) {
            Logger.debug("AppointmentService", "" + contents[0]);
            // A null program and a start time already past both produce
            // broadcast_timeout_appoint_failed.
            if (contents[0] == null) {
                Intent intent = new Intent();
                intent.setAction("broadcast_timeout_appoint_failed");
                intent.putExtra("param_program", contents[0]);
                sendBroadcast(intent);
                Logger.debug("AppointmentService", "programContent is null");
            } else {
                long startTime = contents[0].getStartTime();
                // A start time equal to the current server time is still accepted; only strictly
                // earlier times are refused.
                if (startTime < ServerTime.getServerTime()) {
                    Intent intent = new Intent();
                    intent.setAction("broadcast_timeout_appoint_failed");
                    intent.putExtra("param_program", contents[0]);
                    sendBroadcast(intent);
                    Logger.debug("AppointmentService", "Appointment is timeout");
                } else {
                    ProgramContent targetProgramContent = findProgramContent(contents[0].getStartTime());
                    Logger.debug("AppointmentService", contents[0] + "," + targetProgramContent);
                    // A booking at the same start time blocks this one: only the replace dialog
                    // appears, nothing is stored and no result broadcast is sent.
                    if (targetProgramContent != null) {
                        showReplaceTips(contents[0], targetProgramContent);
                    } else {
                        boolean success = updateAppointmentStatus(contents[0], true);
                        Logger.debug("AppointmentService", "" + success);
                        if (success) {
                            PendingIntent intent = getAppointmentIntent(contents[0]);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                            // RTC fires at the wall-clock start time without waking the device,
                            // and delivers the tips action to this service.
                            alarmManager.set(AlarmManager.RTC, startTime, intent);

                            Intent messageIntent = new Intent();
                            messageIntent.setAction("broadcast_appoint_success");
                            messageIntent.putExtra("param_program", contents[0]);
                            sendBroadcast(messageIntent);
                        } else {
                            Intent messageIntent = new Intent();
                            messageIntent.setAction("broadcast_appoint_failed");
                            sendBroadcast(messageIntent);
                        }
                    }
                }
            }
            return null;
        }
    }

    private class FinishAppointTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] os) {
            return finishAppoint((ProgramContent[]) os);
        }

        protected Void finishAppoint(ProgramContent... contents) {
            // Runs when the reminder fires. The booking is removed from every store and
            // broadcast_finish_appoint is sent whatever the update returned.
            updateAppointmentStatus(contents[0], false);
            Intent intent = new Intent();
            intent.setAction("broadcast_finish_appoint");
            intent.putExtra("param_program", contents[0]);
            sendBroadcast(intent);
            return null;
        }
    }

    private class CancelAppointTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] os) {
            return cancelAppoint((ProgramContent[]) os);
        }

        protected Void cancelAppoint(ProgramContent... contents) {
            // The PendingIntent is rebuilt with the same request code so the cancel matches the
            // alarm set when booking. After that the stores are updated and success or failure is
            // broadcast.
            PendingIntent intent = getAppointmentIntent(contents[0]);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(intent);
            boolean success = updateAppointmentStatus(contents[0], false);
            if (!success) {
                Intent messageIntent = new Intent();
                messageIntent.setAction("broadcast_cancel_appoint_failed");
                sendBroadcast(messageIntent);
            } else {
                Intent msgIntent = new Intent();
                msgIntent.setAction("broadcast_cancel_success");
                msgIntent.putExtra("param_program", contents[0]);
                sendBroadcast(msgIntent);
            }
            return null;
        }
    }

    public class ReplaceAppointTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] os) {
            return replaceAppoint((ProgramContent[]) os);
        }

        protected Void replaceAppoint(ProgramContent... contents) {
            ProgramContent program = contents[0];
            ProgramContent replacedProgram = contents[1];
            // The add runs only if removing the old booking returned true, so an unknown old
            // channel leaves both bookings as they are; alarms change only after both updates
            // succeed.
            boolean success = updateAppointmentStatus(replacedProgram, false)
                    && updateAppointmentStatus(program, true);
            if (success) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // The old alarm is cancelled first, and the new one is set for the new program's
                // start time.
                alarmManager.cancel(getAppointmentIntent(replacedProgram));
                PendingIntent intent = getAppointmentIntent(program);
                alarmManager.set(AlarmManager.RTC, program.getStartTime(), intent);

                Intent messageIntent = new Intent();
                messageIntent.setAction("broadcast_replace_success");
                messageIntent.putExtra("param_program", program);
                messageIntent.putExtra("param_replaced_program", replacedProgram);
                sendBroadcast(messageIntent);

            } else {
                Logger.info("AppointmentService", "replace_failed");
                Intent msgIntent = new Intent();
                msgIntent.setAction("broadcast_replace_appoint_failed");
                sendBroadcast(msgIntent);
            }
            return null;
        }
    }

    public class ShowAppointTipsTask extends BackgroundTask {

        private String channelName;
        private ProgramContent program;

        @Override
        protected Object doInBackground(Object[] os) {
            // The arguments are cast to Void[] and unused; the program and channel name come from
            // the constructor.
            return showTips((Void[]) os);
        }


        public ShowAppointTipsTask(String channelName, ProgramContent program) {
            this.channelName = channelName;
            this.program = program;
        }

        protected Void showTips(Void... params) {
            // Clearing the booking starts as a separate task, and then the dialog check runs; the
            // dialog itself is posted to the main thread.
            new FinishAppointTask().execute(new ProgramContent[]{program});
            AppointmentService.this.showAppointmentTips(channelName, program);
            return null;
        }
    }
}
