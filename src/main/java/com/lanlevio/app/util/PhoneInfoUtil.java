/*
 * Static helpers that report the app channel, version name, device model, last known location and
 * ANDROID_ID. The version, location and id return an empty string when they are unavailable.
 */
package com.lanlevio.app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.lanlevio.app.RT;

public class PhoneInfoUtil {

    public static String getAppChannel(Context context) {
        return RT.AppInfo.Channel;
    }

    public static String getAppVersionName(Context context) {
        try {
            // A lookup failure, such as a package that cannot be found, returns an empty string
            // instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The last known position as "latitude|longitude", or "" when there is none or no permission.
     */
    public static String getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, in the order the manager lists them, and the first
            // one with a fix wins: latitude 31.2 and longitude 121.5 give 31.2|121.5. Without
            // location permission the call throws, and the catch then returns an empty string.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "|" + location.getLongitude();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
