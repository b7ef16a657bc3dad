/*
 * Reports whether app op 24 is allowed for this app. Below KitKat it is always allowed; otherwise
 * AppOpsManager's int-based checkOp is reached by reflection with the calling uid and package
 * name. Only MODE_ALLOWED counts as permitted, and a missing method or a failing call gives false.
 */
package com.quavetia.app.appops;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public final class AppOpsPermission {
    public static boolean isPermitted(final Context context) {
        // The version test short-circuits, so checkAppOp runs only on KitKat and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || checkAppOp(context);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
            int mode = 0;
            try {
                // The int overload takes the op number, a uid and a package name, in that order.
                final Method declaredMethod = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                try {
                    mode = (int) declaredMethod.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                } catch (Exception ex) {
                    return false;
                }
            } catch (Exception ex2) {
                return false;
            }
            // Ignored, errored and default modes all count as not permitted.
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        return false;
    }
}
