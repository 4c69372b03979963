package com.cyrevo.android.vsp.util;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyrevo.android.vsp.permission.PermissionUtils;

/**
 * 处理地理位置
 */
public class LocationUtils {

    private static LocationListener listener = new LocationForwarder();

    private static LocationCallback callback;

    /**
     * This reads only the last known network fix and never requests a new one. It returns null
     * without coarse permission or with the network provider off.
     */
    public static Location getNetworkLocation(Context context) {
        Location location = null;
        LocationManager locationManager = getLocationManager(context);
        if (locationManager != null) {

            // Both conditions must hold: coarse permission is granted and the network provider is
            // enabled.
            if ((PermissionUtils.hasPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION))
                    && (locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            VspLogger.debug("VspLocationUtils",
                    "getNetWorkLocation location:" + location);
        }
        return location;
    }


    public static Location getLocation(Context context, Criteria criteria) {
        Location location = null;
        VspLogger.debug("VspLocationUtils", "getLocationEntry");
        LocationManager locationManager = getLocationManager(context);
        if (locationManager != null) {

            Criteria effectiveCriteria;
            // A null criteria falls back to a default Criteria.
            if (criteria == null) {
                effectiveCriteria = new Criteria();
            } else {
                effectiveCriteria = criteria;
            }

            // The "true" argument limits the choice to enabled providers. An empty result falls
            // back to the network provider.
            String provider = locationManager.getBestProvider(effectiveCriteria, true);
            if (TextUtils.isEmpty(provider)) {
                location = getNetworkLocation(context);
            } else {

                // The best provider is used only when both coarse and fine permissions are
                // granted. Otherwise, or when it has no fix, the network location is used.
                if ((PermissionUtils.hasPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION))
                        && (PermissionUtils.hasPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION))) {
                    location = locationManager.getLastKnownLocation(provider);
                    VspLogger.debug("VspLocationUtils",
                            "getLocationEntry has permission location:"
                                    + location);
                }
                if (location == null) {
                    location = getNetworkLocation(context);
                }
            }
        }
        return location;
    }

    public static Location getBestLocation(Context context) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        // The Criteria only steers getBestProvider. Bearing is required and power is kept low.
        criteria.setBearingRequired(true);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return getLocation(context, criteria);
    }

    /**
     * 获取地理位置,例如 2312x1234
     *
     * @param context
     * @return
     */
    public static String getLocationString(Context context) {
        String result = "";
        Location loc = getBestLocation(context);
        if (loc != null) {
            double lat = loc.getLatitude();
            double lng = loc.getLongitude();
            // String.valueOf keeps full double precision, e.g. 31.2 and 121.5 give "31.2x121.5".
            // With no fix the result is "".
            String ll = String.valueOf(lat) + "x" + String.valueOf(lng);
            result = ll;
        }
        return result;
    }

    private static class LocationForwarder implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Updates are dropped while no callback is set.
            if (callback != null) {
                callback.onLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Location的回调
     */
    public interface LocationCallback {
        void onLocation(Location loc);
    }

    private static LocationManager getLocationManager(Context context) {
        LocationManager locationManager = null;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // This call probes whether the service works. Any exception, including a null service,
            // makes this method return null.
            locationManager.getAllProviders();
        }catch (Exception e) {
            Log.e("VspLocationUtils","getLocationManager:"+e.getMessage());
            locationManager = null;
        }
        return locationManager;
    }
}
