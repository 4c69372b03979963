/*
 * Stand-in for Umeng push (com.umeng.message): the handler the app overrides for custom messages.
 * Without the push service nothing calls it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
