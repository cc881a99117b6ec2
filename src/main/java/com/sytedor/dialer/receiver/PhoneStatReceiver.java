/*
 * Reacts to outgoing-call and phone-state broadcasts by starting or stopping InCallHeadService,
 * WearLayerListenerService and TtsService. onReceive only queues an InCallRunnable on a
 * single-thread executor, so the work runs off the caller's thread and one broadcast at a time.
 * Each run first reloads the feature switches from default shared preferences, then branches on
 * the action and call state. The static NUMBER and FLAGINCOMING carry the current number and call
 * direction from one broadcast to the next. The last ringing number and its ring time are stored
 * in preferences, and the idle state uses them to decide whether to announce a missed call.
 */
package com.sytedor.dialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.sytedor.dialer.R;
import com.sytedor.dialer.service.TtsService;
import com.sytedor.dialer.service.WearLayerListenerService;
import com.sytedor.dialer.ui.incallheads.InCallHeadService;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.phnoutils.PhNoUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhoneStatReceiver extends BroadcastReceiver {
	public static final String TAG = "CALLSTATE";
	public static final boolean DEBUG = false;

	/**
	 * Number of the current call: set on outgoing and ringing, read again on off-hook and idle,
	 * and null when the broadcast carried no number.
	 */
	static String NUMBER = null;
	/**
	 * True after a ringing state and false after an outgoing call; it gates the spoken
	 * announcement and the off-hook wear notice.
	 */
	private static boolean FLAGINCOMING = false;
	// Runs broadcasts one at a time, in arrival order.
	private static final ExecutorService CALL_EXECUTOR = Executors.newSingleThreadExecutor();
	/**
	 * Feature switches for this receiver, refreshed by updateFlags at the start of every run
	 * before any start method reads them.
	 */
	private boolean EN_ACTIONHEAD, EN_WEAR, EN_SOUND_ASSIST;
	/**
	 * Preference keys for the last ringing number and its ring time in milliseconds; a time of 0
	 * means no incoming ring is pending.
	 */
	public static final String PK_LAST_RECIEVED_NUMBER = "lrecnumer";
	public static final String PK_LAST_RECIEVED_TSP = "lrectsp";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns at once; all handling happens later on the executor thread.
		CALL_EXECUTOR.execute(new InCallRunnable(intent, context));
	}

	private void startBubble(Context context, String number) {
		// Skipped when the head feature is off or the broadcast had no number.
		if (!EN_ACTIONHEAD || (number == null)) return;
		Intent in = new Intent(context, InCallHeadService.class);
		in.putExtra("number", number);
		in.putExtra("idle", false);
		context.startService(in);
	}

	/**
	 * Speaks only for an incoming call with announcement enabled; a duration of -1 leaves the
	 * duration extra off.
	 */
	private void startSoundAssist(Context context, String number, String action, long duration) {
		if (FLAGINCOMING && EN_SOUND_ASSIST) {
			Intent in = TtsService.getLaunchIntent(context, action, number);
			if (duration != -1) {
				in.putExtra("duration", duration);
			}
			context.startService(in);
		}
	}

	private void stopSoundAssist(Context context) {
		Intent in = new Intent(context, TtsService.class);
		context.stopService(in);
	}

	private void startWear(Context context, String number, int callstate) {
		if (!EN_WEAR || number == null) return;
		context.startService(WearLayerListenerService.getLaunchIntent(context, number, callstate));
	}

	/**
	 * Unlike startBubble, this has no feature or null check, so InCallHeadService is always told
	 * the call went idle.
	 */
	private void stopBubble(Context context, String number) {
		Intent in = new Intent(context, InCallHeadService.class);
		in.putExtra("number", number);
		in.putExtra("idle", true);
		context.startService(in);
	}

	private void updateLastCallInfo(Context context, String number, long tsp) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PK_LAST_RECIEVED_NUMBER, number);
		edit.putLong(PK_LAST_RECIEVED_TSP, tsp);
		edit.commit();
	}

	/**
	 * Both switches default to true when unset.
	 */
	private void updateFlags(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		EN_ACTIONHEAD = pref.getBoolean(context.getString(R.string.pk_feature_incall_actionhead), true);
		EN_WEAR = pref.getBoolean(context.getString(R.string.pk_feature_incall_action_wear), true);
		EN_SOUND_ASSIST = isAssistNeeded(context, pref);
	}

	/**
	 * Returns false when caller-name announcement is off, and true when it is on without the
	 * headset-only option; with headset-only set, the answer is AppUtils.isHeadsetMode.
	 */
	public boolean isAssistNeeded(Context context, SharedPreferences sharedPreferences) {
		if (sharedPreferences.getBoolean(context.getString(R.string.pk_feature_incall_callername), true)) {
			if (sharedPreferences
					.getBoolean(context.getString(R.string.pk_feature_incall_callername_onlyheadset), false)) {
				return AppUtils.isHeadsetMode(context);
			}
		} else {
			return false;
		}
		return true;
	}


	class InCallRunnable implements Runnable {
		Intent intent;
		Context context;

		public InCallRunnable(Intent intent, Context context) {
			this.intent = intent;
			this.context = context;
		}

		@Override
		public void run() {

			// Reloaded on each run, so a preference change takes effect from the next broadcast.
			updateFlags(context);
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				// Outgoing calls are never announced, and storing time 0 clears any pending ring
				// so the idle branch cannot treat it as missed.
				FLAGINCOMING = false;
				NUMBER = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

				startBubble(context, NUMBER);
				startWear(context, NUMBER, TelephonyManager.CALL_STATE_OFFHOOK);
				updateLastCallInfo(context, NUMBER, 0);

			} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
				// Read from the broadcast, not from TelephonyManager: this thread runs after
				// onReceive has returned, when the phone may already be in a later state.
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				// Maps the state string to the int constants; a null or unrecognised state falls
				// through to IDLE.
				int callState = TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
						: TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK
						: TelephonyManager.CALL_STATE_IDLE;
				switch (callState) {
					case TelephonyManager.CALL_STATE_RINGING:
						NUMBER = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
						// Marks the call as incoming, so startSoundAssist will speak and the later
						// off-hook branch notifies the wearable.
						FLAGINCOMING = true;
						startBubble(context, NUMBER);
						startSoundAssist(context, NUMBER, "call", -1);
						// Stores the ring time so the idle branch can measure how long the phone
						// rang.
						updateLastCallInfo(context, NUMBER, System.currentTimeMillis());
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						// Answering stops any caller-name speech.
						stopSoundAssist(context);
						if (FLAGINCOMING) {
							startWear(context, NUMBER, TelephonyManager.CALL_STATE_OFFHOOK);
						}
						stopSoundAssist(context);
						// Clearing the stored number on answer keeps the idle branch from treating
						// an answered call as missed.
						if (NUMBER != null) {
							updateLastCallInfo(context, null, 0);
						}
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						// Sent even when the number is null, so the head service still learns that
						// the call ended.
						stopBubble(context, NUMBER);
						startWear(context, NUMBER, TelephonyManager.CALL_STATE_IDLE);
						stopSoundAssist(context);
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						String number = pref.getString(PK_LAST_RECIEVED_NUMBER, null);
						long tsp = pref.getLong(PK_LAST_RECIEVED_TSP, 0);
						long cur = System.currentTimeMillis();
						// Time from the ring to idle; the stored values survive only if the call
						// was not answered, because off-hook clears the number.
						long duration = cur - tsp;
						// a call that rang only briefly may have been missed; announce it if so
						if ((number != null) && (tsp != 0) && (duration < 12000)) {
							// Numbers are compared through PhNoUtils ids rather than as raw
							// strings; an id of -1 skips the check.
							long numid = PhNoUtils.getInstance().getNumId(number);
							if (numid != -1) {
								try {
									// Gives the missed entry time to reach the call log before the
									// query below; if the sleep is interrupted, the query just
									// runs early.
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Fetches the number of the newest missed-type entry only, ordered
								// by date descending.
								Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE, null, CallLog.Calls.DATE + " DESC LIMIT 1");
								if (cursor != null && cursor.moveToFirst()) {
									long t = PhNoUtils.getInstance().getNumId(cursor.getString(0));
									// Example: a ring at time t and idle at t+8000 gives a
									// duration of 8000, which is below 12000; the call is
									// announced as missed only if the newest missed entry has the
									// same id.
									if (t == numid) {
										startSoundAssist(context, number, "miscall", duration);
									}
								}
								if (cursor != null) {
									cursor.close();
								}
							}
						}

						break;
				}
			}
		}

	}
}
