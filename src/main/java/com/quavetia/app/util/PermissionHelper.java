package com.quavetia.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.quavetia.app.appops.AppOpsPermissionCompat;

/**
 * Checks and asks for the permission to draw over other apps.
 */
public final class PermissionHelper {
    /**
     * A single shared instance; hasPermission is static and needs none.
     */
    private static final PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return instance;
    }

    /**
     * Whether the app op for drawing over other apps is allowed.
     */
    public static boolean hasPermission(Activity activity) {
        return AppOpsPermissionCompat.isPermitted(activity);
    }

    /**
     * Takes the user to the system screen where the permission is granted.
     */
    public void requestPermission(Activity activity) {
        // From API 23 the overlay permission has its own settings screen; below that, the app's
        // details screen opens instead.
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        // The package URI points either screen at this app itself.
        activity.startActivity(new Intent(action, Uri.parse("package:" + activity.getPackageName())));
    }
}
