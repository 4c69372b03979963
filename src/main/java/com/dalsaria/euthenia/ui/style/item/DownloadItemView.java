/*
 * Shows one app as a focusable tile that starts, pauses, resumes, installs or launches that app's
 * download through the shared DownloadManager. setData binds an AppItem and reads its stored
 * download state once, and clicks act on that state. After that, an inner watcher redraws progress
 * and status text as the manager reports updates for the same package; it is registered only while
 * the view is attached. The title and status texts sit in the same spot, so the code shows one of
 * them at a time. A white border child is present only while the tile has focus.
 */
package com.dalsaria.euthenia.ui.style.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.receiver.DownloadReceiverHub;
import com.dalsaria.euthenia.ui.style.exitapp.AppItem;
import com.dalsaria.euthenia.util.AppInstallChecker;
import com.dalsaria.euthenia.util.DrawableFactory;
import com.dalsaria.euthenia.util.ScreenScaler;
import com.dalsaria.euthenia.util.log.LogUtil;
import com.dangbeimarket.downloader.DownloadManager;
import com.dangbeimarket.downloader.entities.DownloadEntry;
import com.dangbeimarket.downloader.entities.DownloadStatus;
import com.dangbeimarket.downloader.notify.DataWatcher;

import java.io.File;

/**
 * <p>
 * <p> Download View
 */
public class DownloadItemView extends FrameLayout implements
        View.OnClickListener,
        View.OnFocusChangeListener {


    private TextView statusView;
    private ImageView imageView;
    private DownloadProgressView progressView;
    private TextView titleView;
    private TextView installedBadge;

    /**
     * Set only when a click starts a brand-new download; the restart path for a missing file
     * builds its entry without storing it here.
     */
    private DownloadEntry downloadEntry;

    private View focusBorder;

    private boolean active;

    /**
     * onFocusChange and the watcher dereference this without a null check, so setData must run
     * before the tile can take focus or receive updates.
     */
    private AppItem appItem;

    /**
     * One watcher per view, kept across rebinds.
     */
    private final DownloadWatcher downloadWatcher = new DownloadWatcher();

    public DownloadItemView(Context context) {
        this(context, null);
    }

    public DownloadItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setFocusable(true);
        setOnClickListener(this);

        // Children are added in paint order: the icon, then the progress ring drawn over it (one
        // unit larger and one unit further out), then the status and title text, then the badge.
        // The focus border is added later, so it lands on top.
        LayoutParams lp = new LayoutParams(ScreenScaler.getInstance().scaleWidth(119), ScreenScaler.getInstance().scaleHeight(119));
        lp.setMargins(ScreenScaler.getInstance().scaleWidth(36), ScreenScaler.getInstance().scaleHeight(21), ScreenScaler.getInstance().scaleWidth(36), ScreenScaler.getInstance().scaleHeight(59));
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(lp);
        addView(imageView);

        lp = new LayoutParams(ScreenScaler.getInstance().scaleWidth(120), ScreenScaler.getInstance().scaleHeight(120));
        lp.setMargins(ScreenScaler.getInstance().scaleWidth(35), ScreenScaler.getInstance().scaleHeight(20), ScreenScaler.getInstance().scaleWidth(35), ScreenScaler.getInstance().scaleHeight(60));
        progressView = new DownloadProgressView(getContext());
        progressView.setLayoutParams(lp);
        addView(progressView);

        // Status and title share this box: 20 + 150 + 20 = 190 scaled units, the full tile width,
        // starting 154 units from the top.
        lp = new LayoutParams(ScreenScaler.getInstance().scaleWidth(150), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ScreenScaler.getInstance().scaleWidth(20), ScreenScaler.getInstance().scaleHeight(154), ScreenScaler.getInstance().scaleWidth(20), 0);
        statusView = new TextView(getContext());
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(ScreenScaler.getInstance().scaleTextSize(30));
        statusView.setMaxLines(1);
        statusView.setMaxEms(5);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setTextColor(Color.WHITE);
        statusView.setLayoutParams(lp);
        addView(statusView);

        lp = new LayoutParams(ScreenScaler.getInstance().scaleWidth(150), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ScreenScaler.getInstance().scaleWidth(20), ScreenScaler.getInstance().scaleHeight(154), ScreenScaler.getInstance().scaleWidth(20), 0);
        titleView = new TextView(getContext());
        titleView.setTextSize(ScreenScaler.getInstance().scaleTextSize(30));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(lp);
        titleView.setTextColor(Color.WHITE);
        addView(titleView);

        lp = new LayoutParams(ScreenScaler.getInstance().scaleWidth(80), ScreenScaler.getInstance().scaleHeight(34));
        // A left margin of 110 plus a width of 80 also reaches 190, so the badge sits flush with
        // the tile's top right corner.
        lp.setMargins(ScreenScaler.getInstance().scaleWidth(110), ScreenScaler.getInstance().scaleHeight(0), ScreenScaler.getInstance().scaleWidth(0), ScreenScaler.getInstance().scaleHeight(166));
        installedBadge = new TextView(getContext());
        installedBadge.setTextSize(ScreenScaler.getInstance().scaleTextSize(22));
        installedBadge.setText("已安装");
        installedBadge.setTextColor(Color.WHITE);
        installedBadge.setGravity(Gravity.CENTER);
        installedBadge.setBackgroundDrawable(DrawableFactory.createCornerDrawable(Color.parseColor("#FF4EA5AD"), 0.0F, 6.0F, 0.0F, 6.0F));
        installedBadge.setLayoutParams(lp);
        addView(installedBadge);

        setLayoutParams(new LayoutParams(ScreenScaler.getInstance().scaleWidth(190), ScreenScaler.getInstance().scaleHeight(200)));

        setBackgroundDrawable(DrawableFactory.createRoundDrawable(Color.parseColor("#33FFFFFF"), 6.0F));
        // Each view registers its own watcher while attached to a window. Rebinding keeps that
        // watcher, and it reads the current appItem when a notification arrives.
        DownloadManager.getInstance(getContext()).addObserver(DownloadReceiverHub.getInstance());
        // The ring stays hidden until a paused entry, a click or a downloading update shows it.
        progressView.setVisibility(GONE);

        setOnFocusChangeListener(this);

        focusBorder = new View(getContext());
        focusBorder.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Built once but not attached here; onFocusChange adds and removes it.
        focusBorder.setBackgroundDrawable(DrawableFactory.createBorderDrawable(getContext(), Color.WHITE, 4, Color.WHITE, 4, Color.TRANSPARENT, 6.0F));
    }


    public void setData(AppItem appItem) {
        progressView.setVisibility(GONE);
        statusView.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);

        this.appItem = appItem;
        //名称超过5个字符时截取前5个字符，再拼接上“...”
        if (this.appItem.getAppName().length() > 5) {
            // A seven-character name such as ABCDEFG becomes ABCDE..., and this stored title comes
            // back whenever the tile loses focus.
            title = this.appItem.getAppName().substring(0, 5) + "...";
        } else {
            title = this.appItem.getAppName();
        }
        titleView.setText(title);

        Bitmap bitmap = this.appItem.getIcon();
        // A null icon leaves the previously shown bitmap in place.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        refreshDownloadState();
    }


    private void refreshDownloadState() {
        // Installed apps get only the badge, and the download entry is not consulted.
        if (AppInstallChecker.isInstalled(getContext(), appItem.getPackageName())) {
            installedBadge.setVisibility(VISIBLE);
        } else {
            installedBadge.setVisibility(GONE);
            DownloadEntry dwEntry = DownloadManager.getInstance(getContext()).queryDownloadEntry(appItem.getId());
            if (dwEntry != null) {
                LogUtil.debug("EXIT_APP", dwEntry.name + "当前下载状态" + dwEntry.status);
                // Only a paused entry shows the ring at bind time. Other states, and the case with
                // no entry, leave it hidden until the watcher reports something.
                if (dwEntry.status == DownloadStatus.paused) {
                    progressView.setVisibility(VISIBLE);
                    progressView.showPaused();
                } else {
                    progressView.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (appItem == null)
            return;

        //如果应用已被安装，直接打开应用
        if (AppInstallChecker.isInstalled(DalsariaAdManager.getInstance().getApplicationContext(), appItem.getPackageName())) {
            // Uses the application context to find the launch intent; a package with no launchable
            // activity yields null, and the click is ignored.
            Intent intent = DalsariaAdManager.getInstance().getApplicationContext().getPackageManager().getLaunchIntentForPackage(appItem.getPackageName());
            if (intent != null) {
                getContext().startActivity(intent);
            }
            return;
        }

        DownloadEntry dwEntry = DownloadManager.getInstance(getContext()).queryDownloadEntry(appItem.getId());
        if (dwEntry != null) {
            // Statuses with no case here, such as waiting, make the click do nothing.
            switch (dwEntry.status) {
                // Idle and paused entries are resumed, and the ring is shown at once instead of
                // waiting for the first progress update.
                case idle:
                case paused:
                    progressView.setVisibility(VISIBLE);
                    DownloadManager.getInstance(getContext()).resume(dwEntry);
                    break;
                case downloading:
                case pauseding:
                    DownloadManager.getInstance(getContext()).pause(dwEntry);
                    break;
                case completed:
                    String filePath = dwEntry.filePath;
                    // A completed entry with an empty path ends the click with no action.
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            DownloadReceiverHub.getInstance().installApk(filePath, dwEntry.packName);
                            break;
                        } else {
                            // The file is gone, so the entry is deleted and a fresh one built from
                            // the current item is queued, which restarts the download.
                            DownloadManager.getInstance(getContext()).deleteDownloadEntry(true, dwEntry.url, dwEntry.id);
                            DownloadManager.getInstance(getContext()).add(createDownloadEntry());
                            break;
                        }
                    }
                    break;
            }
        } else {
            // With no entry yet, the new entry is queued and the tile switches to the waiting text
            // straight away, before any watcher update.
            downloadEntry = createDownloadEntry();
            DownloadManager.getInstance(getContext()).add(downloadEntry);
            progressView.setVisibility(VISIBLE);
            statusView.setText("等待下载");
            statusView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
        }
    }


    /**
     * Always hides the title and shows the status line. Waiting, pausing, paused and downloading
     * get fixed labels, and idle shows the full app name. Any other status, completed included,
     * leaves the line empty.
     */
    private void updateStatusText(DownloadStatus status) {
        LogUtil.debug("EXIT_APP", "修改状态文字" + status.name());

        titleView.setVisibility(GONE);
        statusView.setVisibility(VISIBLE);
        String text = "";
        switch (status) {
            case waiting:
                text = "等待下载";
                break;
            case pauseding:
            case paused:
                text = "暂停下载";
                break;
            case idle:
                text = appItem.getAppName();
                break;
            case downloading:
                text = "下载中";
                break;
            default:
                break;
        }
        statusView.setText(text);
    }

    /**
     * Receives every download the manager reports; the package check keeps only updates for the
     * bound item.
     */
    class DownloadWatcher extends DataWatcher {

        @Override
        public void notifyUpdate(DownloadEntry entry) {

            // Compares against the item bound at this moment, so after a rebind the watcher
            // follows the new item.
            if (entry == null || !entry.packName.equals(appItem.getPackageName()))
                return;

            LogUtil.debug("EXIT_APP", "下载进度" + (int) entry.progress);

            // Waiting and idle updates have no case here and change nothing on screen.
            switch (entry.status) {
                case pauseding:
                    updateStatusText(entry.status);
                    break;
                case paused:
                    progressView.showPaused();
                    updateStatusText(entry.status);
                    updateStatusText(entry.status);
                    break;
                case downloading:
                    progressView.setVisibility(VISIBLE);
                    progressView.showDownloading();
                    progressView.setDownloadProgress((float) entry.progress);
                    updateStatusText(entry.status);
                    break;
                // updateStatusText leaves the status line empty for completed, so it is hidden
                // again and the title is restored while the ring shows completion.
                case completed:
                    updateStatusText(entry.status);
                    statusView.setVisibility(GONE);
                    titleView.setVisibility(VISIBLE);
                    progressView.showCompleted();
                    break;
            }
        }
    }


    /**
     * Returns null when no item is bound. Integer.parseInt throws NumberFormatException if the
     * version code is not a decimal integer.
     */
    public DownloadEntry createDownloadEntry() {
        return appItem != null ? new DownloadEntry(appItem.getId(),
                appItem.getDownloadUrl(),
                appItem.getAppName(),
                appItem.getIconUrl(),
                appItem.getPackageName(),
                Integer.parseInt(appItem.getVersionCode()),
                appItem.getMd5(),
                appItem.getDownloadReportUrl(),
                appItem.getInstallReportUrl()
        ) : null;
    }


    /**
     * Shortened name written by setData and shown whenever the tile is not focused.
     */
    private String title;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so a tile that is off the window gets no updates.
        DownloadManager.getInstance(getContext()).addObserver(downloadWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        DownloadManager.getInstance(getContext()).removeObserver(downloadWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The parent checks keep repeated focus events from adding the border twice, which
            // addView would reject with IllegalStateException, and from removing it when it is
            // absent.
            if (focusBorder.getParent() == null) {
                addView(focusBorder);
            }
        } else {
            if (focusBorder.getParent() != null) {
                removeView(focusBorder);
            }
        }

        // Focus shows the full name and selects the title, which starts the endless marquee set in
        // initViews. Losing focus restores the shortened title and stops the marquee.
        CharSequence text = hasFocus ? appItem.getAppName() : title;
        titleView.setText(text);
        titleView.setSelected(hasFocus);
    }
}
