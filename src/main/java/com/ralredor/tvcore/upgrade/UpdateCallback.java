package com.ralredor.tvcore.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

/**
 * Result of UpdateAgent.checkUpdate: no update from either source, or the winning Bugly or
 * server update.
 */
public interface UpdateCallback {

    void onNoUpdate();

    void onUpdate(UpgradeInfo upgradeInfo);

    void onUpdate(AppUpdateInfo appUpdateInfo);
}
