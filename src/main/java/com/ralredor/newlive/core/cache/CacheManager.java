/*
 * Wipes the app's local state. This covers alarms for booked programs not yet started, the
 * database, the files directory, a storage directory, named SharedPreferences files, and plugin
 * and install caches. clearAll() runs these steps in order. Appointments are read from the
 * database before DbManager.clearAll() empties it, so that order must be kept. One instance is
 * shared, but the Context it uses is a static field replaced by every getInstance call.
 */
package com.ralredor.newlive.core.cache;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralredor.appengine.log.Logger;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.newlive.subscribe.AppointmentService;
import com.ralredor.tvcore.ad.exit.ExitAdManager;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.db.DbManager;
import com.ralredor.tvcore.epg.AppointProgram;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.FileUtils;
import com.ralredor.tvcore.util.ServerTime;

import java.io.File;
import java.util.List;

public class CacheManager {
    private static volatile CacheManager instance;
    /**
     * Because this is replaced on each getInstance call, the latest caller's Context is the one
     * later clears use.
     */
    private static Context appContext;

    private CacheManager() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the context is
     * assigned outside the lock on every call.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        appContext = context;
        return instance;
    }

    public void clearAll() {
        // This must run before DbManager.clearAll(), since it reads the appointment list from the
        // database.
        clearAppointments();
        DbManager.getInstance(appContext).clearAll();
        File cacheDir = appContext.getFilesDir();
        if (cacheDir != null) {
            FileUtils.deleteRecursively(cacheDir);
        }
        File file = FileUtils.getStorageDir(appContext, null);
        if (file != null) {
            FileUtils.deleteRecursively(file);
        }
        clearConfigCaches();
    }

    private void clearAppointments() {
        List<AppointProgram> programs = DbManager.getInstance(appContext).getAppointPrograms();
        if (programs != null) {
            for (AppointProgram program : programs) {
                if (program == null || program.getProgramContent() == null) {
                    continue;
                }
                // Only programs starting at or after the current server time are cancelled. For
                // example, with now at 1000, a start of 1200 is cancelled and a start of 900 is
                // skipped.
                long currentServerTime = ServerTime.getServerTime();
                ProgramContent programContent = program.getProgramContent();
                if (currentServerTime <= programContent.getStartTime()) {
                    Intent intent = new Intent(appContext, AppointmentService.class);
                    intent.setAction("action_show_appointment_tips");
                    intent.putExtra("param_program", programContent);
                    intent.putExtra("param_channel_name", program.getChannelName());
                    // cancel() matches by request code and Intent identity (action and component,
                    // not extras). So this only removes an alarm registered with the same
                    // title-hash request code and action.
                    PendingIntent pendingIntent = PendingIntent.getService(appContext, programContent.getTitle().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }

    @SuppressLint("SdCardPath")
    private void clearConfigCaches() {
        InstallInfo.getInstance().clear();
        clearSharedPreferences(AppInfoHolder.getAppKey() + "_preferences");
        clearSharedPreferences("CONFIG");
        clearSharedPreferences("LIVE_CONFIG");
        clearSharedPreferences("LIVE_CONFIG");
        clearSharedPreferences("FAVORITE");
        clearSharedPreferences("DOWNLOAD_START_AD");
        clearSharedPreferences(ExitAdManager.getSpName());
        PluginManager.clearChannelDecode();
        PluginManager.clearDefaultDecode();
        PluginManager.clearPlayData();
        clearSharedPreferences("DISPLAY_CONFIG");
        clearSharedPreferences("offline_program_recommend");
        clearSharedPreferences("NEW_TIP_RECORD");
        clearSharedPreferences("CUSTOM_CONFIG");
        clearSharedPreferences("SYSTEM_INFO");
        clearSharedPreferences("SWITCH_CONFIG");
        clearSharedPreferences("USER_INFO_CONFIG");
        clearSharedPreferences("BOTTOM_DIALOG_CONFIG");
        clearSharedPreferences("PLAY_CONFIG");
        Logger.debug("CacheManager", "Clear completely");
    }

    private void clearSharedPreferences(String fileName) {
        // commit() writes synchronously and blocks until the file is saved, unlike apply().
        appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
