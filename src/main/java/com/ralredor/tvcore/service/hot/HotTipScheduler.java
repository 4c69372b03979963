/*
 * Turns loaded hot tips into dialogs shown at delayed times on the main thread. loadTips starts a
 * HotInfoLoader fetch, and when it finishes it can post one boot tip 5 to 10 minutes later. Each
 * prompt tip is posted once for each of its times of day, plus up to 19 random minutes. Every
 * message carries its HotInfo with what set to 1, and TipHandler shows it unless pause has been
 * called, in which case that message is dropped rather than kept for later.
 */
package com.ralredor.tvcore.service.hot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralredor.tvcore.service.hot.model.HotInfo;
import com.ralredor.tvcore.util.DateUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class HotTipScheduler {
    private Context context;
    private HotInfoLoader loader;
    private boolean paused = false;

    public HotTipScheduler(Context context) {
        this.context = context;
        handler = new TipHandler();
        loader = new HotInfoLoader(context);
    }

    /**
     * 加载热门提示内容
     *
     * @param showBootTip 是否安排一条启动提示
     */
    public void loadTips(final boolean showBootTip) {
        loader.load(new HotInfoLoader.Callback() {
            @Override
            public void onLoaded() {
                // This runs on the loader's worker thread; posting to handler is what moves the
                // dialog work onto the main looper.
                if (showBootTip) scheduleBootTip();
                schedulePromptTips();
            }
        });
    }

    /**
     * 增加一个延迟展示的启动提示
     */
    private void scheduleBootTip() {
        HotInfo hotInfo = loader.randomBootTip();
        Log.i("Hot", "boot tip:" + hotInfo);
        if (hotInfo != null) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = hotInfo;
            // nextInt(6) + 5 gives 5 to 10 minutes; e.g. 7 becomes 7 * 60 * 1000 = 420000 ms of
            // delay.
            int tipCount = new Random().nextInt(6) + 5;
            Log.i("Hot", "boot tip:" + tipCount);
            handler.sendMessageDelayed(msg, tipCount * 60 * 1000);
        }
    }

    private void schedulePromptTips() {
        List<HotInfo> tips = loader.getPromptTips();
        if (tips != null && tips.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            Random random = new Random();
            for (HotInfo tip : tips) {
                if (tip.getPromptTime() != null && tip.getPromptTime().size() > 0) {
                    for (String timeStr : tip.getPromptTime()) {
                        long triggerTime = DateUtils.timeOfDayToMillis(timeStr, calendar);
                        // Adds 0 to 19 whole minutes of jitter, e.g. a draw of 7 adds 420000 ms,
                        // so tips set for the same time do not all fire together.
                        triggerTime = triggerTime + (random.nextInt(20) * 1000 * 60);
                        long dis = triggerTime - System.currentTimeMillis();
                        // Times already past are skipped, not moved to the next day, so one load
                        // schedules only what is still ahead today.
                        if (dis > 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = tip;
                            handler.sendMessageDelayed(msg, dis);
                        }
                    }
                }
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    private TipHandler handler;
    /**
     * Bound to the main looper, so each dialog is built on the UI thread whichever thread posted
     * the message.
     */
    class TipHandler extends Handler {
        public TipHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i("Hot", "show isBind:" + paused);
            // A tip that falls due while paused is consumed and never shown later.
            if (!paused) {
                if (msg.what == 1) {
                    // Any failure to build or show the dialog is logged and swallowed, so the
                    // handler keeps serving later messages.
                    try {
                        HotInfo info = (HotInfo) msg.obj;
                        HotTipDialog dlg = new HotTipDialog(context);
                        dlg.setHotInfo(info);
                        dlg.show();
                    } catch (Exception e) {
                        Log.w("Hot", "", e);
                    }
                }
                super.handleMessage(msg);
            }
        }
    }
}
