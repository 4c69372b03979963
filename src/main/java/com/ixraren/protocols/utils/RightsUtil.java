/*
 * Holds a process-wide admin flag and checks whether the current playback definition has an entry
 * in the definition-to-URL map. The flag stays false until init runs with a Context.
 */
package com.ixraren.protocols.utils;

import android.content.Context;

import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.iplayer.IPlayer;

import java.util.TreeMap;

public class RightsUtil {

    public static boolean IS_ADMIN = false;

    public static void init(Context context) {
        // True only when the host package name exactly matches one fixed package name.
        IS_ADMIN = context.getPackageName().equals("com.ixraren.ottplayer.demo");
    }

    public static boolean isAdmin() {
        return IS_ADMIN;
    }


    /**
     * Returns false for a null definition, a null or empty map, or a definition missing from the
     * map; it returns true whenever the key is present, even if the mapped PlayURL is null.
     */
    public static boolean isFtIdentification(IPlayer.Definition currentDefinition, TreeMap<IPlayer.Definition, PlayURL> list) {
        boolean isFtIdenfication = true;
        if (currentDefinition == null || list == null || list.size() == 0) {
            isFtIdenfication = false;
            LogUtils.i("PLAYER--", "[Tools][isFtIdentification][mCurrentFt==null||list==null||list.size()==0]");
        } else {
            LogUtils.i("PLAYER--", "[Tools][isFtIdentification][mCurrentFt:" + currentDefinition.toString() + "]" + "[log>>ft list =" + list.toString());
            if (list.containsKey(currentDefinition)) {
                PlayURL url = list.get(currentDefinition);
                if (url != null) {
                    int watch = url.watch;
                }
                LogUtils.i("PLAYER--", "[Tools][isFtIdentification][isFake][or][isDemo]");
                isFtIdenfication = true;
                LogUtils.i("PLAYER--", "[Tools][isFtIdentification][ftIdentification =" + isFtIdenfication);
            } else {
                isFtIdenfication = false;
            }
        }
        return isFtIdenfication;
    }
}
