/*
 * Checks app op 24 for this app on KitKat and later by calling the int-argument checkOp on
 * AppOpsManager reflectively with the calling uid and package name. Only MODE_ALLOWED returns
 * true, and earlier releases are treated as permitted.
 */
package com.quavetia.app.appops;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public final class AppOpsPermissionLegacy {

	/**
	 * Whether the app is allowed app op 24 (drawing over other apps); always true before KitKat.
	 */
	public static boolean isPermitted(final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return checkAppOp(context);
		} else {
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean checkAppOp(final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = 0;
			try {
				// A NoSuchMethodException from this lookup lands in the empty catch below and ends
				// at return false.
				Method dispatchMethod = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
				try {
					mode = (int) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});
				} catch (Exception e) {
					// An exception thrown by the invoked method arrives wrapped and also makes the
					// check return false.
					return false;
				}

				return mode == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
			}
		}
		return false;
	}

}
