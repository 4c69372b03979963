/*
 * Stand-in for Alibaba's security SDK device UUID (com.alibaba.wireless.security.UUIDFactory):
 * a random UUID made once per install and kept in the app's preferences.
 */
package com.alibaba.wireless.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UUIDFactory {

    public static synchronized UUID getUuid(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("security_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return UUID.fromString(uuid);
    }
}
