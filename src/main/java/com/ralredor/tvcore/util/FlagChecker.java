/*
 * Reads ad restriction bits from an int. Bit 1 blocks the non-mobile case and bit 2 blocks the
 * mobile case, and SystemInfo decides which case applies.
 */
package com.ralredor.tvcore.util;

import android.content.Context;

public class FlagChecker {

  public static boolean isAllowed(Context context, int flag, boolean useMobile) {

    boolean isMobileAd = SystemInfo.getInstance(context).isMobileAd();
    // useMobile picks isMobileAdEnabled over isMobileAd. For example, flag 2 is allowed only when
    // the chosen result is false.
    boolean mobileAd = useMobile ? SystemInfo.getInstance(context).isMobileAdEnabled() : isMobileAd;
    if (mobileAd)
      return isFlagTwoClear(flag);
    else
      return isFlagOneClear(flag);
  }

  private static boolean isFlagTwoClear(int flag) {
    return ((flag & 2) == 2) == false;
  }

  private static boolean isFlagOneClear(int flag) {
    return ((flag & 1) == 1) == false;
  }

  public static boolean isNotBothFlags(int flag) {
    // Mask 6 covers bits 2 and 4, so flag 6 or 7 gives false, while 2 or 4 alone gives true.
    return ((flag & 6) == 6) == false;
  }
}
