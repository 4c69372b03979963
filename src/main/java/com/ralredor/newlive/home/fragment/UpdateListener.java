/*
 * Callback for receiving app update info and for dismissing the update prompt.
 */
package com.ralredor.newlive.home.fragment;

import com.ralredor.tvcore.upgrade.AppUpdateInfo;

public interface UpdateListener {

    void onUpdateInfo(AppUpdateInfo info);

    void onUpdateDismiss();
}
