/*
 * Static entry points that send start, cancel and replace appointment requests to
 * AppointmentService as explicit intents. Each one puts the program under "param_program" and sets
 * the action string that AppointmentService.onStartCommand switches on.
 */
package com.ralredor.newlive.subscribe;

import android.content.Context;
import android.content.Intent;

import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.tracking.UmengEventTracker;

public class AppointmentLauncher {

    public static void cancelAppointment(ProgramContent program, Context context) {
        Intent intent = new Intent(context, AppointmentService.class);
        intent.putExtra("param_program", program);
        intent.setAction("action_cancel_appoint");
        context.startService(intent);
    }

    public static void startAppointment(ProgramContent program, Context context) {
        // The tracking event is sent before the service checks the request, so it also counts
        // requests later rejected as past or conflicting; program must not be null here.
        UmengEventTracker.reportProgramAppoint(context, program.getTitle());
        Intent intent = new Intent(context, AppointmentService.class);
        intent.putExtra("param_program", program);
        intent.setAction("action_start_appoint");
        context.startService(intent);
    }

    public static void replaceAppointment(ProgramContent program, ProgramContent replacedProgram, Context context) {
        Intent intent = new Intent(context, AppointmentService.class);
        intent.putExtra("param_program", program);
        intent.putExtra("param_replaced_program", replacedProgram);
        intent.setAction("action_replace_appoint");
        context.startService(intent);
    }

}
