/*
 * Keeps the chosen region, finds its index in RegionManager's region list by matching codes, and
 * passes that list and index to the attached RegionListView through showRegions. Item focus, click
 * and select events and key presses are passed on to the ChannelPanelCallback, each with the same
 * value 4. setListener must be called before selectRegion or refresh, because both call
 * showRegions on the listener.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.newlive.home.menu.tvlive.ChannelPanelCallback;
import com.ralredor.tvcore.entity.Region;
import com.ralredor.tvcore.area.RegionManager;

import java.util.List;

public class RegionController {

    private Region selectedRegion;

    private Context context;

    private RegionListView listener;

    private ChannelPanelCallback pane;

    public RegionController(Context context, ChannelPanelCallback pane) {
        this.context = context;
        this.pane = pane;
    }

    /**
     * Runs the lookup again with the remembered region, so a changed region list gives a new
     * index; if that region is gone, the first entry is chosen instead.
     */
    public void refresh(){
        selectRegion(selectedRegion);
    }

    public void selectRegion(Region region) {
        selectedRegion = region;

        List<Region> regionList = RegionManager.getInstance(context).getRegions();
        // With no regions the view gets index -1 and a null list, and selectedRegion stays as the
        // argument.
        if (regionList == null || regionList.size() <= 0) {
            listener.showRegions(-1, null);
            return;
        }

        int index = 0;

        if (region != null) {
            // Entries that are null or have an empty code still increase index, so index always
            // equals the list position. Example: with [null, B, C] and region C, index is 2.
            for (Region currentRegion : regionList) {
                if (currentRegion != null && !TextUtils.isEmpty(currentRegion.getCode())) {

                    if (currentRegion.getCode().equals(region.getCode())) {
                        listener.showRegions(index, regionList);
                        return;
                    }
                }

                index++;
            }
        }


        // A null region or no matching code falls back to position 0.
        selectedRegion = regionList.get(0);

        listener.showRegions(0, regionList);
    }


    public void setListener(RegionListView listener) {
        this.listener = listener;
    }


    public void onItemSelected(Object item, int position) {
        onItemFocused(item, position);
    }

    public void onItemFocused(Object item, int position) {
        pane.onItemChanged(item, position, 4);
    }

    public void onItemClicked(Object item, int position) {
        pane.onItemChanged(item, position, 4);
    }

    public boolean handleKey(int keyCode) {
        return pane.onKeyRequest(keyCode, 4);
    }

    public boolean isFocusRightOfCategories() {
        return pane.isFocusRightOfCategories();
    }
}
