package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytedor.dialer.constants.DialerConstants.GuestConstants;
import com.sytedor.dialer.constants.DialerConstants.SharedPrefConstants;
import com.sytedor.dialer.receiver.AlarmReciever;
import com.sytedor.dialer.service.TinyContactIntentService;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.subfeature.GuestContactAddActivity;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Executor;

/**
 * Guest (temporary) contacts: add from the search card, list with expiry, extend, trash and
 * undo, save, delete; the expiry rules and the reminder the periodic alarm brings.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestContactsTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	static final long MIN = 60000L, DAY = 24 * 60 * MIN;
	Application app;
	int mNumbers = 0;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		loadersAnswerAtOnce();
	}

	/** Loaders (AsyncTasks) run at once, so what they load shows after the main looper idles. */
	static void loadersAnswerAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	@Test
	public void guestAddedFromSearchCardIsListedExtendedTrashedRestoredAndSaved() {
		PhoneHost.addSampleData();
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
		KitkatActivity main = launch(app);
		main.findViewById(R.id.search_view).requestFocus();
		ShadowLooper.idleMainLooper();
		clickable(find(main, "Guest contacts")).performClick();
		GuestManagerActivity gm = Robolectric.buildActivity(GuestManagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		// the unsaved number of the call log is offered; its button opens the add screen with it
		row(gm, "+1-650-555-0199").findViewById(R.id.secondary_action_icon).performClick();
		GuestContactAddActivity add = Robolectric.buildActivity(GuestContactAddActivity.class,
				shadowOf(gm).getNextStartedActivity()).setup().get();
		assertEquals("+16505550199", ((EditText) add.findViewById(R.id.gca_number_edt)).getText().toString());
		((EditText) add.findViewById(R.id.gca_name_edt)).setText("Dan Guest");
		// a photo from the camera
		add.findViewById(R.id.take_picture_spinner).performClick();
		PopupMenu pick = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(pick).getOnMenuItemClickListener().onMenuItemClick(pick.getMenu().findItem(1));
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		add.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		assertTrue(add.isFinishing());

		// a device contact in the Google account, marked as guest, and its row in table 118
		Cursor raw = app.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { "_id", "account_type", "account_name", "display_name" }, "sourceid = 'narik54235424'", null, null);
		assertTrue(raw.moveToFirst());
		long contactId = raw.getLong(0);
		assertEquals("com.google", raw.getString(1));
		assertEquals("me@gmail.com", raw.getString(2));
		assertEquals("Dan Guest", raw.getString(3));
		raw.close();
		assertNotNull(contactString(contactId, "photo_id"));
		assertEquals(contactId, guestLong("contact_id", "Dan Guest"));
		assertEquals(GuestConstants.ONE_WEEK, guestLong("interval", "Dan Guest"));
		assertEquals(-1, guestLong("deleted", "Dan Guest"));

		// listed with its expiry; "decide later" with 3 weeks extends it
		ShadowLooper.idleMainLooper();
		assertTrue(date(gm, "Dan Guest").contains("7 days"));
		row(gm, "Dan Guest").findViewById(R.id.secondary_action_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(3 * GuestConstants.ONE_WEEK, guestLong("interval", "Dan Guest"));

		// long press selects it; "move to trash" marks it, the undo button brings it back
		row(gm, "Dan Guest").findViewById(R.id.primary_action_view).performLongClick();
		gm.getWindow().getDecorView().findViewById(R.id.menu_guest_movetotrash).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(guestLong("deleted", "Dan Guest") > 0);
		assertEquals(app.getString(R.string.sgfc_moved_to_trash), date(gm, "Dan Guest"));
		row(gm, "Dan Guest").findViewById(R.id.secondary_action_icon).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(-1, guestLong("deleted", "Dan Guest"));

		// Save makes it a lasting contact of the address book and opens it
		row(gm, "Dan Guest").findViewById(R.id.secondary_action_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(-3, guestLong("deleted", "Dan Guest"));
		assertEquals("dialappsaved", rawString(contactId, "sourceid"));
		assertNull(rawString(contactId, "account_type"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(gm).getNextStartedActivity().getAction());
		assertNull(find(gm, "Dan Guest"));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void listShowsEachExpiryStateAndDeletePermanentlyRemovesTheContact() {
		long now = System.currentTimeMillis();
		addGuest("Soon", false, "created", now - GuestConstants.ONE_WEEK + 30 * MIN);
		addGuest("Late", false, "created", now - GuestConstants.ONE_WEEK - MIN);
		addGuest("Auto", true, "created", now - GuestConstants.ONE_WEEK + 10 * MIN);
		addGuest("Trash", false, "deleted", now - 10 * MIN);
		addGuest("Old trash", false, "deleted", now - 2 * 60 * MIN);
		GuestManagerActivity gm = Robolectric.buildActivity(GuestManagerActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		String soon = app.getString(R.string.guest_deletion_warning);
		assertEquals(soon, date(gm, "Soon"));
		assertEquals(app.getString(R.string.sgfc_action_needed), date(gm, "Late"));
		// under 15 minutes left counts as expired; an auto-delete guest is then only warned of
		assertEquals(soon, date(gm, "Auto"));
		assertEquals(app.getString(R.string.sgfc_moved_to_trash), date(gm, "Trash"));
		// past the hour of undo, a trashed guest waits for its removal
		assertEquals(soon, date(gm, "Old trash"));

		row(gm, "Soon").findViewById(R.id.primary_action_view).performClick();
		assertEquals(HistoryActivity.class.getName(), shadowOf(gm).getNextStartedActivity().getComponent().getClassName());

		long lateId = guestLong("contact_id", "Late");
		row(gm, "Late").findViewById(R.id.secondary_action_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals(-3, guestLong("deleted", "Late"));
		assertNull(rawString(lateId, "sourceid"));
		assertNull(find(gm, "Late"));
		assertNotNull(find(gm, "Soon"));
	}

	@Test
	public void alarmClearsExpiredGuestsAndReindexesThePhoneBook() {
		long now = System.currentTimeMillis();
		addGuest("Dan", false, "created", now - 8 * DAY);
		addGuest("Eve", true, "created", now - 8 * DAY);
		addGuest("Fay", false, "deleted", now - 2 * DAY);
		addGuest("Gus", false, "deleted", now - 20 * 60 * MIN);
		addGuest("Ivy", false, "created", now);
		long eve = guestLong("contact_id", "Eve"), fay = guestLong("contact_id", "Fay");
		// the phone book loses Ivy's contact, and holds a guest contact the app has no row for
		app.getContentResolver().delete(RawContacts.CONTENT_URI, "_id = " + guestLong("contact_id", "Ivy"), null);
		long hal = PhoneHost.addContact("Hal", "+16505550166", false);
		ContentValues raw = new ContentValues();
		raw.put("sourceid", "narik54235424");
		app.getContentResolver().update(RawContacts.CONTENT_URI, raw, "_id = " + hal, null);

		new AlarmReciever().onReceive(app, new Intent());
		PhoneHost.runJobService();
		// expired auto-delete guests and those a day in the trash are gone from both stores
		assertEquals(-3, guestLong("deleted", "Eve"));
		assertEquals(-3, guestLong("deleted", "Fay"));
		assertNull(rawString(eve, "sourceid"));
		assertNull(rawString(fay, "sourceid"));
		// an expired guest waits for the user; a trashed one waits out its day
		assertEquals(-1, guestLong("deleted", "Dan"));
		assertTrue(guestLong("deleted", "Gus") > 0);
		assertEquals(-3, guestLong("deleted", "Ivy"));
		assertEquals(GuestConstants.ONE_WEEK, guestLong("interval", "Hal"));
		assertEquals(hal, guestLong("contact_id", "Hal"));
	}

	@Test
	public void reminderOnceADayOffersReviewAndDeleteAllOrSaveForOne() throws Exception {
		long now = System.currentTimeMillis();
		addGuest("Dan", false, "created", now - 8 * DAY);
		addGuest("Kim", false, "created", now - 7 * DAY);
		addGuest("Gus", false, "created", now - 6 * DAY);
		new AlarmReciever().onReceive(app, new Intent());
		PhoneHost.runJobService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(GuestConstants.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.sgfc_cleanup_contacts), n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Dan, Kim"));
		assertEquals(app.getString(R.string.sfc_review), n.actions[0].title.toString());
		assertEquals(GuestManagerActivity.class.getName(),
				shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(app.getString(R.string.sgfc_delete_all), n.actions[1].title.toString());
		long dan = guestLong("contact_id", "Dan");
		n.actions[1].actionIntent.send();
		PhoneHost.runJobService();
		assertEquals(-3, guestLong("deleted", "Dan"));
		assertEquals(-3, guestLong("deleted", "Kim"));
		assertNull(rawString(dan, "sourceid"));
		assertEquals(0, shadowOf(nm).size());
		// not again within a day
		ContentValues v = new ContentValues();
		v.put("created", now - 8 * DAY);
		app.getContentResolver().update(guests(), v, "display_name = 'Gus'", null);
		new AlarmReciever().onReceive(app, new Intent());
		PhoneHost.runJobService();
		assertEquals(0, shadowOf(nm).size());

		// a day later: one guest, Save keeps it for good and opens it
		PreferenceLocal.getInstance(app).addPreference(SharedPrefConstants.GUEST_NOTIFICATION_GENTSP, now - DAY - MIN);
		new AlarmReciever().onReceive(app, new Intent());
		PhoneHost.runJobService();
		n = shadowOf(nm).getNotification(GuestConstants.NOTIFICATION_ID);
		assertEquals("Gus", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.sfc_save), n.actions[0].title.toString());
		assertEquals(app.getString(R.string.sfc_delete), n.actions[1].title.toString());
		long gus = guestLong("contact_id", "Gus");
		n.actions[0].actionIntent.send();
		PhoneHost.runJobService();
		assertEquals(-3, guestLong("deleted", "Gus"));
		assertEquals("dialappsaved", rawString(gus, "sourceid"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** The launcher activity as a returning user starts it: no first-run sign-in or changelog. */
	static KitkatActivity launch(Application app) {
		PreferenceApp pref = PreferenceApp.getInstance(app);
		pref.addPreference("newfirsttime", false);
		pref.addPreference("newsecondd" + AppUtils.getVersionCode(app, app.getPackageName()), false);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(KitkatActivity.class, launch).setup().get();
	}

	/** A guest as the add screen adds it, then one of its times moved (time passing). */
	void addGuest(String name, boolean autoDelete, String column, long value) {
		TinyContactIntentService.addContact(app, name, "+1650555" + (1100 + mNumbers++), null,
				autoDelete, 0, null, "me@gmail.com", null);
		ContentValues v = new ContentValues();
		v.put(column, value);
		app.getContentResolver().update(guests(), v, "display_name = ?", new String[] { name });
	}

	android.net.Uri guests() {
		return ((BaseApplication) app).getContentUri(118);
	}

	long guestLong(String column, String name) {
		Cursor c = app.getContentResolver().query(guests(), new String[] { column }, "display_name = ?", new String[] { name }, null);
		assertTrue(name, c.moveToFirst());
		long v = c.getLong(0);
		c.close();
		return v;
	}

	String contactString(long id, String column) {
		Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, new String[] { column }, "_id = " + id, null, null);
		assertTrue(c.moveToFirst());
		String v = c.getString(0);
		c.close();
		return v;
	}

	/** A column of the raw contact, or null when it is gone. */
	String rawString(long id, String column) {
		Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { column }, "_id = " + id, null, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	static String date(Activity a, String name) {
		return ((TextView) row(a, name).findViewById(R.id.call_count_and_date)).getText().toString();
	}

	/** The list row that shows the text. */
	static View row(Activity a, String text) {
		View v = find(a, text);
		while (!(v.getParent() instanceof android.widget.ListView))
			v = (View) v.getParent();
		return v;
	}

	static View clickable(View v) {
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		}
		return null;
	}
}
