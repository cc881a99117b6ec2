package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.receiver.PhoneStatReceiver;
import com.sytedor.dialer.service.DataLayerListenerService;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.service.WearLayerListenerService;
import com.sytedor.dialer.ui.ConfirmationUtilActivity;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.MainActivity;
import com.sytedor.dialer.ui.SpeechDisplayActivity;
import com.sytedor.dialer.ui.incallheads.InCallHeadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The call on the watch. The phone side (WearLayerListenerService) and the watch side
 * (DataLayerListenerService, MainActivity) talk over the in-process stand-in of the wearable data
 * layer. Play services would start the listener services on demand; here they are created first.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	static final String NUMBER = "+16505550101";

	Application app = RuntimeEnvironment.getApplication();

	Uri notes() {
		return ((DialerApplication) app).getContentUri(125);
	}

	/** Alice with a photo and one note; the phone and watch listener services running. */
	ServiceController<WearLayerListenerService> setUp() {
		PhoneHost.install();
		PhoneHost.addPhoto(PhoneHost.addContact("Alice Martin", "+1 650-555-0101", false), Color.RED);
		ContentValues v = new ContentValues();
		v.put("phone", NUMBER);
		v.put("note", "owes me lunch");
		v.put("modified_tsp", System.currentTimeMillis());
		app.getContentResolver().insert(notes(), v);
		Robolectric.buildService(DataLayerListenerService.class).create();
		return Robolectric.buildService(WearLayerListenerService.class).create();
	}

	/** The phone side takes its start; the watch side opens the call screen, which gets the data. */
	MainActivity watchScreen(ServiceController<WearLayerListenerService> phone, Intent in) {
		assertEquals(WearLayerListenerService.class.getName(), in.getComponent().getClassName());
		phone.withIntent(in).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, screen).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Bitmap photo(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void answeredCallShowsCallerAndNotesOnWatchAndDictatedNoteIsStored() {
		ServiceController<WearLayerListenerService> phone = setUp();
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		PhoneHost.startedServices(2);
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
		MainActivity a = watchScreen(phone, PhoneHost.startedServices(1).get(0));

		// the caller, the photo and the notes grid (the screen reads these on threads of its own)
		assertEquals("Alice Martin", text(a, R.id.name));
		assertTrue(PhoneHost.await(() -> photo(a).getWidth() == 90 && shown(a, R.id.pager)));
		assertEquals("owes me lunch", text(a, R.id.note_text));
		assertEquals(View.GONE, a.findViewById(R.id.big_button).getVisibility());

		// dictate a note: the recognizer's text, shown until confirmed, goes to the phone's table 125
		a.findViewById(R.id.small_button).performClick();
		Intent speech = shadowOf(a).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("bring the contract");
		shadowOf(a).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		Intent show = shadowOf(a).getNextStartedActivity();
		SpeechDisplayActivity s = Robolectric.buildActivity(SpeechDisplayActivity.class, show).setup().get();
		assertEquals("bring the contract", text(s, R.id.text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(show, shadowOf(s).getResultCode(), null);
		Intent done = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmationUtilActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(app.getString(R.string.sfc_added), done.getStringExtra("message"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent insert = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(DialappIntentService.class, insert).create().handleIntent();
		Cursor c = app.getContentResolver().query(notes(), new String[]{"note"}, "phone = ?", new String[]{NUMBER},
				"_id DESC");
		assertTrue(c.moveToFirst());
		assertEquals("bring the contract", c.getString(0));
		c.close();
	}

	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 100, 0));
	}

	@Test
	public void outgoingCallOpenOnPhoneDeleteNoteEndOfCallAndSetting() {
		ServiceController<WearLayerListenerService> phone = setUp();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		// with the watch turned off in the settings, a call shows only the head
		pref.edit().putBoolean(app.getString(R.string.pk_feature_incall_action_wear), false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		List<Intent> started = PhoneHost.startedServices(1);
		assertEquals(InCallHeadService.class.getName(), started.get(0).getComponent().getClassName());
		// the receiver notes the call last, after the watch would have been told
		assertTrue(PhoneHost.await(() -> NUMBER.equals(pref.getString(PhoneStatReceiver.PK_LAST_RECIEVED_NUMBER, null))));
		assertNull(shadowOf(app).getNextStartedService());

		// with it on, an outgoing call goes to the watch
		pref.edit().putBoolean(app.getString(R.string.pk_feature_incall_action_wear), true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		Intent wear = PhoneHost.startedServices(2).get(1);
		MainActivity a = watchScreen(phone, wear);
		assertTrue(PhoneHost.await(() -> shown(a, R.id.pager)));
		View page = a.findViewById(R.id.note_text);
		MainActivity idle = watchScreen(phone, wear); // sent again: a second screen, left untouched
		// both screens get the notes again, on threads of their own
		assertTrue(PhoneHost.await(() -> shown(idle, R.id.pager) && a.findViewById(R.id.note_text) != page));
		assertEquals("owes me lunch", text(a, R.id.note_text));

		// the note's pages: delete, then open on the phone
		swipeLeft(a.findViewById(R.id.pager));
		assertTrue(a.findViewById(R.id.delete_action).isShown());
		swipeLeft(a.findViewById(R.id.pager));
		a.findViewById(R.id.open_action).performClick();
		assertEquals(ConfirmationUtilActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		Intent history = shadowOf(app).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(NUMBER, history.getStringExtra("number"));
		assertEquals(HistoryActivity.SCREEN_NOTES, history.getIntExtra("screen", -1));
		swipeRight(a.findViewById(R.id.pager));
		a.findViewById(R.id.delete_action).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Cursor c = app.getContentResolver().query(notes(), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertTrue(PhoneHost.await(() -> shown(a, R.id.big_button)));
		assertEquals(View.GONE, a.findViewById(R.id.pager).getVisibility());

		// a dictated note cancelled on its confirmation screen is not sent
		a.findViewById(R.id.big_button).performClick();
		Intent speech = shadowOf(a).getNextStartedActivity();
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("never mind");
		shadowOf(a).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		Intent show = shadowOf(a).getNextStartedActivity();
		SpeechDisplayActivity s = Robolectric.buildActivity(SpeechDisplayActivity.class, show).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		s.findViewById(R.id.delayed_View).performClick();
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(show, shadowOf(s).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());

		// the end of the call closes the watch screen, unless the user has used it
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
		Intent end = PhoneHost.startedServices(2).get(1);
		phone.withIntent(end).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(idle.isFinishing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void noteDeletedOnAScreenLeftOpenReachesTheNextCallersScreenWithoutNotes() {
		ServiceController<WearLayerListenerService> phone = setUp();
		ContentValues v = new ContentValues();
		v.put("phone", NUMBER);
		v.put("note", "call back friday");
		v.put("modified_tsp", System.currentTimeMillis() - 60000);
		app.getContentResolver().insert(notes(), v);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		MainActivity a = watchScreen(phone, PhoneHost.startedServices(2).get(1));
		assertTrue(PhoneHost.await(() -> shown(a, R.id.pager)));
		// the next call, to a number without notes, while Alice's screen is still open
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+16505550199"));
		MainActivity b = watchScreen(phone, PhoneHost.startedServices(2).get(1));
		assertTrue(shown(b, R.id.big_button));
		// a note deleted on Alice's screen: the phone sends her remaining notes to every screen
		swipeLeft(a.findViewById(R.id.pager));
		a.findViewById(R.id.delete_action).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(PhoneHost.await(() -> shown(b, R.id.pager) && text(a, R.id.note_text).equals("call back friday")));
	}

	static void swipeRight(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 100, 0));
	}
}
