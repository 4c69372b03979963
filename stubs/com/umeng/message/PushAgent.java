/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent): no Umeng push service here, so
 * registration always reports failure, no token exists and no message ever arrives.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {
    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setAppkeyAndSecret(String appKey, String messageSecret) {
    }

    public void setMessageChannel(String channel) {
    }

    /**
     * Without the push service no device token can be had, so the callback hears failure.
     */
    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push service not available");
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void onAppStart() {
    }
}
