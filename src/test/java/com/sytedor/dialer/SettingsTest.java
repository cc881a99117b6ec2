package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytedor.customviews.CustomViewPager;
import com.sytedor.dialer.assist.AppSettings;
import com.sytedor.dialer.service.PremiumService;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.PlayStoreReviewActivity;
import com.sytedor.dialer.ui.assist.SwipeDialogActivity;
import com.sytedor.dialer.ui.assist.UiNotificationHelper;
import com.sytedor.dialer.ui.settings.AboutFragment;
import com.sytedor.dialer.ui.settings.AccountFragment;
import com.sytedor.dialer.ui.settings.AdvancedFragment;
import com.sytedor.dialer.ui.settings.AppearanceFragment;
import com.sytedor.dialer.ui.settings.ProgressBarPreference;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.sytedor.dialer.ui.settings.SyncAndRestoreFragment;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.ui.subfeature.InAppActivity;
import com.sytedor.dialer.ui.subfeature.SubcriptionActivity;
import com.sytedor.dialer.ui.subfeature.TutorialActivity;
import com.sytedor.dialer.assist.ProblemHelper;
import com.sytedor.fridaybase.billing.IabHelper;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.tordemex.konotor.KonotorFeedbackActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * Settings (headers, their screens, stored preferences and where they are read), the
 * tutorial and the rate screen, each from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@After
	public void forgetPurchases() {
		IabHelper.clearPurchasesForTest();
	}

	// ---- steps a user takes, shared with ThemesProTest ----

	/** Starts the launcher as the phone does, past the first-run sign-in offer and changelog. */
	static ActivityController<KitkatActivity> startHome() {
		DialerApplication app = (DialerApplication) RuntimeEnvironment.getApplication();
		PhoneHost.install();
		PhoneHost.noInternet();
		PreferenceApp.getInstance(app).addPreference("newfirsttime", false);
		PreferenceApp.getInstance(app).addPreference("newsecondd" + AppUtils.getVersionCode(app, app.getPackageName()), false);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<KitkatActivity> c = Robolectric.buildActivity(KitkatActivity.class, launch).setup();
		ShadowLooper.idleMainLooper();
		while (shadowOf(c.get()).getNextStartedActivity() != null) {
			// what the start itself opens is not under test here
		}
		return c;
	}

	/** Taps the main menu button, then the item; returns the intent the item started. */
	static Intent mainMenu(KitkatActivity home, int itemId) {
		home.findViewById(R.id.softmenu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(menu.getMenu().findItem(itemId).isVisible());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
		return shadowOf(home).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> cls, Intent in) {
		assertNotNull("nothing was started", in);
		assertEquals(cls.getName(), in.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, in).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Taps the row of a header; returns the fragment it shows (or null). */
	static Fragment tapHeader(SettingsActivity s, int headerId) {
		ListView list = s.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((PreferenceActivity.Header) list.getAdapter().getItem(i)).id == headerId) {
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				s.getFragmentManager().executePendingTransactions();
				ShadowLooper.idleMainLooper();
				List<Fragment> f = s.getFragmentManager().getFragments();
				return f.isEmpty() ? null : f.get(f.size() - 1);
			}
		}
		throw new AssertionError("no header " + headerId);
	}

	/** Taps the row of a preference in a settings screen. */
	static Preference tapPref(PreferenceFragment f, int keyRes) {
		Preference p = f.findPreference(f.getString(keyRes));
		ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == p) {
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return p;
			}
		}
		throw new AssertionError("no row for " + p.getKey());
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static SettingsActivity openSettings(KitkatActivity home) {
		return open(SettingsActivity.class, mainMenu(home, R.id.menu_settings));
	}

	// ---- settings ----

	@Test
	public void eachSettingsHeaderOpensItsScreen() {
		SettingsActivity s = openSettings(startHome().get());
		ListView list = s.getListView();
		assertEquals(8, list.getAdapter().getCount());
		// the titles the screen sets, with the pro badge, are the ones shown
		String headers = texts(list);
		assertTrue(headers, headers.contains("Look and feel    PRO"));
		assertTrue(headers, headers.contains("Get DialApp Pro"));

		assertTrue(tapHeader(s, R.id.header_accounts) instanceof AccountFragment);
		s.onBackPressed();
		assertTrue(tapHeader(s, R.id.header_appearance) instanceof AppearanceFragment);
		s.onBackPressed();
		// sync and restore asks the store whether the user is pro as it opens
		assertTrue(tapHeader(s, R.id.header_sync_restore) instanceof SyncAndRestoreFragment);
		Intent check = shadowOf(s).getNextStartedActivity();
		assertEquals(SubcriptionActivity.class.getName(), check.getComponent().getClassName());
		assertTrue(check.getBooleanExtra(SubcriptionActivity.EXTRA_ISCHECK, false));
		s.onBackPressed();
		assertTrue(tapHeader(s, R.id.header_advanced) instanceof AdvancedFragment);
		s.onBackPressed();
		tapHeader(s, R.id.header_go_pro);
		SubcriptionActivity pro = open(SubcriptionActivity.class, shadowOf(s).getNextStartedActivity());
		assertTrue(texts(pro.getWindow().getDecorView()).contains("Go pro for " + IabHelper.STAND_IN_PRICE));
		tapHeader(s, R.id.header_help);
		assertEquals(TutorialActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// issues: signed out, the sign-in issue is listed in the issues dialog
		ProblemHelper.findIssues(s);
		tapHeader(s, R.id.header_issues);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UiNotificationHelper);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(tapHeader(s, R.id.header_about) instanceof AboutFragment);
	}

	@Test
	public void advancedPreferencesAreStoredAndReadWhereUsed() {
		SettingsActivity s = openSettings(startHome().get());
		PreferenceFragment adv = (PreferenceFragment) tapHeader(s, R.id.header_advanced);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(s);

		// widget tap action: pick "Message"
		Preference action = tapPref(adv, R.string.pk_behaviour_widget_customaction);
		assertEquals("Call", action.getSummary().toString());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("2", sp.getString(s.getString(R.string.pk_behaviour_widget_customaction), "1"));
		assertEquals("Message", action.getSummary().toString());

		// caller-name repeat count: "Repeat twice" is what the spoken caller name reads
		assertEquals(7, new AppSettings(s).getCallShoutSettings().getRepeatCount());
		tapPref(adv, R.string.pk_feature_incall_callername_repeat_count);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, new AppSettings(s).getCallShoutSettings().getRepeatCount());

		// enable speed dial: unticking stores false under the key the dialpad reads
		tapPref(adv, R.string.pk_feature_enablespeeddial);
		assertFalse(sp.getBoolean(s.getString(R.string.pk_feature_enablespeeddial), true));

		// the managers open their screens
		tapPref(adv, R.string.pk_feature_manageguest);
		assertEquals(GuestManagerActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionChangelogRateMailPrivacyAndChat() {
		SettingsActivity s = openSettings(startHome().get());
		AboutFragment about = (AboutFragment) tapHeader(s, R.id.header_about);
		assertTrue(about.findPreference(s.getString(R.string.pk_about_version_info)).getTitle().toString()
				.startsWith("Version "));
		tapPref(about, R.string.pk_about_version_info);
		AlertDialog log = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(log.isShowing());
		log.dismiss();

		tapPref(about, R.string.pk_about_rateus);
		assertEquals(PlayStoreReviewActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		tapPref(about, R.string.pk_about_mailfeedback);
		Intent mail = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("dialer@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tapPref(about, R.string.pk_about_privacy);
		WebviewActivity privacy = open(WebviewActivity.class, shadowOf(s).getNextStartedActivity());
		assertEquals("Privacy policy", privacy.getIntent().getStringExtra("title"));
		tapPref(about, R.string.pk_about_chatwithus);
		assertEquals(KonotorFeedbackActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restoreNeedsSignInAndProThenConfirmsAndStartsWithProgress() {
		SettingsActivity s = openSettings(startHome().get());
		SyncAndRestoreFragment f = (SyncAndRestoreFragment) tapHeader(s, R.id.header_sync_restore);
		shadowOf(s).getNextStartedActivity();
		// signed out: the restore rows are off
		Preference calllog = f.findPreference(s.getString(R.string.pk_sandr_restore_calllog));
		assertFalse(calllog.isEnabled());
		s.onBackPressed();

		// signed in (the account row sign-in writes) but not pro: a tap offers the subscription
		DialerApplication app = (DialerApplication) s.getApplication();
		ContentValues acc = new ContentValues();
		acc.put("account", "ann@example.com");
		app.getContentResolver().insert(app.getContentUri(108), acc);
		f = (SyncAndRestoreFragment) tapHeader(s, R.id.header_sync_restore);
		shadowOf(s).getNextStartedActivity();
		assertTrue(f.findPreference(s.getString(R.string.pk_sandr_restore_calllog)).isEnabled());
		tapPref(f, R.string.pk_sandr_restore_calllog);
		Intent sub = shadowOf(s).getNextStartedActivity();
		assertFalse(sub.getBooleanExtra(SubcriptionActivity.EXTRA_ISCHECK, true));
		s.onBackPressed();

		// pro (a purchase only a test may set): the store check records it, then confirm, restore
		IabHelper.setPurchasedForTest(InAppActivity.SUB_PRO);
		f = (SyncAndRestoreFragment) tapHeader(s, R.id.header_sync_restore);
		Intent check = shadowOf(s).getNextStartedActivity();
		SubcriptionActivity checker = open(SubcriptionActivity.class, check);
		assertTrue(checker.isFinishing());
		assertTrue(PreferenceLocal.getInstance(s).getBoolean(InAppActivity.SUB_PRO, false));
		ProgressBarPreference calllogProgress = (ProgressBarPreference) tapPref(f, R.string.pk_sandr_restore_calllog);
		Intent confirm = shadowOf(s).getNextStartedActivity();
		SwipeDialogActivity dialog = open(SwipeDialogActivity.class, confirm);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(s.getString(R.string.restore_call_log)));
		dialog.findViewById(R.id.button_yes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(s).receiveResult(confirm, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, PreferenceApp.getInstance(s).getInt("progclogres", -1));
		assertEquals(1, calllogProgress.getProgress());
		Intent service;
		do {
			service = shadowOf(s).getNextStartedService();
		} while (!PremiumService.class.getName().equals(service.getComponent().getClassName()));
		// the row shows its bar while the restore runs
		ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		ProgressBar bar = (ProgressBar) list.findViewById(R.id.progress_preference);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	// ---- tutorial ----

	@Test
	public void tutorialPlaysIntroThenPagesAndClosesOnTheLastPage() {
		TutorialActivity t = open(TutorialActivity.class, mainMenu(startHome().get(), R.id.menu_tutorial));
		CustomViewPager pager = (CustomViewPager) t.findViewById(R.id.vpager_tutorial);
		View scroll = t.findViewById(R.id.scroll_tutorial);
		assertTrue(texts(t.getWindow().getDecorView()).contains("Swipe up to start"));
		// intro: the pager is locked until the user swipes the pages up
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		long now = android.os.SystemClock.uptimeMillis();
		int y = scroll.getHeight() - 20;
		// a plain tap, with no drag, leaves the pages down and draggable, and the pager locked
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(scroll.isEnabled());
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		now = android.os.SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 8; i++) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, 100, y - i * 60, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 100, y - 480, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		String[] titles = t.getResources().getStringArray(R.array.TutorialTitle);
		assertEquals(titles.length + 1, pager.getAdapter().getCount());
		assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		View page = pager.getChildAt(1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.lay_tutorial_below_ics).getVisibility());
		assertTrue(texts(page).contains(titles[1]));
		// the closing page's button ends the tutorial
		pager.setCurrentItem(titles.length);
		ShadowLooper.idleMainLooper();
		pager.findViewById(R.id.btn_tutorial_end).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void guestHelpOpensTheTutorialStraightOnItsPage() {
		PreferenceApp.getInstance(RuntimeEnvironment.getApplication()).addPreference("ftguest", false);
		SettingsActivity s = openSettings(startHome().get());
		tapPref((PreferenceFragment) tapHeader(s, R.id.header_advanced), R.string.pk_feature_manageguest);
		GuestManagerActivity g = open(GuestManagerActivity.class, shadowOf(s).getNextStartedActivity());
		shadowOf(g).clickMenuItem(R.id.menu_help);
		TutorialActivity t = open(TutorialActivity.class, shadowOf(g).getNextStartedActivity());
		CustomViewPager pager = (CustomViewPager) t.findViewById(R.id.vpager_tutorial);
		assertEquals(TutorialActivity.HELP_GUEST, pager.getCurrentItem());
		assertTrue(texts(pager).contains("Guest contacts"));
	}

	// ---- rate screen ----

	@Test
	public void rateButtonOnHomeOpensTheRateScreenLaterHidesItAndRateOpensTheStore() {
		DialerApplication app = (DialerApplication) RuntimeEnvironment.getApplication();
		PreferenceApp.getInstance(app).addPreference("installtsp", System.currentTimeMillis() - 8 * 86400000L);
		KitkatActivity home = startHome().get();
		View rate = home.findViewById(R.id.action_extra_right);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		PlayStoreReviewActivity r = open(PlayStoreReviewActivity.class, in);
		assertTrue(texts(r.getWindow().getDecorView()).contains("DialApp"));
		r.findViewById(R.id.pr_action_later).performClick();
		assertTrue(r.isFinishing());
		assertFalse(PlayStoreReviewActivity.showButton(app));

		r = open(PlayStoreReviewActivity.class, in);
		r.findViewById(R.id.pr_action_market).performClick();
		Intent market = shadowOf(r).getNextStartedActivity();
		assertEquals("market://details?id=com.sytedor.dialer", market.getDataString());
		assertFalse(PlayStoreReviewActivity.showButton(app));
	}

	@Test
	public void rateButtonWaitsAWeekAfterInstallAndAfterLaterAndNeverReturnsAfterRating() {
		DialerApplication app = (DialerApplication) RuntimeEnvironment.getApplication();
		PreferenceApp p = PreferenceApp.getInstance(app);
		long day = 86400000L, now = System.currentTimeMillis();
		assertFalse(PlayStoreReviewActivity.showButton(app)); // no install time yet
		p.addPreference("installtsp", now - 3 * day);
		assertFalse(PlayStoreReviewActivity.showButton(app));
		p.addPreference("installtsp", now - 10 * day);
		assertTrue(PlayStoreReviewActivity.showButton(app));
		p.addPreference("spone", 5); // "later"
		p.addPreference("sponetsp", now - 3 * day);
		assertFalse(PlayStoreReviewActivity.showButton(app));
		p.addPreference("sponetsp", now - 8 * day);
		assertTrue(PlayStoreReviewActivity.showButton(app));
		p.addPreference("spone", 2); // rated
		assertFalse(PlayStoreReviewActivity.showButton(app));
	}
}
