/*
 * Stand-in for Umeng push (com.umeng.message.tag): tags need a registered device, and with no push
 * service none is, so adding tags reports failure.
 */
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void add(TCallBack callback, String... tags) {
        if (callback != null) {
            callback.onMessage(false, null);
        }
    }
}
