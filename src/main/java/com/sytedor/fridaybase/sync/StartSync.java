package com.sytedor.fridaybase.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.service.SyncDialerService;

import java.util.Calendar;

/**
 * The cloud sync of the signed-in user. The user's Android account (type "com.sytedor", named by
 * the primary email) carries the sync settings of the app's provider authority; the sync job
 * itself is SyncDialerService, which a request starts at once and two alarms start later: every
 * few hours (periodic) and each night (schedule).
 */
public class StartSync {

	public static final String ACCOUNT_TYPE = "com.sytedor";

	static final long PERIOD_MS = 3 * AlarmManager.INTERVAL_HOUR;
	static final int NIGHT_HOUR = 3;

	private static final int REQ_PERIODIC = 501;
	private static final int REQ_SCHEDULE = 502;

	/** True when the user's sync account exists and syncs automatically. */
	public static boolean isSyncAddedAndEnabled(Context context) {
		Account account = getAccount(context);
		if (account == null)
			return false;
		for (Account a : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
			if (a.equals(account))
				return ContentResolver.getSyncAutomatically(account, getAuthority(context));
		}
		return false;
	}

	/**
	 * Adds the user's sync account, holding the sign-in token, and makes the app's provider
	 * syncable for it.
	 */
	public static void addSyncAccount(Context context, String idToken) {
		Account account = getAccount(context);
		if (account == null)
			throw new IllegalArgumentException("no signed-in user");
		AccountManager am = AccountManager.get(context);
		am.addAccountExplicitly(account, null, null);
		if (idToken != null)
			am.setAuthToken(account, "id_token", idToken);
		ContentResolver.setIsSyncable(account, getAuthority(context), 1);
	}

	/** Turns automatic sync on for the user's account and arms the periodic sync. */
	public static void setAutoSync(Context context) {
		Account account = getAccount(context);
		if (account == null)
			return;
		ContentResolver.setSyncAutomatically(account, getAuthority(context), true);
		startPeriodicSync(context);
	}

	/** Runs a sync now. */
	public static void requestSync(Context context) {
		context.startService(new Intent(context, SyncDialerService.class));
	}

	/** A sync every three hours while the device is awake. */
	public static void startPeriodicSync(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + PERIOD_MS, PERIOD_MS,
				syncIntent(context, REQ_PERIODIC));
	}

	/** A sync each night at three, waking the device. */
	public static void startScheduleSync(Context context) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, NIGHT_HOUR);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis())
			next.add(Calendar.DAY_OF_YEAR, 1);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				syncIntent(context, REQ_SCHEDULE));
	}

	private static PendingIntent syncIntent(Context context, int requestCode) {
		return PendingIntent.getService(context, requestCode, new Intent(context, SyncDialerService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static Account getAccount(Context context) {
		String email = ((BaseApplication) context.getApplicationContext()).getPrimaryEmail();
		return email == null ? null : new Account(email, ACCOUNT_TYPE);
	}

	private static String getAuthority(Context context) {
		return ((BaseApplication) context.getApplicationContext()).getAuthority();
	}
}
