package com.sytedor.fridaybase.utils;

import android.content.Context;
import android.provider.Settings;

import com.sytedor.fridaybase.db.PreferenceLocal;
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
	 * True once the background service was started and has not been stopped since.
	 */
	public static boolean isServiceAlreadyStarted(Context context) {
		return PreferenceLocal.getInstance(context).getBoolean(BaseService.PREF_STARTED, false);
	}

	public static boolean isServiceRunning(Context context) {
		return BaseService.isRunning();
	}
}
