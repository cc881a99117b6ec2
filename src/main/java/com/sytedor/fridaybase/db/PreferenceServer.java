package com.sytedor.fridaybase.db;

import android.content.Context;

/**
 * Values the app's server hands back (device UUID, sync stamps and settings).
 */
public class PreferenceServer extends PreferenceApp {

	private static PreferenceServer instance;

	private PreferenceServer(Context context) {
		super(context, "dialapp_server");
	}

	public static synchronized PreferenceServer getInstance(Context context) {
		if (instance == null || instance.mApp != context.getApplicationContext()) {
			instance = new PreferenceServer(context);
		}
		return instance;
	}

	/**
	 * Settings changed here and not yet sent to the server, or null when there are none.
	 */
	public String getSyncPrefs() {
		return getString("syncprefs", null);
	}
}
