/*
 * Decides when to show a full-screen promotion dialog for another app and handles the actions
 * raised from it. setDrainages supplies the Drainage items, and findActive picks the first one
 * that is inside its server-time window, passes FlagChecker and, for some device masks, has its
 * weekly reminder due. show displays that item only from the fourth call on and only while not
 * suppressed, and keeps it in current. The Listener callbacks read current, so they expect a
 * dialog to be up. Installs share one download listener: a download the user did not ask for only
 * fills the cache, while one the user requested drives the dialog's progress and starts the APK
 * installer.
 */
package com.ralredor.tvcore.ad.drainage;

import android.content.Context;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.appengine.download.DownloadManager2;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.AdJumpHelper;
import com.ralredor.tvcore.ad.model.Drainage;
import com.ralredor.tvcore.filecache.FileCacheManager;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.FlagChecker;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.tvcore.util.SystemInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrainageDialogController implements DrainageEvents.Listener {
    private Context context;

    /**
     * Event id used for every trackEvent call sent to MobclickAgent; the action and the install
     * state go in its parameters.
     */
    private static String SHOW_EVENT = "drainage_show";

    public static interface ShowCallback {
        void onShown();

        void onDismiss();
    }

    /**
     * Preferences under the DRAINAGE name keep the launch counter and the next reminder time
     * across app restarts.
     */
    public DrainageDialogController(Context context) {
        this.context = context;
        this.prefs = new PrefsHelper(context, "DRAINAGE");
    }

    private List<Drainage> drainages;

    private DrainageDialog dialog;

    /**
     * The item on screen. It is non-null while shown, is cleared by dismiss and by a failed show,
     * and is read by every listener callback and by trackEvent.
     */
    private Drainage current;

    private ShowCallback showCallback;

    private boolean suppressed = false; // 是否压制

    /**
     * Set only when the user presses install. It decides whether the download listener updates the
     * dialog and starts the installer, and it is reset when the download ends.
     */
    private boolean installRequested = false;

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    private int getLauncherTimes() {
        return prefs.getInt("launcher_times", 0);
    }

    private void incrementLauncherTimes() {
        prefs.putInt("launcher_times", getLauncherTimes() + 1);
    }

    /**
     * Moves the next reminder seven days past the server time, or past the device clock when the
     * server time is not positive; 7 * 24 * 3600 * 1000L is 604,800,000 ms.
     */
    private void postponeReminder() {
        long time = ServerTime.getServerTime();
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        prefs.putLong("next_remind_time", time + 7 * 24 * 3600 * 1000L);
    }

    private long getNextRemindTime() {
        return prefs.getLong("next_remind_time", -1L);
    }

    /**
     * A reminder is due once the stored time is reached. With nothing stored, the default of -1
     * gives a negative delta, so the reminder stays due until postponeReminder has run once.
     */
    private boolean isRemindDue() {
        long time = ServerTime.getServerTime();
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        long delta = getNextRemindTime() - time;
        return delta <= 0;
    }

    /**
     * Creates the shared listener once; the same instance serves the automatic download from
     * setDrainages and the user-requested one from onInstall.
     */
    private void ensureDownloadListener() {
        if (downloadListener == null) {
            downloadListener = new DownloadListener2() {
                private int percent = 0;

                @Override
                public void onStart() {
                    percent = 0;
                    if (dialog != null && installRequested) {
                        dialog.setProgress(percent);
                    }
                }

                @Override
                public void onProgress(long downloaded, long total) {
                    // Whole percentage: for example, 512 of 2048 bytes gives 25. The dialog is
                    // only updated when this value changes, so it gets at most one update per
                    // percent.
                    int curPercent = (int) ((float) downloaded / total * 100.0f);
                    if (percent != curPercent) {
                        percent = curPercent;
                        if (dialog != null && installRequested) {
                            dialog.setProgress(percent);
                        }
                    }
                }

                @Override
                public void onSuccess(File file) {
                    // installing is cleared in every end callback so that startInstall can begin a
                    // new download; installRequested is reset as well, so a later automatic
                    // download stays silent.
                    installing = false;
                    if (dialog != null && installRequested) {
                        dialog.setProgress(100);
                        // Only a user-requested download with a dialog present launches the
                        // installer; an automatic download just leaves the file in the cache.
                        AppManager.installApk(context, file);
                    }
                    installRequested = false;
                }

                @Override
                public void onFailure(Throwable t) {
                    installing = false;
                    installRequested = false;
                }

                @Override
                public void onCancel() {
                    installing = false;
                    installRequested = false;
                }
            };
        }
    }

    /**
     * With type 1, a null or empty list clears the items. A non-empty list may at once start
     * downloading the first active item, if it is marked for automatic download and its package is
     * not installed. Any other type just stores the list as given.
     */
    public void setDrainages(List<Drainage> drainages, int type) {
        if (type == 1) {
            if (drainages == null || drainages.isEmpty()) {
                this.drainages = null;
            } else {
                this.drainages = drainages;
                Drainage current = findActive(true);
                if (current != null && current.isAutoDownload()) {
                    String pkg = AdJumpHelper.getPackageName(current.getJump());
                    boolean installed = AppManager.isAppInstalled(context, pkg);
                    if (!installed) {
                        startInstall(current);
                    }
                }
            }
        } else {
            this.drainages = drainages;
        }
    }

    /**
     * Returns the first non-null item allowed by FlagChecker that has a jump target. It skips the
     * time-window and reminder checks that findActive applies, and returns null when the list is
     * empty or nothing matches.
     */
    public Drainage findAvailable(boolean ignoreInstalled) {
        if (drainages == null || drainages.isEmpty()) {
            return null;
        }
        for (Drainage item: drainages) {
            if (item == null) {
                continue;
            }
            if (FlagChecker.isAllowed(context, item.getDeviceMask(), ignoreInstalled)) {
                if (item.getJump() != null) {
                    return item;
                }
            }
        }
        return null;
    }

    private Drainage findActive(boolean ignoreInstalled) {
        if (drainages == null || drainages.isEmpty()) {
            return null;
        }
        for (Drainage drainage: drainages) {
            if (drainage == null) {
                continue;
            }
            // Server time is read for each item and checked against the half-open window [start,
            // end), so an item whose end time equals now is already skipped.
            long time = ServerTime.getServerTime();
            if (time < drainage.getStartTime() || time >= drainage.getEndTime()) {
                continue;
            }
            // The weekly postponement only gates items for which isNotBothFlags is false, and
            // these are the only items for which remindNextWeek stores a reminder time.
            if (!FlagChecker.isNotBothFlags(drainage.getDeviceMask()) && !isRemindDue()) {
                continue;
            }
            if (FlagChecker.isAllowed(context, drainage.getDeviceMask(), ignoreInstalled)) {
                if (drainage.getJump() != null) {
                    return drainage;
                }
            }
        }
        return null;
    }

    /**
     * Every call counts as a launch. Starting from 0, the first three calls see counts 1, 2 and 3,
     * which are below 4, so they return false; the fourth call is the first that can show the
     * dialog.
     */
    public boolean show(FragmentManager fm, ShowCallback callback) {
        incrementLauncherTimes();
        if (getLauncherTimes() < 4 || suppressed) {
            return false;
        }
        try {
            showCallback = callback;
            // An item already on screen is not shown again. The new callback replaces the old one
            // and is told the item is shown.
            if (current != null) {
                if (callback != null) {
                    callback.onShown();
                }
                return true;
            }
            current = findActive(true);
            if (current == null || fm == null || fm.isDestroyed()) {
                return false;
            }
            // The dialog is built once and reused, with this controller as its listener.
            if (dialog == null) {
                dialog = new DrainageDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragmentTheme);
                dialog.setListener(this);
            }
            dialog.showDialog(fm, "DrainageDialog");
            showContent();

            if (showCallback != null) {
                showCallback.onShown();
            }
        } catch (Exception e) {
            // After any failure nothing is current, so the next show searches again.
            current = null;
            return false;
        }
        return true;
    }

    public boolean isShowing() {
        return current != null && dialog != null && dialog.isAdded();
    }

    /**
     * current is cleared before onDismiss runs, so isShowing already reports false inside the
     * callback. In every path current ends up null, and true is returned only when a dialog was
     * attached.
     */
    public boolean dismiss() {
        try {
            if (dialog != null && dialog.isAdded()) {
                current = null;
                if (showCallback != null) {
                    showCallback.onDismiss();
                }
                dialog.dismissAllowingStateLoss();
                return true;
            }
        } catch (Exception e) {
        }
        current = null;
        return false;

    }

    @Override
    public void remindNextWeek() {
        // For items where isNotBothFlags is true, only the event is recorded. For the others, the
        // reminder moves seven days ahead, which keeps them out of findActive until then.
        if (FlagChecker.isNotBothFlags(current.getDeviceMask())) {
            trackEvent("下次提醒");
        } else {
            postponeReminder();
            trackEvent("下周提醒");
        }
        dismiss();
    }

    @Override
    public void onBackKey() {
        trackEvent("返回键");
        dismiss();
    }

    @Override
    public void onNotPhone() {
        trackEvent("不是手机");
        SystemInfo.getInstance(context).markUserSelectedNotMobileAd();
        dismiss();
    }

    @Override
    public void showContent() {
        // Install state is read again on each call, so a repeated showContent passes the current
        // state to setContent.
        boolean installed = AppManager.isAppInstalled(context, AdJumpHelper.getPackageName(current.getJump()));
        boolean isMobile = SystemInfo.getInstance(context).isMobileAdEnabled();
        boolean isPhone = !FlagChecker.isNotBothFlags(current.getDeviceMask());

        this.dialog.setContent(current.getPicUrl(), isMobile, installed, isPhone);
    }

    /**
     * If the package is already installed, the app is launched and the dialog closed. Otherwise
     * installRequested is set before startInstall. Even if a download is already running, so that
     * startInstall does nothing, the end of that download will update the dialog and start the
     * installer.
     */
    @Override
    public void onInstall() {
        String pkg = AdJumpHelper.getPackageName(current.getJump());
        if (AppManager.isAppInstalled(context, pkg)) {
            trackEvent("立即使用");

            AppManager.launchApp(context, AdJumpHelper.getPackageName(current.getJump()));
            dismiss();
        } else {
            trackEvent("立即安装");
            installRequested = true;
            startInstall(current);
        }
    }

    private DownloadListener2 downloadListener;

    private boolean installing;

    /**
     * Returns false when a download is already in progress or when FileCacheManager gives no cache
     * file; the download writes to that cache file's path.
     */
    private boolean startInstall(Drainage drainage) {
        ensureDownloadListener();
        String url = AdJumpHelper.getDownloadUrl(drainage.getJump());
        String name = AdJumpHelper.getFileName(drainage.getJump());
        long size = AdJumpHelper.getFileSize(drainage.getJump());
        if (!installing) {
            File file = FileCacheManager.getInstance().getCacheFile(drainage);
            if (file == null) {
                return false;
            }
            installing = true;
            DownloadManager2.getInstance(context).download(url, name, name, size, file.getAbsolutePath(), true, downloadListener);
            return true;
        }
        return false;
    }

    /**
     * Needs current to be set. Each event carries the action label and whether the target package
     * is installed.
     */
    private void trackEvent(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);

        String pkg = AdJumpHelper.getPackageName(current.getJump());
        if (AppManager.isAppInstalled(context, pkg)) {
            params.put("install", "已安装");
        } else {
            params.put("install", "未安装");
        }
        MobclickAgent.onEvent(context, SHOW_EVENT, params);
    }

    private PrefsHelper prefs;
}
