package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.sytedor.dialer.receiver.PhoneStatReceiver;
import com.sytedor.dialer.service.TtsService;
import com.sytedor.dialer.ui.incallheads.InCallHeadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The caller's name spoken while the phone rings (PhoneStatReceiver -> TtsService).
 */
@RunWith(RobolectricTestRunner.class)
public class CallerNameTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	static final String NUMBER = "+16505550101";

	/** Builds the service for the intent; the text-to-speech engine comes up. */
	static ServiceController<TtsService> start(Intent in) {
		ServiceController<TtsService> c = Robolectric.buildService(TtsService.class, in).create().startCommand(0, 1);
		tts(c).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return c;
	}

	static ShadowTextToSpeech tts(ServiceController<TtsService> c) {
		return shadowOf(c.get().mTts);
	}

	/** Runs the service until it has spoken n times; the engine reports each utterance done. */
	static List<String> spoken(ServiceController<TtsService> c, int n) {
		for (int i = 0; i < n; i++) {
			final int said = i + 1;
			assertTrue(PhoneHost.await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return tts(c).getSpokenTextList().size() >= said;
			}));
			tts(c).getUtteranceProgressListener().onDone("jordan");
		}
		return tts(c).getSpokenTextList();
	}

	static String name(List<Intent> services) {
		return services.get(0).getComponent().getClassName();
	}

	@Test
	public void ringingCallSpeaksCallerNameAsOftenAsSet() {
		Application app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		PhoneHost.addContact("Alice Martin", "+1 650-555-0101", false);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pk_feature_incall_callername_repeat_count), "1").commit();
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		Intent in = PhoneHost.startedServices(2).get(1);
		assertEquals(TtsService.class.getName(), in.getComponent().getClassName());
		ServiceController<TtsService> c = start(in);
		// said once, then once more for the repeat count of 1, then the service ends
		assertEquals(Arrays.asList("Call from Alice Martin", "Call from Alice Martin"), spoken(c, 2));
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void unknownCallerMissedCallAndWhatStopsIt() {
		Application app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		PhoneHost.addContact("Alice Martin", "+1 650-555-0101", false);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+16505550199");

		// an unknown caller; the screen going off stops it
		ServiceController<TtsService> c = start(TtsService.getLaunchIntent(app, TtsService.ACTION_CALL, "+16505550199"));
		assertEquals("Call from an unsaved number", spoken(c, 1).get(0));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		// a volume key stops it
		c = start(TtsService.getLaunchIntent(app, TtsService.ACTION_CALL, NUMBER));
		app.sendBroadcast(new Intent(TtsService.ACTION_CUSTOM_VOLUME));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		// answering stops it before the next time
		c = start(TtsService.getLaunchIntent(app, TtsService.ACTION_CALL, NUMBER));
		spoken(c, 1);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, NUMBER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, tts(c).getSpokenTextList().size());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();

		// a call that rang shortly and went to the call log as missed is announced once
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		PhoneHost.startedServices(2);
		PhoneHost.addCall(NUMBER, CallLog.Calls.MISSED_TYPE, 0);
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
		List<Intent> after = PhoneHost.startedServices(3);
		assertEquals(TtsService.class.getName(), after.get(2).getComponent().getClassName());
		assertEquals(TtsService.ACTION_MISSED_CALL, after.get(2).getAction());
		c = start(after.get(2));
		assertEquals(Arrays.asList("Missed call from Alice Martin"), spoken(c, 1));
		assertTrue(shadowOf(c.get()).isStoppedBySelf());

		// caller names only with a headset: none without one, spoken with one
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		pref.edit().putBoolean(app.getString(R.string.pk_feature_incall_callername_onlyheadset), true)
				.remove(PhoneStatReceiver.PK_LAST_RECIEVED_TSP).commit();
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		assertEquals(InCallHeadService.class.getName(), name(PhoneHost.startedServices(1)));
		// the receiver notes the ring last, after the speech would have been started
		assertTrue(PhoneHost.await(() -> pref.getLong(PhoneStatReceiver.PK_LAST_RECIEVED_TSP, 0) != 0));
		assertNull(shadowOf(app).getNextStartedService());
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true); // a headset plugged in
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		assertEquals(TtsService.class.getName(), name(PhoneHost.startedServices(2).subList(1, 2)));
	}
}
