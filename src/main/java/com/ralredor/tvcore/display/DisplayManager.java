/*
 * Keeps a static registry of display items by key and allows at most one current item, using
 * priority to decide whether a new item may replace it. show hides the current item before showing
 * the new one, and hide clears current only when it is the item being hidden.
 */
package com.ralredor.tvcore.display;

import java.util.HashMap;
import java.util.Map;

public class DisplayManager {

    private static Map<String, DisplayItem> itemsByKey;
    private static DisplayItem current;

    public static String menuKey = "menu";
    public static int menuPriority = 1;

    public static String settingsKey = "set";
    public static int settingsPriority = 1;

    public static String timeShiftKey = "time_shift";
    public static int timeShiftPriority = 1;

    public static String screenKey = "screen";
    public static int screenPriority = 2;

    public static String floatAdKey = "float_ad";
    public static int floatAdPriority = 3;

    public static String hotKey = "hot";
    public static int hotPriority = 3;

    public static String rightAdKey = "right_ad";
    public static int rightAdPriority = 3;

    public static String pushKey = "push";
    public static int pushPriority = 3;

    public static String loginTipKey = "login_tip";
    public static int loginTipPriority = 3;

    public static String bufferKey = "buffer";
    public static int bufferPriority = 3;

    /**
     * A later item with the same key replaces the earlier one; the map is created on first
     * registration, so find returns null before then.
     */
    public static void register(DisplayItem item) {
        if (itemsByKey == null) {
            itemsByKey = new HashMap<>();
        }
        itemsByKey.put(item.key, item);
    }

    public static DisplayItem find(String key) {
        if (itemsByKey == null) {
            return null;
        }

        return itemsByKey.get(key);
    }

    public static boolean show(DisplayItem item) {
        boolean shownSuccess = false;
        // An item shows when nothing is current, when its priority is 1, or when its number is
        // lower than the current one's. With a priority-3 item current, a priority-2 item replaces
        // it but another priority-3 item is refused; a priority-1 item that is already current is
        // hidden and shown again.
        if (item != null && (current == null || item.priority == 1 || item.priority < current.priority)) {
            hideCurrent();
            current = item;
            shownSuccess = item.show();
            // An item whose onShow threw is not shown, so it does not stay current.
            if (!item.isShown()) {
                current = null;
            }
        }
        return shownSuccess;
    }

    public static boolean showByKey(String key) {
        DisplayItem item = find(key);
        return show(item);
    }

    public static boolean hideByKey(String key) {
        DisplayItem item = find(key);
        return hide(item);
    }

    public static boolean hide(DisplayItem item) {
        boolean hiddenSuccess = false;
        if (item != null) {
            if (current == item) {
                current = null;
            }
            hiddenSuccess = item.hide();
        }
        return hiddenSuccess;
    }

    public static boolean hideCurrent() {
        return hide(current);
    }

}
