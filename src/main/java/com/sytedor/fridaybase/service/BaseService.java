package com.sytedor.fridaybase.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sytedor.fridaybase.db.PreferenceLocal;

/**
 * The background service of a signed-in user; it records whether it runs.
 */
public class BaseService extends Service {

	public static final String PREF_STARTED = "basesrvstarted";

	private static boolean sRunning;

	public static boolean isRunning() {
		return sRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PreferenceLocal.getInstance(this).addPreference(PREF_STARTED, true);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sRunning = false;
		PreferenceLocal.getInstance(this).addPreference(PREF_STARTED, false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
