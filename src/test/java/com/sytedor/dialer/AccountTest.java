package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.dialer.service.DialerService;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.LoginActivity;
import com.sytedor.dialer.ui.WipeUserActivity;
import com.sytedor.dialer.ui.settings.AccountFragment;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.sytedor.dialer.ui.subfeature.BlockListManagerActivity;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * Sign-in from the first run and from the account settings, logout, delete, and the gates of
 * a device that is not the account's active one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();
	static final String EMAIL = "ann.lee@gmail.com";
	static final String DEVICE = "9774d56d682e549c";
	static final long WEEK = 7 * 86400000L;
	DialerApplication app;

	@Before
	public void setUp() throws IOException {
		app = host();
	}

	@Test
	public void firstRunSignInShowsTheSignedInSuggestions() throws Exception {
		PhoneHost.addContact("Bob Chen", "+1 650-555-0102", false);
		long now = System.currentTimeMillis();
		for (int week = 1; week <= 3; week++)
			LocalServer.addCallLogBackup(EMAIL, now - week * WEEK, "+16505550102", "Bob Chen", 60, CallLog.Calls.OUTGOING_TYPE);
		KitkatActivity main = startMain();
		assertTrue(texts(main).contains(app.getString(R.string.sign_in)));
		Intent login = waitForStarted(main, LoginActivity.class);
		LoginActivity screen = signIn(login);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// signed up for this device, stored in table 108, preloaded, the service and sync set up
		assertEquals(DEVICE, LocalServer.getActiveUuid(EMAIL));
		assertEquals(EMAIL, app.getPrimaryEmail());
		assertEquals(1, PreferenceServer.getInstance(app).getInt("firstsync", 0));
		assertTrue(startedServices().contains(DialerService.class.getName()));
		assertTrue(StartSync.isSyncAddedAndEnabled(app));
		// back on the main screen the sign-in row gives way to the server's suggestions
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> texts(main).contains("Bob Chen"));
		assertFalse(texts(main).contains(app.getString(R.string.sign_in)));
	}

	@Test
	public void accountSettingsSignInAndLogOut() throws Exception {
		KitkatActivity main = startMain();
		LoginActivity skipped = Robolectric.buildActivity(LoginActivity.class, waitForStarted(main, LoginActivity.class))
				.setup().get();
		skipped.findViewById(R.id.txt_login_skip_signin).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(skipped).getResultCode());
		AccountFragment account = openAccountSettings(main);
		assertEquals(app.getString(R.string.sign_in), pref(account, R.string.pk_account_logout).getTitle());
		assertFalse(pref(account, R.string.pk_account_delete).isEnabled());
		clickPreference(account, R.string.pk_account_logout);
		Intent login = shadowOf(account.getActivity()).getNextStartedActivity();
		signIn(login);
		shadowOf(account.getActivity()).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(EMAIL, pref(account, R.string.pk_account_name).getTitle());
		assertEquals(app.getString(R.string.sfc_logout), pref(account, R.string.pk_account_logout).getTitle());
		assertTrue(pref(account, R.string.pk_account_delete).isEnabled());
		// the system runs the started service
		ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		clickPreference(account, R.string.pk_account_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isSignedIn());
		assertNull(PreferenceServer.getInstance(app).getString("token", null));
		assertEquals(0, AccountManager.get(app).getAccountsByType(StartSync.ACCOUNT_TYPE).length);
		assertEquals(DialerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(app.getString(R.string.sign_in), pref(account, R.string.pk_account_logout).getTitle());
	}

	@Test
	public void deleteAccountRemovesTheUserOnServerAndPhone() throws Exception {
		KitkatActivity main = startMain();
		signIn(waitForStarted(main, LoginActivity.class));
		AccountFragment account = openAccountSettings(main);
		clickPreference(account, R.string.pk_account_delete);
		Intent wipe = shadowOf(account.getActivity()).getNextStartedActivity();
		WipeUserActivity screen = Robolectric.buildActivity(WipeUserActivity.class, wipe).setup().get();
		screen.findViewById(R.id.btn_wipe_user_delete).performClick();
		waitFor(screen::isFinishing);
		assertEquals(4001, shadowOf(screen).getResultCode());
		assertFalse(LocalServer.hasUser(EMAIL));
		assertFalse(app.isSignedIn());
		// the settings pass the deletion on to the main screen
		shadowOf(account.getActivity()).receiveResult(wipe, 4001, null);
		assertTrue(account.getActivity().isFinishing());
		assertEquals(4001, shadowOf(account.getActivity()).getResultCode());
	}

	@Test
	public void anotherActiveDeviceMakesThisOneReadOnlyUntilMadeActive() throws Exception {
		LocalServer.addUser(EMAIL, "0123456789abcdef");
		KitkatActivity main = startMain();
		signIn(waitForStarted(main, LoginActivity.class));
		assertTrue(app.isSignedIn());
		assertFalse(AppUtils.isUUIDSame(app));
		assertFalse(startedServices().contains(DialerService.class.getName()));
		blockListClosesWithToast(R.string.notify_title_device_readonly);
		AccountFragment account = openAccountSettings(main);
		assertFalse(pref(account, R.string.pk_account_delete).isEnabled());
		assertTrue(pref(account, R.string.pk_account_changeactive).isEnabled());
		clickPreference(account, R.string.pk_account_changeactive);
		waitFor(() -> pref(account, R.string.pk_account_delete).isEnabled());
		assertEquals(DEVICE, LocalServer.getActiveUuid(EMAIL));
		assertFalse(pref(account, R.string.pk_account_changeactive).isEnabled());
	}

	@Test
	public void aThirdPartyAccountPageOpensWhileNobodyIsSignedIn() throws Exception {
		assertTrue(AppUtils.addFacebookApi(app).getStringExtra("url").contains("facebookoauth/?version="));
	}

	@Test
	public void signInNeedsAGoogleAccountAndTheServer() throws Exception {
		blockListClosesWithToast(R.string.toast_feature_in_signin);
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		// the phone's settings app, which adds accounts
		ResolveInfo settingsApp = new ResolveInfo();
		settingsApp.activityInfo = new ActivityInfo();
		settingsApp.activityInfo.packageName = "com.android.settings";
		settingsApp.activityInfo.name = "com.android.settings.accounts.AddAccountSettings";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_ADD_ACCOUNT), settingsApp);
		KitkatActivity main = startMain();
		Intent login = waitForStarted(main, LoginActivity.class);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		screen.findViewById(R.id.btn_login_signinGoogle).performClick();
		assertEquals(app.getString(R.string.add_a_google_account), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(screen).getNextStartedActivity().getAction());
		// with the account but no server: the error shows, nobody is signed in
		shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
		LocalServer.stop();
		screen.findViewById(R.id.btn_login_signinGoogle).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TextView error = screen.findViewById(R.id.btn_login_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.io_error), error.getText().toString());
		assertFalse(screen.isFinishing());
		assertFalse(app.isSignedIn());
		// tapping the error offers the sign-in again
		error.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_login_signinGoogle).getVisibility());
	}

	/** Opens the block list as the main screen's footer row does: it closes with the toast. */
	void blockListClosesWithToast(int toast) {
		BlockListManagerActivity list = Robolectric.buildActivity(BlockListManagerActivity.class,
				BlockListManagerActivity.getLaunchIntent(app)).setup().get();
		assertTrue(list.isFinishing());
		assertTrue(ShadowToast.showedToast(app.getString(toast)));
	}

	// ---- the host and the user's steps, shared with CloudTest ----

	/**
	 * The phone (contacts and call log, its device id, a Google account) and the server
	 * replacement, whose address the app is given.
	 */
	static DialerApplication host() throws IOException {
		DialerApplication app = (DialerApplication) RuntimeEnvironment.getApplication();
		PhoneHost.install();
		LocalServer.reset();
		PreferenceApp.getInstance(app).addPreference("serverurl", LocalServer.start());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
		return app;
	}

	static KitkatActivity startMain() {
		DialerApplication app = (DialerApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(KitkatActivity.class, launch).setup().get();
	}

	/** On the sign-in screen: "Sign in with Google", then the phone's account. */
	static LoginActivity signIn(Intent login) throws InterruptedException {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		screen.findViewById(R.id.btn_login_signinGoogle).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(screen::isFinishing);
		return screen;
	}

	/** The main menu's settings, then the accounts header. */
	static AccountFragment openAccountSettings(KitkatActivity main) {
		return openSettings(main, R.id.header_accounts, AccountFragment.class);
	}

	/** The main menu's settings, then the given header: its settings page. */
	static <T extends Fragment> T openSettings(KitkatActivity main, int header, Class<T> page) {
		main.findViewById(R.id.softmenu).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_settings, 0);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView headers = settings.getListView();
		for (int i = 0; i < headers.getAdapter().getCount(); i++) {
			if (((PreferenceActivity.Header) headers.getAdapter().getItem(i)).id == header)
				click(headers, i);
		}
		for (Fragment f : settings.getFragmentManager().getFragments()) {
			if (page.isInstance(f))
				return page.cast(f);
		}
		throw new AssertionError("no " + page.getSimpleName());
	}

	static Preference pref(PreferenceFragment page, int key) {
		return page.findPreference(page.getString(key));
	}

	/** Taps the row of the given preference on its settings page. */
	static void clickPreference(PreferenceFragment page, int key) {
		ListView list = page.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == pref(page, key)) {
				click(list, i);
				return;
			}
		}
		fail("no row for " + page.getString(key));
	}

	static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the host started, once its worker threads have started it. */
	static Intent waitForStarted(Activity host, Class<? extends Activity> cls) throws InterruptedException {
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static List<String> startedServices() {
		List<String> names = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (i.getComponent() != null)
				names.add(i.getComponent().getClassName());
		}
		return names;
	}

	/** The texts on the activity's screen. */
	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	/**
	 * Runs the main looper until the app's worker threads (which talk to the server over
	 * loopback) have got the result there.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
