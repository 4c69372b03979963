/*
 * Stores two timestamps in the "member_login_state_tip" store: one under "watch_gw_not_login_tip"
 * and a sign-in time. init creates the store once. Before that, the setters do nothing and
 * getSignInTime returns -1, which is also what it returns when no sign-in time has been saved.
 */
package com.ralredor.tvcore.config;

import android.content.Context;

import com.ralredor.tvcore.util.PrefsHelper;

public class MemberLoginTip {
    private static MemberLoginTip sInstance;
    private PrefsHelper mPrefs;

    static {
        sInstance = new MemberLoginTip();
    }

    private MemberLoginTip() {
    }

    public static MemberLoginTip getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        if (this.mPrefs == null) {
            this.mPrefs = new PrefsHelper(context, "member_login_state_tip");
        }
    }

    public void setWatchGwNotLoginTip(long timeMillis) {
        if (this.mPrefs != null) {
            this.mPrefs.putLong("watch_gw_not_login_tip", timeMillis);
        }
    }

    public void setSignInTime(long timeMillis) {
        if (this.mPrefs != null) {
            this.mPrefs.putLong("sign_in_time", timeMillis);
        }
    }

    public long getSignInTime() {
        return this.mPrefs != null ? this.mPrefs.getLong("sign_in_time", -1L) : -1L;
    }
}
