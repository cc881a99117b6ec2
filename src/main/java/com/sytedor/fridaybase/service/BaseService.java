package com.sytedor.fridaybase.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service of a signed-in user; it records whether it runs.
 */
public class BaseService extends Service {

	private static Class<? extends BaseService> sRunning;

	public static boolean isRunning() {
		return sRunning != null;
	}

	/**
	 * The class of the app's running background service (a subclass), for stopping it.
	 */
	public static Class<? extends BaseService> runningClass() {
		return sRunning == null ? BaseService.class : sRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sRunning = getClass();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sRunning = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
