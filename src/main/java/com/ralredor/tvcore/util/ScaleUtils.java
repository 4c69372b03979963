/*
 * Scales a design value by both the width and height factors of ScaleHelper and returns whichever
 * lies closer to the original, preferring width on ties.
 */
package com.ralredor.tvcore.util;

import com.ralredor.uicompat.scale.ScaleHelper;

public class ScaleUtils {
    public static int nearestScaledSize(int designAttributeValue) {
        int high, low;
        low  = ScaleHelper.getInstance().scaleWidth(designAttributeValue);
        high = ScaleHelper.getInstance().scaleHeight(designAttributeValue);

        if (Math.abs(low - designAttributeValue) > Math.abs(high - designAttributeValue)) {
            return high;
        }
        return low;
    }
}
