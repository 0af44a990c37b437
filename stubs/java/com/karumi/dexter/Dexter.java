/*
 * Stand-in for Dexter 2.x (com.karumi.dexter, old static API; not served by any registry):
 * answers from Android's own permission check.
 */
package com.karumi.dexter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.PermissionListener;

public final class Dexter {

    private static Context context;

    private Dexter() {
    }

    public static void initialize(Context context) {
        Dexter.context = context.getApplicationContext();
    }

    public static void checkPermission(PermissionListener listener, String permission) {
        // Unlike Dexter, a missing permission is never requested from the user; it is just
        // reported as denied.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(new PermissionGrantedResponse(permission));
        } else {
            listener.onPermissionDenied(new PermissionDeniedResponse(permission));
        }
    }
}
