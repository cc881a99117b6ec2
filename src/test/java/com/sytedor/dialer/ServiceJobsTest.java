package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.RawContacts;

import com.sytedor.dialer.assist.NotesHelper;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.receiver.AlarmReciever;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.magic.PlaceNameCacher;
import com.sytedor.fridaybase.billing.IabHelper;
import com.sytedor.fridaybase.snaps.CalenderSnap;
import com.sytedor.fridaybase.utils.Contacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * DialappIntentService jobs, started by the main screen, the periodic alarm (AlarmReciever)
 * and the screens' own intents: call-log clearing, missed flags, recents of table 116, place names,
 * note inserts, the paid-theme re-check against the billing stand-in (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	DialerApplication app;

	@Before
	public void setUp() {
		app = (DialerApplication) RuntimeEnvironment.getApplication();
		PhoneHost.install();
	}

	@After
	public void tearDown() {
		IabHelper.clearPurchasesForTest();
	}

	@Test
	public void mainScreenStartsRecentsPlaceNameAndMissedCallJobs() {
		PhoneHost.addSampleData();
		PhoneHost.addCall("+16505550199", Calls.OUTGOING_TYPE, 5);
		Uri lone = PhoneHost.addCall("+16505550155", Calls.MISSED_TYPE, 3);
		// a place called from the search leaves its name for the call log; the name may hold a comma
		new PlaceNameCacher(app).store("Blue Bottle Cafe, Mint Plaza", "+16505550155");
		GuestContactsTest.launch(app);
		ShadowLooper.idleMainLooper();
		List<String> ran = PhoneHost.runJobService();
		assertTrue(ran.toString(), ran.containsAll(Arrays.asList("updlogswithrec", "upclogplcename", "clear_missed_call")));

		// a missed call followed by a call with the same number is no longer new; a lone one stays
		assertEquals("0", callColumn(Calls.NEW, "number = '+16505550199' AND type = 3"));
		assertEquals("1", callColumn(Calls.NEW, "_id = " + lone.getLastPathSegment()));
		assertEquals("Blue Bottle Cafe, Mint Plaza", callColumn(Calls.CACHED_NAME, "_id = " + lone.getLastPathSegment()));
		assertEquals("dialapp place", callColumn(Calls.CACHED_NUMBER_LABEL, "_id = " + lone.getLastPathSegment()));
		// recents of the last day, one row per number, named from the phone book
		assertEquals(new HashSet<String>(Arrays.asList("+16505550155", "+16505550199", "+16505550101", "+16505550102")),
				new HashSet<String>(recents()));
		Cursor c = app.getContentResolver().query(app.getContentUri(116), new String[] { "name" },
				"type = -13 AND number = '+16505550101'", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Alice Martin", c.getString(0));
		c.close();
	}

	@Test
	public void callLogClearingMissedFlagsAndNoteInsert() {
		Uri one = PhoneHost.addCall("+16505550101", Calls.INCOMING_TYPE, 30);
		PhoneHost.addCall("+16505550101", Calls.OUTGOING_TYPE, 20);
		PhoneHost.addCall("+16505550102", Calls.MISSED_TYPE, 15);
		PhoneHost.addCall("+16505550102", Calls.MISSED_TYPE, 10);
		Uri older = PhoneHost.addCall("+16505550103", Calls.OUTGOING_TYPE, 5);
		PhoneHost.addCall("+16505550103", Calls.OUTGOING_TYPE, 4);
		long date = Long.parseLong(callColumn(Calls.DATE, "_id = " + older.getLastPathSegment()));

		// one call by its row, one call by number and date, one number in another format
		app.startService(DialappIntentService.createLogClearIntent(app, null, -1L, Integer.parseInt(one.getLastPathSegment())));
		app.startService(DialappIntentService.createLogClearIntent(app, "650 555 0103", date, -1));
		PhoneHost.runJobService();
		assertEquals(4, count(null));
		assertEquals(1, count("number = '+16505550103'"));
		app.startService(DialappIntentService.createLogClearIntent(app, "(650) 555-0101", -1L, -1));
		// no missed call stays new
		app.startService(DialappIntentService.createClearMissedCall(app));
		PhoneHost.runJobService();
		assertEquals(0, count("number = '+16505550101'"));
		assertEquals(2, count("type = 3"));
		assertEquals(0, count("new = 1"));
		app.startService(DialappIntentService.createLogClearIntent(app, null, -2L, -1));
		PhoneHost.runJobService();
		assertEquals(0, count(null));

		// a note goes in through the service
		new NotesHelper(app, "+16505550101", null).addNote("bring the keys");
		PhoneHost.runJobService();
		Cursor c = app.getContentResolver().query(app.getContentUri(125), new String[] { "note" }, "phone = ?",
				new String[] { "+16505550101" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("bring the keys", c.getString(0));
		c.close();
	}

	@Test
	public void alarmRunsPeriodicJobsAndAnUnpaidThemeFallsBack() {
		long alice = PhoneHost.addContact("Alice Martin", "+1 650-555-0101", false);
		PhoneHost.addCall("+16505550101", Calls.INCOMING_TYPE, 300);
		PhoneHost.addCall("+16505550101", Calls.OUTGOING_TYPE, 30);
		long last = Long.parseLong(callColumn(Calls.DATE, "type = 2"));
		app.changeTheme(Themes.VALENTINE);
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReciever().onReceive(app, alarm);
		List<String> ran = PhoneHost.runJobService();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("gennotdcontacts", "uppurchaseditem", "upphlctsp"), ran);
		// the billing stand-in holds no purchase: back to the default theme
		assertEquals(1, app.getBaseThemeId());
		// the newest call becomes the contact's last-contacted time
		Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { "last_time_contacted" },
				"_id = " + alice, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(last, c.getLong(0));
		c.close();

		// a bought theme stays
		IabHelper.setPurchasedForTest(Themes.OTP_VALPINK);
		app.changeTheme(Themes.VALENTINE);
		new AlarmReciever().onReceive(app, alarm);
		PhoneHost.runJobService();
		ShadowLooper.idleMainLooper();
		assertEquals(Themes.VALENTINE, app.getBaseThemeId());
	}

	@Test
	public void recentsKeepFiveNewestWithoutOldAnsweredPrivateOrBlockedNumbers() {
		for (int i = 0; i < 4; i++)
			PhoneHost.addCall("+1650555020" + i, i % 2 == 0 ? Calls.INCOMING_TYPE : Calls.MISSED_TYPE, 10 + i);
		PhoneHost.addCall("+16505550200", Calls.MISSED_TYPE, 20);
		PhoneHost.addCall("-2", Calls.INCOMING_TYPE, 1);
		PhoneHost.addCall("+16505550300", Calls.INCOMING_TYPE, 3 * 60);
		PhoneHost.addCall("+16505550301", Calls.OUTGOING_TYPE, 3 * 60);
		// unanswered outgoing calls stay, however old
		for (int i = 2; i < 4; i++) {
			ContentValues unanswered = new ContentValues();
			unanswered.put(Calls.NUMBER, "+1650555030" + i);
			unanswered.put(Calls.TYPE, Calls.OUTGOING_TYPE);
			unanswered.put(Calls.DATE, System.currentTimeMillis() - (2 + i) * 3600000L);
			unanswered.put(Calls.DURATION, 0);
			app.getContentResolver().insert(Calls.CONTENT_URI, unanswered);
		}
		ContentValues blocked = new ContentValues();
		blocked.put("id", "b1");
		blocked.put("phone", "+16505550201");
		app.getContentResolver().insert(app.getContentUri(120), blocked);

		app.startService(DialappIntentService.createDialerLogUpdater(app));
		PhoneHost.runJobService();
		// one row per number for the five newest of the rest, less the blocked one
		assertEquals(Arrays.asList("+16505550200", "+16505550202", "+16505550203", "+16505550302"), sorted(recents()));

		// with no call in the last day the recents are emptied
		app.getContentResolver().delete(Calls.CONTENT_URI, null, null);
		app.startService(DialappIntentService.createDialerLogUpdater(app));
		PhoneHost.runJobService();
		assertEquals(0, recents().size());
	}

	List<String> recents() {
		List<String> numbers = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(app.getContentUri(116), new String[] { "number" }, "type = -13", null, null);
		while (c.moveToNext())
			numbers.add(c.getString(0));
		c.close();
		return numbers;
	}

	static List<String> sorted(List<String> l) {
		java.util.Collections.sort(l);
		return l;
	}

	String callColumn(String column, String where) {
		Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, new String[] { column }, where, null, null);
		assertTrue(where, c.moveToFirst());
		String v = c.getString(0);
		c.close();
		return v;
	}

	int count(String where) {
		Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void aCalendarSnapKeepsItsEventThroughAParcel() {
		CalenderSnap snap = new CalenderSnap(1000L);
		snap.setEvent_id(7);
		snap.setTitle("Standup");
		snap.setHasAlarm(1);
		Contacts ann = new Contacts();
		ann.email = "ann.lee@gmail.com";
		snap.setAttendees(new ArrayList<>(Arrays.asList(ann)));
		Parcel parcel = Parcel.obtain();
		snap.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		CalenderSnap copy = CalenderSnap.CREATOR.createFromParcel(parcel);
		assertEquals(7, copy.getEvent_id());
		assertEquals("Standup", copy.getTitle());
		assertEquals(1, copy.getHasAlarm());
		assertEquals("ann.lee@gmail.com", copy.getAttendees().get(0).email);
		parcel.recycle();
	}
}
