/*
 * Starts Umeng push on a new background thread and routes each custom message to
 * PushHandleService. init registers the device, adds a tag once registration succeeds and reports
 * the result as a tracking event. It also installs a message handler that moves to the main
 * thread, copies the message extras into a Bundle and starts PushHandleService with it under
 * "push_message", the key that service reads.
 */
package com.ralredor.newlive.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.SystemInfo;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.Map;
import java.util.Set;

public class UmengPushHelper {

    /**
     * Each call starts a new thread and runs init, so repeated calls register again.
     */
    public static void initInBackground(final Context context) {
        new Thread() {
            @Override
            public void run() {
                init(context);
            }
        }.start();
    }

    private static void init(final Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        // Debug logging is switched off explicitly only outside debug mode; in debug mode the
        // agent's default is kept.
        if (!SystemInfo.isDebugMode()) {
            pushAgent.setDebugMode(false);
        }

        pushAgent.setAppkeyAndSecret("YOUR_UMENG_APP_KEY", "YOUR_UMENG_MESSAGE_SECRET");
        // The market channel name becomes the device's push channel.
        pushAgent.setMessageChannel(AppInfoHolder.getMarketChannelName());
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                Log.d("UmengPushHelper", "Umeng register successfully, token : " + token);
                // Tags are added only after a successful registration; a failure reports "fail"
                // and adds no tag.
                updateTags(context);
                UmengEventTracker.reportValueIfNotEmpty(context, "register_result", "success");
            }

            @Override
            public void onFailure(String code, String msg) {
                UmengEventTracker.reportValueIfNotEmpty(context, "register_result", "fail");
                Log.d("UmengPushHelper", "Umeng register failure : " + code + "/" + msg);
            }
        });

        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Work is posted to the main looper before the service starts. Messages without an
                // extras map are ignored.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UmengPushHelper", "Receive umeng message.");
                        if (msg != null && msg.extra != null) {
                            Bundle bundle = convertToBundle(msg.extra);
                            startPushService(context, bundle);
                        }
                    }
                });
            }
        });
    }

    private static void startPushService(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, PushHandleService.class);
        intent.putExtra("push_message", bundle);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Copies every entry as a string. An empty map gives an empty Bundle, which PushHandleService
     * ignores because it finds no message type.
     */
    private static Bundle convertToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        return bundle;
    }

    private static void updateTags(Context context) {
        PushAgent.getInstance(context).getTagManager().add(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {
                Log.i("UmengPushHelper", "Push tag update result : " + b);
            }
        }, "multi_type_support");
    }
}
