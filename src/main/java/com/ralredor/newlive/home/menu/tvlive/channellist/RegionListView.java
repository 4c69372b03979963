/*
 * Receives the regions to show, with the index of the selected one.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import com.ralredor.tvcore.entity.Region;

import java.util.List;

public interface RegionListView {
    void showRegions(int seleced, List<Region> regions);
}
