/*
 * Runs the call-log (type 0) and contacts (type 1) restore jobs on top of PremiumBaseService and
 * shows their progress as status-bar notifications. Callers start a job with one of the two intent
 * factories. Progress comes back through notifyUI, which stores each state in a PreferenceApp key
 * and updates that job's notification builder. onDestroy clears the in-progress notifications and
 * resets both keys to -1.
 */
package com.sytedor.dialer.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sytedor.dialer.R;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.service.PremiumBaseService;

public class PremiumService extends PremiumBaseService {

	protected static String TAG = "PremiumService";

	public static final int NID_CALLOG = 222;

	public static final int NID_CONTACTS = 221;

	public PremiumService() {
		super(TAG);
	}

	/**
	 * The _END ids repeat each job's final outcome; onDestroy cancels only the in-progress ids, so
	 * the result stays visible after the service stops.
	 */
	public static final int NID_CALLOG_END = 223;
	public static final int NID_CONTACTS_END = 224;

	/**
	 * Each builder is created on first use and set back to null when its job ends, so the next run
	 * starts from a fresh ongoing builder.
	 */
	NotificationCompat.Builder mCallLogBuilder;
	NotificationCompat.Builder mContactBuilder;

	/**
	 * The "type" extra matches the type argument of notifyUI: 0 is the call log, 1 is contacts.
	 */
	public static final Intent createCallLogRestoreIntent(Context context) {
		Intent startReq = new Intent(context, PremiumService.class);
		startReq.putExtra("type", 0);
		return startReq;
	}

	public static final Intent createContactRestoreIntent(Context context) {
		Intent startReq = new Intent(context, PremiumService.class);
		startReq.putExtra("type",
				1);
		return startReq;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
	}

	/**
	 * Ongoing keeps the notification from being swiped away mid-restore; only-alert-once stops
	 * each progress update from alerting again.
	 */
	private NotificationCompat.Builder getCallogBulder() {
		if (mCallLogBuilder == null) {
			mCallLogBuilder = new NotificationCompat.Builder(
					getApplicationContext());
			mCallLogBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
			mCallLogBuilder.setOngoing(true);
			mCallLogBuilder.setOnlyAlertOnce(true);
		}
		return mCallLogBuilder;
	}

	private NotificationCompat.Builder getContactBulder() {
		if (mContactBuilder == null) {
			mContactBuilder = new NotificationCompat.Builder(
					getApplicationContext());
			mContactBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
			mContactBuilder.setOngoing(true);
			mContactBuilder.setOnlyAlertOnce(true);
		}
		return mContactBuilder;
	}

	@Override
	public void onDestroy() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NID_CALLOG);
		nm.cancel(NID_CONTACTS);
		PreferenceApp pref = PreferenceApp.getInstance(
				getApplicationContext());
		// -1 is the same value a finished job writes, so it marks no restore as running.
		pref.addPreference("progclogres", -1);
		pref.addPreference("progcontres", -1);
		super.onDestroy();
	}

	/**
	 * Progress encodes the state. Below 0 means the job started with unknown length, so the bar is
	 * indeterminate and the key is set to 1. From 0 to 100 it is a percentage. Above 100 the job
	 * has ended: exactly 200 means success, and any other value shows errMsg, or the generic error
	 * string when errMsg is null.
	 */
	@Override
	public void notifyUI(int type, int progress, String errMsg) {
		PreferenceApp pref = PreferenceApp.getInstance(getApplicationContext());
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (type == 0) {
			getCallogBulder().setContentTitle("Restoring call log");
			if (progress < 0) {
				pref.addPreference("progclogres", 1);
				getCallogBulder().setProgress(0, 0, true);
				nm.notify(NID_CALLOG, getCallogBulder().build());
			} else if (progress > 100) {
				pref.addPreference("progclogres", -1);
				getCallogBulder().setProgress(0, 0, false);
				// A non-ongoing final notification can be dismissed by the user.
				getCallogBulder().setOngoing(false);
				if (progress == 200) {
					getCallogBulder().setContentText("Completed");
				} else if (errMsg != null) {
					getCallogBulder().setContentText(errMsg);
				} else {
					getCallogBulder().setContentText(
							getString(R.string.toast_unexpected_error));
				}
				nm.notify(NID_CALLOG, getCallogBulder().build());
				// The same content posted under the END id survives onDestroy's cancel of
				// NID_CALLOG.
				nm.notify(NID_CALLOG_END, getCallogBulder().build());
				mCallLogBuilder = null;
			} else {
				pref.addPreference("progclogres", progress);
				// In this branch progress is at most 100, so the max is always 100; progress 45
				// draws a 45/100 bar and stores 45.
				getCallogBulder().setProgress(progress > 100 ? progress : 100,
						progress, false);
				nm.notify(NID_CALLOG, getCallogBulder().build());
			}
		} else if (type == 1) {
			// Same states as the call-log branch, using progcontres and the contact ids.
			getContactBulder().setContentTitle("Restoring contacts");
			if (progress < 0) {
				pref.addPreference("progcontres", 1);
				getContactBulder().setProgress(0, 0, true);
				nm.notify(NID_CONTACTS, getContactBulder().build());
			} else if (progress > 100) {
				pref.addPreference("progcontres", -1);
				getContactBulder().setProgress(0, 0, false);
				getContactBulder().setOngoing(false);
				if (progress == 200) {
					getContactBulder().setContentText("Completed");
					nm.notify(NID_CONTACTS, getContactBulder().build());
				} else if (errMsg != null) {
					getContactBulder().setContentText(errMsg);
				} else {
					getContactBulder().setContentText(
							getString(R.string.toast_unexpected_error));
				}
				nm.notify(NID_CONTACTS, getContactBulder().build());
				nm.notify(NID_CONTACTS_END, getContactBulder().build());
				mContactBuilder = null;
			} else {
				pref.addPreference("progcontres",
						progress);
				getContactBulder().setProgress(progress > 100 ? progress : 100,
						progress, false);
				nm.notify(NID_CONTACTS, getContactBulder().build());
			}
		}

	}

}
