/*
 * Tests whether a category's device mask has the bit for the current device type, chosen by
 * SystemInfo.isMobile().
 */
package com.ralredor.tvcore.epg;

import android.content.Context;

import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.util.SystemInfo;

public class ChannelFilter {

    private static final int TV_DEVICE_MASK = 1;
    private static final int MOBILE_DEVICE_MASK = TV_DEVICE_MASK << 1;

    /**
     * Returns true for a null category or when the mask shares the device bit; on mobile (mask 2),
     * deviceMask 3 gives 2&3=2, so true, and deviceMask 1 gives 0, so false.
     */
    public static boolean isFiltered(Context context, Category category) {
        if (category == null) {
            return true;
        }

        int mask = SystemInfo.getInstance(context).isMobile() ? MOBILE_DEVICE_MASK : TV_DEVICE_MASK;
        int deviceMask = category.getDeviceMask();
        if ((mask & deviceMask) > 0) {
            return true;
        }
        return false;
    }

}
