/*
 * Builds the menu background drawable with a chosen alpha, from 0 to 255.
 */
package com.ralredor.newlive.home.menu.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.ralredor.newlive.R;

public class MenuDrawables {
    public static class AlphaBackgroundDrawable {
        public static Drawable getAlphaDrawable(int alpha, Context context) {
            // mutate gives this drawable its own state, so changing its alpha leaves other users
            // of the resource unchanged.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.main_menu_bg).mutate();
            drawable.setAlpha(alpha);
            return drawable;
        }
    }
}
