/*
 * Reads an incoming call, incoming SMS or missed call aloud with text-to-speech, repeats it and
 * stops itself once the phone state no longer fits. onStartCommand stores the intent extras and
 * starts a worker thread (run) that builds mScript from the contact lookup and the user's shout
 * settings. Once the engine reports success, onInit posts mSpeakScript, which polls every 2 s
 * until mScript is set and then speaks it. The utterance listeners count mRepeatCount down and
 * post the next reading, or stop the service. killIfNeeded and the screen-off and volume receiver
 * stop the service early.
 */
package com.sytedor.dialer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.AppSettings;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.fridaybase.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;

public class TtsService extends Service implements TextToSpeech.OnInitListener, Runnable {

	public static final boolean DEBUG = false;
	private static final String TAG = "TtsService";

	// Actions
	public static final String ACTION_CALL = "call";
	public static final String ACTION_SMS = "sms";
	public static final String ACTION_MISSED_CALL = "miscall";

	// Extras
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_NUMBER = "number";
	public static final String EXTRA_DURATION = "duration";
	/**
	 * Delay in milliseconds between the end of one reading and the start of the next repeat.
	 */
	public static final long REPEAT_INTERVAL = 4000;

	/**
	 * Broadcast the system sends when a stream volume changes; CustomReciever stops the service on
	 * it, so pressing a volume key silences the announcement.
	 */
	public static final String ACTION_CUSTOM_VOLUME = "android.media.VOLUME_CHANGED_ACTION";

	public TextToSpeech mTts;
	Handler mHandler;
	ContactInfoCache mContactInfoCache;

	// Service intent params
	int mRepeatCount = 0;
	String mNumber = null;
	String mAction = null;
	String mContent = null;

	/**
	 * Stays -1 when the intent has no duration extra; only the missed-call branch reads it,
	 * comparing it with 5000 ms.
	 */
	long mDuration = -1;

	/**
	 * Written by the worker thread and read on the handler thread; null until run has built the
	 * text.
	 */
	String mScript;
	CustomReciever mCustomReciever;

	/**
	 * Picked once in onCreate and passed to the engine on every speak call through getTtsParams.
	 */
	private int mStreamType;

	/**
	 * Sets only the action and number; a caller that needs EXTRA_CONTENT or EXTRA_DURATION must
	 * add them to the returned intent.
	 */
	public static Intent getLaunchIntent(Context context, String action, String number) {
		Intent in = new Intent(context, TtsService.class);
		in.setAction(action);
		in.putExtra(EXTRA_NUMBER, number);
		return in;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		mHandler = new Handler();
		mContactInfoCache = ContactInfoCache.getInstance(this);

		mTts = new TextToSpeech(this, this);

		// From API 15 the progress listener also runs killIfNeeded when an utterance starts or
		// fails; older devices only get the completion callback.
		if (Build.VERSION.SDK_INT >= 15) {
			mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
					killIfNeeded();
				}

				@Override
				public void onError(String utteranceId) {
					killIfNeeded();
				}

				@Override
				public void onDone(String utteranceId) {
					// Example: a repeat count of 2 gives three readings, since completions drop it
					// 2 to 1 to 0, each posting a new reading 4 s later, and the third completion
					// stops the service.
					if (mRepeatCount <= 0) {
						stopSelf();
					} else {
						mRepeatCount--;
						mHandler.removeCallbacks(mSpeakScript);
						mHandler.postDelayed(mSpeakScript, REPEAT_INTERVAL);
					}
				}
			});
		} else {
			mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				public void onUtteranceCompleted(String utteranceId) {
					if (mRepeatCount <= 0) {
						stopSelf();
					} else {
						mRepeatCount--;
						mHandler.removeCallbacks(mSpeakScript);
						mHandler.postDelayed(mSpeakScript, REPEAT_INTERVAL);
					}
				}
			});
		}
		mCustomReciever = new TtsService.CustomReciever();
		registerReceiver(mCustomReciever, mCustomReciever.getFilter());
		// Headset mode routes speech to the voice-call stream, otherwise to the ring stream.
		mStreamType = AppUtils.isHeadsetMode(getApplicationContext()) ? AudioManager.STREAM_VOICE_CALL
				: AudioManager.STREAM_RING;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mAction = intent.getAction();
		mNumber = intent.getStringExtra(EXTRA_NUMBER);
		mContent = intent.getStringExtra(EXTRA_CONTENT);
		mDuration = intent.getLongExtra(EXTRA_DURATION, -1);
		(new Thread(this)).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// The engine takes a language only once it is initialised.
			mTts.setLanguage(Locale.ENGLISH);
			mHandler.removeCallbacks(mSpeakScript);
			// The first reading is tried 2 s after the engine becomes ready; removing any pending
			// copy first keeps only one scheduled.
			mHandler.postDelayed(mSpeakScript, 2 * 1000);
		}
	}

	@Override
	public void onDestroy() {
		// Zeroing the count makes a late completion callback stop instead of scheduling another
		// reading; removeCallbacksAndMessages(null) also drops a pending mKillerRunnable.
		mRepeatCount = 0;
		mHandler.removeCallbacks(mSpeakScript);
		mHandler.removeCallbacksAndMessages(null);
		mTts.stop();
		mTts.shutdown();
		try {
			unregisterReceiver(mCustomReciever);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	Runnable mSpeakScript = new Runnable() {

		@Override
		public void run() {
			// While run has not set the text, check again every 2 s.
			if (mScript != null) {
				boolean killed = killIfNeeded();
				if (killed) {
					stopSelf();
				} else {
					// Rechecks the phone state one second after speech starts, so a call answered
					// during the first second ends the service.
					mHandler.postDelayed(mKillerRunnable, 1000);
					mTts.speak(mScript, TextToSpeech.QUEUE_FLUSH, getTtsParams());
				}
			} else {
				mHandler.postDelayed(mSpeakScript, 1000 * 2);
			}
		}
	};

	Runnable mKillerRunnable = new Runnable() {
		@Override
		public void run() {
			killIfNeeded();
		}
	};

	/**
	 * Stops the service and returns true when the announcement no longer fits: any active in-call
	 * audio mode stops it; a call announcement needs the phone still ringing; an SMS one needs it
	 * idle; a missed-call one is never stopped here; an unknown action always stops.
	 */
	private boolean killIfNeeded() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int callstate = tm.getCallState();
		boolean callactive = isCallActive();
		boolean killed = false;
		if (callactive) {
			killed = true;
		} else if (ACTION_CALL.equals(mAction)) {
			if (callstate != TelephonyManager.CALL_STATE_RINGING)
				killed = true;
		} else if (ACTION_SMS.equals(mAction)) {
			if (callstate != TelephonyManager.CALL_STATE_IDLE)
				killed = true;
		} else if (ACTION_MISSED_CALL.equals(mAction)) {
			killed = false;
		} else {
			killed = true;
		}
		if (killed) {
			stopSelf();
		}
		return killed;
	}

	public boolean isCallActive() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return am.getMode() == AudioManager.MODE_IN_CALL;
	}

	@SuppressLint("NewApi")
	private HashMap<String, String> getTtsParams() {
		HashMap<String, String> map = new HashMap<String, String>(3);
		// Fixed utterance id; none of the listeners check it. Volume 1 is full volume on API 11
		// and later.
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "jordan");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
		map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(mStreamType));
		return map;
	}

	@Override
	public void run() {
		// With no number nothing is built and mScript stays null.
		if (mNumber != null) {
			ContactInfo info = mContactInfoCache.getContactInfo(mNumber, true);
			StringBuilder sbr = new StringBuilder();
			AppSettings settings = new AppSettings(getApplicationContext());
			if (ACTION_CALL.equals(mAction)) {
				AppSettings.CallShoutSettings callSettings = settings.getCallShoutSettings();
				sbr.append(getString(R.string.tts_call_from));
				if (info != null) {
					sbr.append(info.name);
				} else {
					sbr.append(getString(R.string.tts_unsaved_number));
				}
				mRepeatCount = callSettings.getRepeatCount();
			} else if (ACTION_SMS.equals(mAction)) {
				AppSettings.MsgShoutSettings msgSettings = settings.getMsgShoutSettings();
				sbr.append(getString(R.string.tts_message_from));
				if (info != null) {
					sbr.append(info.name);
				} else {
					// With this setting on, a message from an unknown sender ends the service
					// without being spoken.
					if (msgSettings.isReadContentIfKnown()) {
						stopSelf();
						return;
					}
					sbr.append(getString(R.string.tts_unsaved_number));
				}
				// The SMS body is read after the "it says" phrase, wrapped in quotes.
				if (mContent != null) {
					sbr.append(getString(R.string.tts_it_says));
					sbr.append(" \"").append(mContent).append("\"");
				}
				mRepeatCount = msgSettings.getRepeatCount();
			} else if (ACTION_MISSED_CALL.equals(mAction)) {
				// Example: a duration of 3000 ms, or the default -1, picks tts_missed_call_from;
				// 5000 ms or more picks tts_you_missed_from.
				if (mDuration < (5 * 1000)) {
					sbr.append(getString(R.string.tts_missed_call_from));
				} else {
					sbr.append(getString(R.string.tts_you_missed_from));
				}
				if (info != null) {
					sbr.append(info.name);
				} else {
					sbr.append(getString(R.string.tts_unsaved_number));
				}
				// A missed call is read once, with no repeats.
				mRepeatCount = 0;
			} else {
				stopSelf();
				return;
			}
			mScript = sbr.toString();
		}
	}

	class CustomReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				stopSelf();
			} else if (ACTION_CUSTOM_VOLUME.equals(action)) {
				stopSelf();
			}
		}

		/**
		 * Both actions end the announcement at once in onReceive.
		 */
		public IntentFilter getFilter() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(ACTION_CUSTOM_VOLUME);
			return filter;
		}
	}
}
