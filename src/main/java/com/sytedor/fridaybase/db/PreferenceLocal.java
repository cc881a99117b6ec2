package com.sytedor.fridaybase.db;

import android.content.Context;

/**
 * The older local settings store; DialerApplication.migrateLocalToApp moves most keys to PreferenceApp.
 */
public class PreferenceLocal extends PreferenceApp {

	private static PreferenceLocal instance;

	private PreferenceLocal(Context context) {
		super(context, "dialapp_local");
	}

	public static synchronized PreferenceLocal getInstance(Context context) {
		if (instance == null || instance.mApp != context.getApplicationContext()) {
			instance = new PreferenceLocal(context);
		}
		return instance;
	}
}
