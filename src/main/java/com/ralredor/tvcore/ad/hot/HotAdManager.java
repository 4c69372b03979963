/*
 * Decides when to show a hot-channel panel and which entry it shows. loadData starts a loader, and
 * its list must arrive before show can succeed. show builds one HotAdView on the first dialog it
 * gets, binds an entry, reports the show by type and hands display to DisplayManager through a
 * DisplayItem under hotKey. A click reports by the last shown type, hides the panel and plays the
 * entry's channel.
 */
package com.ralredor.tvcore.ad.hot;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ralredor.tvcore.display.DisplayItem;
import com.ralredor.tvcore.display.DisplayManager;
import com.ralredor.tvcore.service.hot.HotUtils;
import com.ralredor.tvcore.service.hot.model.HotInfo;

public class HotAdManager {

    private static HotAdManager instance = new HotAdManager();

    public static HotAdManager getInstance() {
        return instance;
    }

    private HotAdView view;

    private HotInfoLoader loader;

    private int showCount;
    private HotInfo currentInfo;

    private int showType;

    private HotAdManager() {
    }

    /**
     * Each call replaces the loader, so show returns false again until the new request has filled
     * its list.
     */
    public void loadData() {
        loader = new HotInfoLoader();
        loader.requestHotList();
    }


    public boolean show(LinearLayout dialog, int type) {
        Log.i("appHot", "show");
        if (loader == null) {
            Log.i("appHot", "data is null");
            return false;
        }

        if (dialog.getVisibility() == View.VISIBLE) {
            Log.i("appHot", "is showing");
            return false;
        }


        if (!loader.hasData()) {
            Log.i("appHot", "no data");
            return false;
        }

        // The view is built once, on the first dialog passed; later calls with another dialog
        // still bind and show that first view.
        if (view == null) {
            createView(dialog);
        }

        // 同一条内容最多连续展示3次
        if (currentInfo == null || showCount >= 3) {
            // For example, shows 1 to 3 reuse the same entry. On the fourth, showCount is 3, so a
            // new random entry is picked (possibly the same one) and the count restarts at 1 after
            // the increment below.
            currentInfo = loader.pickRandom();
            showCount = 0;
        }
        Log.e("appHot", "show");
        showCount++;
        view.bind(currentInfo, type);
        showType = type;

        // Only types 1 and 2 are reported; other types are still shown.
        if (type == 1) {
            HotUtils.reportShow(dialog.getContext(), "changeChannelTimeOut");
        } else if (type == 2) {
            HotUtils.reportShow(dialog.getContext(), "streamsInvalid");
        }

        DisplayItem item = DisplayManager.find(DisplayManager.hotKey);
        // An existing item is reused only when its target is this manager; otherwise a new one is
        // created and registered. Its onShow and onHide return false when no view exists yet.
        if (item == null || item.target == null || item.target.get() != this) {
            item = new DisplayItem(this, DisplayManager.hotKey, DisplayManager.hotPriority) {

                @Override
                protected boolean onShow() {
                    if (view != null) {
                        view.show();
                        return true;
                    }
                    return false;
                }

                @Override
                protected boolean onHide() {
                    if (view != null) {
                        view.hide();
                        return true;
                    }
                    return false;
                }
            };
            DisplayManager.register(item);
        }
        DisplayManager.show(item);
        return true;

    }

    private void createView(LinearLayout dialog) {
        view = new HotAdView(dialog);
        view.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v.getContext());
                view.hide();
            }
        });
    }

    public void cancelTask() {
        DisplayManager.hideByKey(DisplayManager.hotKey);
    }

    /**
     * Uses showType and currentInfo from the most recent show call.
     */
    public void handleClick(Context context) {
        if (showType == 1) {
            HotUtils.reportClick(context, "changeChannelTimeOut");
        } else if (showType == 2) {
            HotUtils.reportClick(context, "streamsInvalid");
        }

        cancelTask();
        HotUtils.playChannel(context, currentInfo.getChannelId());
    }

}
