/*
 * Dialog that asks the user about an appointment in one of two modes. In replace mode it offers to
 * swap one scheduled program for another; in watch mode it offers to play a program's channel. A
 * setter must store the data and mode before the dialog is first created, because onCreate builds
 * the views and then calls updateContent to fill the text. The chosen mode is also stored as the
 * positive button's tag, and onClick reads that tag to decide between replacing the appointment
 * and starting playback.
 */
package com.ralredor.newlive.home.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.subscribe.AppointmentLauncher;
import com.ralredor.tvcore.epg.ProgramContent;

/**
 * 预约节目弹窗
 */

public class AppointmentDialog extends Dialog implements View.OnClickListener {

    /**
     * Stored in mode and as the positive button's tag. In this mode, the positive click runs
     * replaceAppointment.
     */
    private static final int MODE_REPLACE = 1;

    /**
     * In this mode, the positive click starts the channel-play service.
     */
    private static final int MODE_WATCH = 2;

    private Context context;

    private TextView firstLineView;

    private TextView secondLineView;

    private Button positiveButton;

    private Button negativeButton;

    private ProgramContent program;

    private ProgramContent otherProgram;

    private String programName;

    private String otherProgramName;

    /**
     * Stays 0 until a setter runs. With 0, updateContent fills nothing and the positive button
     * gets no tag.
     */
    private int mode;

    public AppointmentDialog(Context context) {

        super(context, R.style.DialogTranslucentNoTitle);
        // The window type lets the dialog appear over other windows. TYPE_TOAST is used on KitKat
        // and later, and TYPE_SYSTEM_ALERT on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * 传入替换预约的信息
     *
     * @param thisProgram      要替换成为的节目
     * @param otherProgramName 该节目的频道名称
     * @param otherProgram     要替换掉的节目
     */
    public void setReplaceData(String thisProgramName, ProgramContent thisProgram, String otherProgramName, ProgramContent otherProgram) {

        // This must be called before the dialog is first created, because onCreate reads these
        // fields. Later calls take effect only through updateContent.
        this.programName = thisProgramName;
        this.program = thisProgram;
        this.otherProgramName = otherProgramName;
        this.otherProgram = otherProgram;
        mode = MODE_REPLACE;
    }

    public void setWatchData(String programName, ProgramContent program) {

        this.programName = programName;
        this.program = program;
        mode = MODE_WATCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initViews();
        updateContent();
    }

    /**
     * The two checks are independent, but mode holds only one value, so at most one branch runs.
     */
    protected void updateContent() {

        if (mode == MODE_REPLACE) {
            showReplaceInfo();
        }

        if (mode == MODE_WATCH) {
            showWatchInfo();
        }
    }

    private void showReplaceInfo() {

        // Without both programs there is nothing to compare, so the dialog closes instead of
        // showing empty text.
        if (program == null || otherProgram == null) {
            dismiss();
            return;
        }

        // 显示程序是 "9：00 频道名 程序名"
        String firstInfo = String.format(context.getString(R.string.appoint_replace_info_first_line_tips),
                otherProgram.getPlaytime(),
                otherProgramName,
                otherProgram.getTitle(context));
        SpannableStringBuilder builder1 = new SpannableStringBuilder(firstInfo);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.appoint_attention_text));
        // The highlight runs from the fixed offset 12 to the end of the formatted line. The
        // string's leading text must be at least 12 characters long, because setSpan rejects a
        // start past the length.
        builder1.setSpan(colorSpan, 12, builder1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String secondInfo = String.format(context.getString(R.string.appoint_replace_info_second_line_tips),
                programName,
                program.getTitle(context));
        SpannableStringBuilder builder2 = new SpannableStringBuilder(secondInfo);
        // The same span object is reused here, and coloring starts at offset 6.
        builder2.setSpan(colorSpan, 6, builder2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        firstLineView.setText(builder1);
        secondLineView.setText(builder2);

        positiveButton.setText(R.string.replace_appoint_positive);
        negativeButton.setText(R.string.replace_appoint_negative);

        // Records the mode on the button so onClick can branch without reading the mode field.
        positiveButton.setTag(MODE_REPLACE);
    }


    private void showWatchInfo() {

        if (program == null) {
            dismiss();
            return;
        }

        String info = String.format(context.getString(R.string.appoint_info_first_line_tips),
                programName,
                program.getTitle(context));
        SpannableStringBuilder builder = new SpannableStringBuilder(info);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.appoint_attention_text));
        // The highlight starts at offset 4, so the formatted string must have at least 4 leading
        // characters.
        builder.setSpan(colorSpan, 4, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        firstLineView.setText(builder);
        secondLineView.setText(R.string.appoint_info_second_line_tips);

        positiveButton.setText(R.string.appoint_watch_positive);
        negativeButton.setText(R.string.appoint_watch_negative);

        positiveButton.setTag(MODE_WATCH);
    }

    /**
     * The context field is first assigned here, and the show methods read it, so this must run
     * before updateContent, as onCreate ensures.
     */
    protected void initViews() {

        context = getContext();
        setContentView(R.layout.dialog_appointment);

        firstLineView = findView(R.id.tv_information_first_line);
        secondLineView = findView(R.id.tv_information_second_line);

        positiveButton = findView(R.id.btn_appoint_positive);
        negativeButton = findView(R.id.btn_appoint_negative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_appoint_negative:
                cancelAppoint();
                break;
            case R.id.btn_appoint_positive:
                // The tag is unboxed to an int. Replace mode subscribes the new program, and any
                // other tag plays the channel.
                if (MODE_REPLACE == (int) positiveButton.getTag()) {
                    subscribeProgram();
                } else {
                    playChannel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放频道
     */
    private void playChannel() {

        Intent intent = new Intent();
        // The action is scoped to this app's own package, so only its own service can receive the
        // intent.
        intent.setAction("com.ralredor.newlive.player.PlayChannelId");
        intent.setPackage(getContext().getPackageName());
        // Plays the channel that the program belongs to.
        intent.putExtra("channel_id", program.getChannelId());
        context.startService(intent);
        dismiss();
    }

    /**
     * 预约指定节目
     */
    private void subscribeProgram() {

        // The dialog closes first, then the appointment swap runs with both programs stored by
        // setReplaceData.
        dismiss();
        AppointmentLauncher.replaceAppointment(program, otherProgram, context);
    }

    /**
     * 取消预约
     */
    private void cancelAppoint() {

        dismiss();
    }

    /**
     * find view
     *
     * @param <E> type
     * @param id  view id
     * @return view
     */
    public final <E extends View> E findView(int id) {

        // Unchecked cast. The caller's assignment picks the view type, so a wrong type fails only
        // when it is used.
        return (E) findViewById(id);
    }
}
