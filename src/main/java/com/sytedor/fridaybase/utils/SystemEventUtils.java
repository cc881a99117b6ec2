package com.sytedor.fridaybase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.sytedor.fridaybase.service.BaseService;

/**
 * Device facts the server and the background service need.
 */
public class SystemEventUtils {

	/**
	 * The id of this device, which the server keeps for the active device of an account.
	 */
	public static String getUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * True when a sister app (another com.sytedor package) already runs its background service,
	 * which then serves this app too.
	 */
	public static boolean isServiceAlreadyStarted(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			String pkg = info.service.getPackageName();
			if (pkg.startsWith("com.sytedor.") && !pkg.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isServiceRunning(Context context) {
		return BaseService.isRunning();
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
