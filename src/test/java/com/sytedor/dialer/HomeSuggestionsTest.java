package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.assist.CityNameCacher;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.LoginActivity;
import com.sytedor.dialer.ui.magic.SuggestionAdapter;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.location.PlacesUpdateService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The home suggestions of the main screen, from the launcher as the phone starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeSuggestionsTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	static DialerApplication app;

	@Before
	public void setUp() {
		// loaders load on the calling thread, so idling the main looper finishes them
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (DialerApplication) RuntimeEnvironment.getApplication();
		PhoneHost.install();
		PhoneHost.addSampleData();
	}

	@Test
	public void signedOutShowsCallLogThenSignInBringsSuggestions() throws Exception {
		// the phone knows where it is; the host has no geocoder data, so the city comes from the
		// app's cache of an earlier lookup
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		PreferenceApp.getInstance(app).addPreference(CityNameCacher.KEY, "{\"48857.0,2352.0\":\"Paris\"}");

		KitkatActivity act = launch();
		// first run without an account asks to sign in; the list shows the sign-in row and the call log
		waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(11, login.requestCode);
		List<String> texts = texts(act);
		assertTrue(texts.toString(), texts.contains("Sign in"));
		assertTrue(texts.contains("Call log"));
		assertTrue(texts.contains("Alice Martin"));

		// signing in stores the account; the server job fills the suggestions and says so
		signIn();
		addSuggestion("+16505550103", "Carol Diaz", -10, DialerConstants.WEEKDAYS.getCurrentDAY());
		addSuggestion("+16505550102", "Bob Chen", -11, -1);
		app.getContentResolver().notifyChange(app.getContentUri(116), null);
		shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
		// the location fix goes to the places service, which keeps it for the suggestions
		Robolectric.buildIntentService(PlacesUpdateService.class, startedService(PlacesUpdateService.class)).handleIntent();

		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		final String header = "Paris, " + now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
				+ (hour >= 4 && hour < 12 ? " morning" : hour >= 12 && hour <= 16 ? " noon" : " evening");
		waitFor(() -> texts(act).contains(header));
		texts = texts(act);
		assertFalse(texts.contains("Sign in"));
		assertTrue(texts.contains("Missed"));
		int h = texts.indexOf(header);
		assertTrue(texts.toString(), h < texts.indexOf("Carol Diaz"));
		assertTrue(texts.indexOf("Carol Diaz") < texts.indexOf("Bob Chen"));
		assertTrue(texts.indexOf("Bob Chen") < texts.indexOf("Guest contacts"));
		assertTrue(texts.contains("Notes"));
		assertTrue(texts.contains("Screened contacts"));
	}

	@Test
	public void suggestionRowCallsMessagesAndOffersItsMenu() throws Exception {
		signIn();
		addSuggestion("+16505550103", "Carol Diaz", -11, -1);
		KitkatActivity act = launch();
		ShadowActivity sa = shadowOf(act);
		clearStarted(sa);
		SwipeItem row = findRow(act.getWindow().getDecorView(), "Carol Diaz");
		assertNotNull(texts(act).toString(), row);

		// tap calls
		row.findViewById(R.id.layout_primary_action_parent).performClick();
		assertCall(sa.getNextStartedActivity());
		// swipe to the right calls, to the left messages
		float w = row.getWidth();
		touch(row, MotionEvent.ACTION_DOWN, 10);
		for (float x = 40; x < w; x += 30)
			touch(row, MotionEvent.ACTION_MOVE, x);
		touch(row, MotionEvent.ACTION_UP, w - 5);
		assertCall(sa.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(row, MotionEvent.ACTION_DOWN, w - 10);
		for (float x = w - 40; x > 0; x -= 30)
			touch(row, MotionEvent.ACTION_MOVE, x);
		touch(row, MotionEvent.ACTION_UP, 5);
		Intent sms = sa.getNextStartedActivity();
		assertEquals("sms", sms.getData().getScheme());
		assertEquals("+16505550103", sms.getData().getSchemeSpecificPart());

		// a long press opens the row's menu; History opens the number's history
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(row, MotionEvent.ACTION_DOWN, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(row, MotionEvent.ACTION_UP, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup menu = (ViewGroup) row.mBackView;
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < menu.getChildCount(); i++)
			titles.add(((DexMenuItem) menu.getChildAt(i).getTag()).getTitle());
		assertEquals("[History, Block, Edit number before call, Share, Send message]", titles.toString());
		menu.getChildAt(0).performClick();
		Intent history = sa.getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("+16505550103", history.getStringExtra("number"));

		// the footer row opens the guest contacts
		View guests = findText(act.getWindow().getDecorView(), "Guest contacts");
		while (!guests.hasOnClickListeners())
			guests = (View) guests.getParent();
		guests.performClick();
		assertEquals(GuestManagerActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void suggestionsRankHourAndDayThenFavouritesThenRecentsOncePerNumber() {
		// 1 a.m. here: the hour window (22 to 4) runs over midnight
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (1 - utcHour + 36) % 24 - 12)));
		try {
			int today = DialerConstants.WEEKDAYS.getCurrentDAY();
			ContentValues anyHour = suggestion("+16505550111", "Any hour", -10, today);
			anyHour.put("hod", -1);
			app.getContentResolver().insert(app.getContentUri(116), anyHour);
			addSuggestion("+16505550112", "Now", -10, today);
			addSuggestion("+16505550118", "Any day", -10, -1);
			// too unsure, and another hour and day: not suggested
			ContentValues weak = suggestion("+16505550113", "Weak", -10, today);
			weak.put("accuracy", 10);
			app.getContentResolver().insert(app.getContentUri(116), weak);
			ContentValues other = suggestion("+16505550114", "Other time", -10, (today + 3) % 7);
			other.put("hod", 13);
			app.getContentResolver().insert(app.getContentUri(116), other);
			ContentValues fav = suggestion("+16505550115", "Favourite", -11, -1);
			fav.put("accuracy", 30);
			app.getContentResolver().insert(app.getContentUri(116), fav);
			addSuggestion("+16505550116", "Local favourite", -12, -1);
			addSuggestion("+16505550117", "Recent", -13, -1);
			// a number that is both a time match and a favourite shows once, as the time match
			addSuggestion("+1 650-555-0112", "Now", -11, -1);

			Object[] data = CursorBuilder.getFridayCursor(app);
			SuggestionAdapter adapter = new SuggestionAdapter(app, (Cursor) data[0], null);
			List<String> numbers = new ArrayList<String>();
			for (int i = 0; i < adapter.getCount(); i++)
				numbers.add(adapter.getItem(i).getNumber());
			assertEquals("[+16505550112, +16505550118, +16505550111, +16505550116, +16505550115, +16505550117]",
					numbers.toString());
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void suggestionsForThisPlaceComeBeforeThoseOfAFarPlace() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		int today = DialerConstants.WEEKDAYS.getCurrentDAY();
		double[][] places = { { 48.857, 2.352 }, { 40.7128, -74.006 } };
		String[] numbers = { "+16505550121", "+16505550120" };
		for (int i = 0; i < 2; i++) {
			ContentValues v = suggestion(numbers[i], i == 0 ? "Near" : "Far", -10, today);
			double lat = Math.toRadians(places[i][0]), lng = Math.toRadians(places[i][1]);
			v.put("latitude", places[i][0]);
			v.put("longitude", places[i][1]);
			v.put("sinlatitude", Math.sin(lat));
			v.put("coslatitude", Math.cos(lat));
			v.put("sinlongitude", Math.sin(lng));
			v.put("coslongitude", Math.cos(lng));
			app.getContentResolver().insert(app.getContentUri(116), v);
		}
		Object[] data = CursorBuilder.getFridayCursor(app);
		SuggestionAdapter adapter = new SuggestionAdapter(app, (Cursor) data[0], null);
		// the far one, though its number sorts first, only comes with the matches that ignore place
		assertEquals(2, adapter.getCount());
		assertEquals("+16505550121", adapter.getItem(0).getNumber());
	}

	static KitkatActivity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		KitkatActivity act = Robolectric.buildActivity(KitkatActivity.class, launch).setup().get();
		waitFor(() -> texts(act).contains("Guest contacts"));
		return act;
	}

	static void signIn() {
		ContentValues account = new ContentValues();
		account.put("account", "ann@example.com");
		account.put("name", "Ann Lee");
		app.getContentResolver().insert(app.getContentUri(108), account);
	}

	/** A row of the suggestions table as the server and favourites jobs write it, for this hour. */
	static ContentValues suggestion(String number, String name, int type, int dow) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("name", name);
		v.put("type", type);
		v.put("dow", dow);
		v.put("hod", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		v.put("accuracy", 50);
		v.put("latitude", -1);
		v.put("longitude", -1);
		v.put("friday_id", "f" + number);
		return v;
	}

	static void addSuggestion(String number, String name, int type, int dow) {
		app.getContentResolver().insert(app.getContentUri(116), suggestion(number, name, type, dow));
	}

	/** The intent of the first service of this class the app has started, waiting for it. */
	static Intent startedService(Class<?> cls) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
				if (cls.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Idles the main looper until the condition holds; the app's start work runs on its own threads. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.call());
	}

	static void clearStarted(ShadowActivity sa) {
		while (sa.getNextStartedActivity() != null) {
		}
	}

	static List<String> texts(Activity act) {
		List<String> out = new ArrayList<String>();
		collect(act.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private static SwipeItem findRow(View root, String name) {
		View v = findText(root, name);
		while (v != null && !(v instanceof SwipeItem))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		return (SwipeItem) v;
	}

	/** One touch event on the row, then a frame drawn, as the screen would between moves. */
	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void assertCall(Intent i) {
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel", i.getData().getScheme());
		assertEquals("+16505550103", i.getData().getSchemeSpecificPart());
	}
}
