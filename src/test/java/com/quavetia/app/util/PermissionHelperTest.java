/*
 * Checks that PermissionHelper.hasPermission reports a permission only when the app-op check
 * answers allowed. setAppOpMode puts a proxy in place of the app-op manager's service, so each
 * test step can fix the answer before calling hasPermission.
 */
package com.quavetia.app.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Answers every app-op check with the given mode, as the system's app-op service would;
     * Robolectric's own service answers allowed to every check.
     */
    public static void setAppOpMode(Context context, final int mode) throws Exception {
        Class<?> service = Class.forName("com.android.internal.app.IAppOpsService");
        // The proxy returns the mode for every method whose return type is int and null for every
        // other method.
        Object answer = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getReturnType() == int.class ? mode : null);
        // Sets the manager's mService field by reflection, so calls that go through that field
        // reach the proxy.
        ReflectionHelpers.setField(context.getSystemService(AppOpsManager.class), "mService", answer);
    }

    @Test
    public void hasPermissionOnlyWhenTheAppOpIsAllowed() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        setAppOpMode(activity, AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionHelper.hasPermission(activity));
        // Both ignored and errored modes must read as no permission.
        setAppOpMode(activity, AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionHelper.hasPermission(activity));
        setAppOpMode(activity, AppOpsManager.MODE_ERRORED);
        assertFalse(PermissionHelper.hasPermission(activity));
    }
}
