package com.sytedor.dialer;

import static com.sytedor.dialer.HomeSuggestionsTest.app;
import static com.sytedor.dialer.HomeSuggestionsTest.findText;
import static com.sytedor.dialer.HomeSuggestionsTest.launch;
import static com.sytedor.dialer.HomeSuggestionsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytedor.dialer.assist.ProblemHelper;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.PlayStoreReviewActivity;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.sytedor.dialer.ui.subfeature.TutorialActivity;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Main menu and issues of the main screen, from the launcher as the phone starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainMenuIssuesTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@Before
	public void setUp() {
		new HomeSuggestionsTest().setUp();
	}

	@Test
	public void mainMenuAndBottomBarOpenTheirScreensAndClearTheCallLog() throws Exception {
		// installed eight days ago: the rate button shows
		PreferenceApp.getInstance(app).addPreference("installtsp", System.currentTimeMillis() - 8 * 86400000L);
		KitkatActivity act = launch();
		ShadowActivity sa = shadowOf(act);
		waitFor(() -> sa.peekNextStartedActivityForResult() != null);
		sa.getNextStartedActivityForResult(); // the first-run sign-in

		act.findViewById(R.id.softmenu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		Menu menu = popup.getMenu();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				shown.add(menu.getItem(i).getTitle().toString());
		assertEquals("[Add contact, Wallpaper, Settings, Tutorial]", shown.toString());

		pick(popup, R.id.menu_settings);
		ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
		assertEquals(13, settings.requestCode);
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(-1, settings.intent.getIntExtra("type", 0));
		pick(popup, R.id.menu_wallpaper);
		assertEquals(R.id.header_appearance, sa.getNextStartedActivity().getIntExtra("type", 0));
		pick(popup, R.id.menu_tutorial);
		assertEquals(TutorialActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		pick(popup, R.id.menu_add_contact);
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add.isShowing());
		assertTrue(findText(add.getWindow().getDecorView(), "Add to contacts") != null);
		add.dismiss();

		// the rate button opens the review screen and hides itself
		View rate = act.findViewById(R.id.action_extra_right);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.performClick();
		ShadowActivity.IntentForResult review = sa.getNextStartedActivityForResult();
		assertEquals(PlayStoreReviewActivity.class.getName(), review.intent.getComponent().getClassName());
		assertEquals(14, review.requestCode);
		assertEquals(View.INVISIBLE, rate.getVisibility());

		// clear call log: the call log's menu asks first, then the service clears it
		View header = findText(act.getWindow().getDecorView(), "Call log");
		while (!header.hasOnClickListeners())
			header = (View) header.getParent();
		header.performClick();
		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class, sa.getNextStartedActivity()).setup().get();
		shadowOf(log).clickMenuItem(R.id.menu_clear_log);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent clear = HomeSuggestionsTest.startedService(DialappIntentService.class);
		while (!"cllog".equals(clear.getAction()))
			clear = HomeSuggestionsTest.startedService(DialappIntentService.class);
		Robolectric.buildIntentService(DialappIntentService.class, clear).handleIntent();
		Cursor calls = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		assertEquals(0, calls.getCount());
		calls.close();
	}

	@Test
	public void issuesBadgeListsRoutesToTheFixAndGoesWhenRead() throws Exception {
		KitkatActivity act = launch();
		ShadowActivity sa = shadowOf(act);
		waitFor(() -> sa.peekNextStartedActivityForResult() != null);
		sa.getNextStartedActivityForResult(); // the first-run sign-in
		// signed out, network location off, Knock not installed: three unread issues
		View issues = act.findViewById(R.id.action_extra_left);
		waitFor(() -> count(null) == 3 && issues.getVisibility() == View.VISIBLE);

		issues.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("3", ((TextView) dialog.findViewById(R.id.txt_notifications_count)).getText().toString());
		ListView rows = (ListView) dialog.findViewById(R.id.lst_notifications);
		shadowOf(Looper.getMainLooper()).idle();
		View signIn = findText(rows, "Sign in");
		assertTrue(findText(rows, "Get Knock") != null);
		assertTrue(findText(rows, "Network location is off") != null);
		while (!signIn.hasOnClickListeners())
			signIn = (View) signIn.getParent();
		signIn.performClick();
		ShadowActivity.IntentForResult fix = sa.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), fix.intent.getComponent().getClassName());
		assertEquals(R.id.header_accounts, fix.intent.getIntExtra("type", 0));
		assertEquals(13, fix.requestCode);
		assertFalse(dialog.isShowing());
		// dismissing marked them read: the badge goes
		waitFor(() -> issues.getVisibility() == View.INVISIBLE);
		assertEquals(0, count("flag = 0"));
		assertEquals(3, count(null));
	}

	@Test
	public void issueRowsFollowAccountDeviceLocationAndKnockAndStayRead() {
		Context c = app;
		ProblemHelper.findIssues(c);
		assertEquals("[7, 11, 12]", types());
		// a read issue found again stays read (but for the weekly reminder on Saturdays)
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
		ContentValues read = new ContentValues();
		read.put("flag", 1);
		c.getContentResolver().update(app.getContentUri(117), read, "type = 11", null);
		ProblemHelper.findIssues(c);
		TimeZone.setDefault(before);
		assertEquals(1, count("type = 11 AND flag = 1"));

		// signed in on another device, location on, Knock installed
		HomeSuggestionsTest.signIn();
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-a");
		PreferenceServer.getInstance(c).addPreference("UUID", "phone-b");
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ResolveInfo knock = new ResolveInfo();
		knock.activityInfo = new ActivityInfo();
		knock.activityInfo.applicationInfo = new ApplicationInfo();
		knock.activityInfo.applicationInfo.packageName = knock.activityInfo.packageName = "com.sytedor.knock";
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), knock);
		ProblemHelper.findIssues(c);
		assertEquals("[3]", types());
		// this phone made the active one: nothing left
		PreferenceServer.getInstance(c).addPreference("UUID", "phone-a");
		ProblemHelper.findIssues(c);
		assertEquals("[]", types());
	}

	private static void pick(PopupMenu popup, int id) {
		MenuItem item = popup.getMenu().findItem(id);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
	}

	private static int count(String where) {
		Cursor c = app.getContentResolver().query(app.getContentUri(117), null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String types() {
		Cursor c = app.getContentResolver().query(app.getContentUri(117), new String[]{"type"}, null, null, "type");
		List<Integer> out = new ArrayList<Integer>();
		while (c.moveToNext())
			out.add(c.getInt(0));
		c.close();
		return out.toString();
	}
}
