package com.sytedor.dialer;

import static com.sytedor.dialer.AccountTest.EMAIL;
import static com.sytedor.dialer.AccountTest.WEEK;
import static com.sytedor.dialer.AccountTest.signIn;
import static com.sytedor.dialer.AccountTest.startMain;
import static com.sytedor.dialer.AccountTest.startedServices;
import static com.sytedor.dialer.AccountTest.texts;
import static com.sytedor.dialer.AccountTest.waitFor;
import static com.sytedor.dialer.AccountTest.waitForStarted;
import static com.sytedor.dialer.HomeSuggestionsTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.service.DialerService;
import com.sytedor.dialer.service.PremiumService;
import com.sytedor.dialer.service.TinyContactIntentService;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.LoginActivity;
import com.sytedor.dialer.ui.assist.SwipeDialogActivity;
import com.sytedor.dialer.ui.settings.SyncAndRestoreFragment;
import com.sytedor.dialer.ui.subfeature.BlockListManagerActivity;
import com.sytedor.dialer.ui.subfeature.InAppActivity;
import com.sytedor.dialer.ui.subfeature.SubcriptionActivity;
import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.billing.IabHelper;
import com.sytedor.fridaybase.service.DialerFavorite;
import com.sytedor.fridaybase.service.SyncDialerService;
import com.sytedor.fridaybase.utils.AppUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;

import server.LocalServer;

/**
 * Block list and cloud sync and restore, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();
	static final String BOB = "+16505550102";
	static final String DAN = "+16505550104";
	DialerApplication app;

	@Before
	public void setUp() throws IOException {
		app = AccountTest.host();
	}

	@Test
	public void blockFromTheSuggestionsThenListAndUnblock() throws Exception {
		PhoneHost.addContact("Bob Chen", "+1 650-555-0102", false);
		long now = System.currentTimeMillis();
		for (int week = 1; week <= 3; week++)
			LocalServer.addCallLogBackup(EMAIL, now - week * WEEK, BOB, "Bob Chen", 60, CallLog.Calls.OUTGOING_TYPE);
		KitkatActivity main = signedInMain();
		waitFor(() -> texts(main).contains("Bob Chen"));
		// long-press the suggestion, "block", confirm
		SwipeItem row = (SwipeItem) rowOf(main.getWindow().getDecorView(), "Bob Chen");
		row.showCustomContextMenu();
		ViewGroup menu = (ViewGroup) row.mBackView;
		for (int i = 0; i < menu.getChildCount(); i++) {
			Object item = menu.getChildAt(i).getTag();
			if (item instanceof DexMenuItem && ((DexMenuItem) item).getItemId() == R.string.menu_action_blacklist)
				menu.getChildAt(i).performClick();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count(120, "phone = ? AND type = 8", BOB));
		assertEquals(0, count(116, "number = ?", BOB));
		// the sync it asked for pushes the block list
		assertTrue(startedServices().contains(SyncDialerService.class.getName()));
		Robolectric.buildIntentService(SyncDialerService.class, new Intent(app, SyncDialerService.class)).create().handleIntent();
		JSONArray blocked = LocalServer.getBlackList(EMAIL);
		assertEquals(1, blocked.length());
		assertEquals(BOB, blocked.getJSONObject(0).getString("phone"));
		// the footer row opens the block list
		shadowOf(main).clearNextStartedActivities();
		tap(main, app.getString(R.string.sg_T_contacts, app.getString(R.string.sfc_screened)));
		Intent open = shadowOf(main).getNextStartedActivity();
		BlockListManagerActivity list = Robolectric.buildActivity(BlockListManagerActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(list).contains("Bob Chen"));
		// unblock: gone from the server and the list
		View remove = rowOf(list.getWindow().getDecorView(), "Bob Chen").findViewById(R.id.secondary_action_icon);
		remove.performClick();
		waitFor(() -> count(120, "phone = ?", BOB) == 0);
		assertEquals(0, LocalServer.getBlackList(EMAIL).length());
		waitFor(() -> !texts(list).contains("Bob Chen"));
	}

	@Test
	public void bootAndWifiStartTheServiceAndTheSync() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// signed out: the broadcasts start nothing
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(startedServices().isEmpty());
		signedInMain();
		// Carol is called often; a handled error waits in the error table
		PhoneHost.addContact("Carol Diaz", "+1 650-555-0103", false);
		for (int i = 1; i <= 3; i++)
			PhoneHost.addCall("+16505550103", CallLog.Calls.OUTGOING_TYPE, 60 * i);
		DialerUtils.writeHandledError(app, new IllegalStateException("list went away"));
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(startedServices().contains(DialerService.class.getName()));
		assertTrue(startedServices().contains(SyncDialerService.class.getName()));
		// the sync uploads the error and starts the favourites, which come from the call log
		shadowOf(app).clearStartedServices();
		Robolectric.buildIntentService(SyncDialerService.class, new Intent(app, SyncDialerService.class)).create().handleIntent();
		assertEquals(1, LocalServer.getErrors().length());
		assertEquals(0, count(112, "type >= ?", "0"));
		Robolectric.buildIntentService(DialerFavorite.class, startedService(DialerFavorite.class)).create().handleIntent();
		Cursor fav = app.getContentResolver().query(app.getContentUri(116), new String[]{"name", "accuracy"}, "type = -12", null, null);
		assertTrue(fav.moveToFirst());
		assertEquals("Carol Diaz", fav.getString(0));
		assertEquals(3, fav.getInt(1));
		fav.close();
		// after a boot: the service, a sync now, and the sync alarms
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(startedServices().contains(DialerService.class.getName()));
		assertTrue(startedServices().contains(SyncDialerService.class.getName()));
		int syncAlarms = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent target = shadowOf(alarm.operation).getSavedIntent();
			if (target.getComponent() != null && SyncDialerService.class.getName().equals(target.getComponent().getClassName()))
				syncAlarms++;
		}
		assertEquals(2, syncAlarms);
	}

	@Test
	public void restoreAndGuestBackupAreForProOnly() throws Exception {
		long now = System.currentTimeMillis();
		LocalServer.addCallLogBackup(EMAIL, now - WEEK, DAN, "Dan Moss", 120, CallLog.Calls.INCOMING_TYPE);
		LocalServer.addCallLogBackup(EMAIL, now - 2 * WEEK, DAN, "Dan Moss", 30, CallLog.Calls.OUTGOING_TYPE);
		// a backup without its number, the oldest: skipped, the rest still restored
		LocalServer.addCallLogBackup(EMAIL, now - 3 * WEEK, null, "Dan Moss", 10, CallLog.Calls.MISSED_TYPE);
		LocalServer.addContactBackup(EMAIL, "Fay Lin", new String[]{"+16505550106"}, new String[]{"fay.lin@example.com"});
		KitkatActivity main = signedInMain();
		SyncAndRestoreFragment page = AccountTest.openSettings(main, R.id.header_sync_restore, SyncAndRestoreFragment.class);
		Activity settings = page.getActivity();
		// the page checks the subscription, which the billing stand-in answers unpaid
		checkSubscription(settings);
		AccountTest.clickPreference(page, R.string.pk_sandr_restore_calllog);
		Intent offer = shadowOf(settings).getNextStartedActivity();
		assertEquals(SubcriptionActivity.class.getName(), offer.getComponent().getClassName());
		assertFalse(offer.getBooleanExtra(SubcriptionActivity.EXTRA_ISCHECK, true));
		assertFalse(startedServices().contains(PremiumService.class.getName()));
		// bought: the restore asks, then runs
		IabHelper.setPurchasedForTest(InAppActivity.SUB_PRO);
		page = AccountTest.openSettings(main, R.id.header_sync_restore, SyncAndRestoreFragment.class);
		settings = page.getActivity();
		checkSubscription(settings);
		restore(page, R.string.pk_sandr_restore_calllog);
		assertEquals(2, count(-1, CallLog.Calls.NUMBER + " = ?", DAN));
		restore(page, R.string.pk_sandr_restore_contact);
		assertEquals("Fay Lin", AppUtils.getNameFromPhonenumber(app, "+16505550106").name);
		// a guest contact is backed up by the next sync
		TinyContactIntentService.addContact(app, "Eve Park", "+16505550105", "plumber", true, 0, null, EMAIL, null);
		Robolectric.buildIntentService(SyncDialerService.class, new Intent(app, SyncDialerService.class)).create().handleIntent();
		waitFor(() -> LocalServer.getTinyContacts(EMAIL).length() == 1);
		assertEquals("+16505550105", LocalServer.getTinyContacts(EMAIL).getJSONObject(0).getString("phone"));
	}

	@Test
	public void onlinePlacesListWhatTheServerHoldsNearby() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(37.4419);
		here.setLongitude(-122.1430);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		LocalServer.addPlace("Pizza My Heart", "220 University Ave, Palo Alto", "+16503270100", 37.4450, -122.1617, 4.5);
		LocalServer.addPlace("Pizza Plaza", "Reno, NV", "+17755550100", 39.5296, -119.8138, 3.0);
		KitkatActivity main = startMain();
		EditText search = main.findViewById(R.id.search_view);
		search.setText("pizza");
		// the online search runs once typing has paused
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> texts(main).contains("Pizza My Heart"));
		assertFalse(texts(main).contains("Pizza Plaza"));
	}

	@After
	public void tearDown() {
		IabHelper.clearPurchasesForTest();
	}

	// ---- helpers ----

	/** Taps a restore, confirms it; then the system runs the restore service it started. */
	void restore(SyncAndRestoreFragment page, int key) throws Exception {
		Activity settings = page.getActivity();
		shadowOf(app).clearStartedServices();
		AccountTest.clickPreference(page, key);
		Intent ask = shadowOf(settings).getNextStartedActivity();
		SwipeDialogActivity dialog = Robolectric.buildActivity(SwipeDialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.button_yes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
		// the main screen's own jobs may start other services meanwhile
		Robolectric.buildIntentService(PremiumService.class, startedService(PremiumService.class)).create().handleIntent();
	}

	/** Runs the subscription check the settings page started and gives it the answer. */
	static void checkSubscription(Activity settings) throws InterruptedException {
		Intent check = shadowOf(settings).getNextStartedActivity();
		assertTrue(check.getBooleanExtra(SubcriptionActivity.EXTRA_ISCHECK, false));
		SubcriptionActivity screen = Robolectric.buildActivity(SubcriptionActivity.class, check).setup().get();
		waitFor(screen::isFinishing);
		shadowOf(settings).receiveResult(check, shadowOf(screen).getResultCode(), null);
	}

	// ---- helpers ----

	/** The main screen after the first run's sign-in. */
	KitkatActivity signedInMain() throws InterruptedException {
		KitkatActivity main = startMain();
		Intent login = waitForStarted(main, LoginActivity.class);
		signIn(login);
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		return main;
	}

	/** Rows of the app's table, or of the phone's call log for -1. */
	int count(int table, String selection, String arg) {
		Cursor c = app.getContentResolver().query(table == -1 ? CallLog.Calls.CONTENT_URI : app.getContentUri(table), null,
				selection, new String[]{arg}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The list row (a direct child of a list) that shows the text. */
	static View rowOf(View root, String text) {
		View label = find(root, text);
		View row = label;
		while (!(row.getParent() instanceof android.widget.AbsListView))
			row = (View) row.getParent();
		return row;
	}

	/** Taps the text: the nearest view around it that takes taps. */
	static void tap(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
