package com.sytedor.fridaybase.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings store: a thin wrapper over one SharedPreferences file.
 */
public class PreferenceApp {

	private static PreferenceApp instance;

	final SharedPreferences mPref;

	/** The application the store belongs to; a new one (as under test) gets a new store. */
	final Context mApp;

	protected PreferenceApp(Context context, String name) {
		mApp = context.getApplicationContext();
		mPref = mApp.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceApp getInstance(Context context) {
		if (instance == null || instance.mApp != context.getApplicationContext()) {
			instance = new PreferenceApp(context, "dialapp_app");
		}
		return instance;
	}

	public SharedPreferences getReadablePreference() {
		return mPref;
	}

	public int getInt(String key, int def) {
		return mPref.getInt(key, def);
	}

	public long getLong(String key, long def) {
		return mPref.getLong(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return mPref.getBoolean(key, def);
	}

	public String getString(String key, String def) {
		return mPref.getString(key, def);
	}

	public void addPreference(String key, int value) {
		mPref.edit().putInt(key, value).apply();
	}

	public void addPreference(String key, long value) {
		mPref.edit().putLong(key, value).apply();
	}

	public void addPreference(String key, boolean value) {
		mPref.edit().putBoolean(key, value).apply();
	}

	public void addPreference(String key, String value) {
		mPref.edit().putString(key, value).apply();
	}

	public void removePreference(String key) {
		mPref.edit().remove(key).apply();
	}

	public void clearAllPreference() {
		mPref.edit().clear().apply();
	}
}
