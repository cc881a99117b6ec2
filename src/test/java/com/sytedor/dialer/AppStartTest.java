package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.ContactPhotoManagerImpl;
import com.sytedor.dialer.receiver.AlarmReciever;
import com.sytedor.phnoutils.PhNoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The process starts with its application, provider, alarm and app services.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@Test
	public void processStartsWithProviderAlarmAndServices() {
		DialerApplication app = (DialerApplication) RuntimeEnvironment.getApplication();
		// the provider answers an insert and a query on the notes table
		Uri notes = app.getContentUri(125);
		ContentValues v = new ContentValues();
		v.put("phone", "+16505550101");
		v.put("note", "call back about the car");
		app.getContentResolver().insert(notes, v);
		Cursor c = app.getContentResolver().query(notes, new String[]{"note"}, "phone = ?", new String[]{"+16505550101"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("call back about the car", c.getString(0));
		c.close();
		// the 4-hourly alarm goes to AlarmReciever
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR * 4, alarm.interval);
		assertEquals(AlarmReciever.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// the app's own services
		assertTrue(app.getSystemService(ContactInfoCache.CONTACT_INFO_SERVICE) instanceof ContactInfoCache);
		assertTrue(ContactPhotoManager.getInstance(app) instanceof ContactPhotoManagerImpl);
	}

	@Test
	public void contactCacheResolvesNumbersInAnyFormat() {
		PhoneHost.install();
		PhoneHost.addContact("Alice Martin", "+1 650-555-0101", true);
		ContactInfoCache cache = ContactInfoCache.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("Alice Martin", cache.getName("(650) 555-0101"));
		assertTrue(cache.isKnown("+16505550101"));
		assertTrue(cache.isStarred("650 555 0101"));
		assertFalse(cache.isKnown("+16505550199"));
		assertNull(cache.getName("+16505550199"));
		// a number that is not a phone number has no key
		assertEquals(-1, PhNoUtils.getInstance().getNumId("abc"));
		assertEquals(PhNoUtils.getInstance().getNumId("+1 650-555-0101"), PhNoUtils.getInstance().getNumId("6505550101"));
	}

	@Test
	public void photoManagerPreloadsTheStarredContactsPhotos() {
		PhoneHost.install();
		PhoneHost.addPhoto(PhoneHost.addContact("Alice Martin", "+1 650-555-0101", true), Color.RED);
		PhoneHost.addPhoto(PhoneHost.addContact("Bob Chen", "+1 650-555-0102", false), Color.BLUE);
		Context app = RuntimeEnvironment.getApplication();
		ContactPhotoManager photos = ContactPhotoManager.getInstance(app);
		// Bob's photo is read on the loader after the preload
		ImageView bob = new ImageView(app);
		photos.loadPhoto(bob, photoId("Bob Chen"), false, false);
		assertTrue(PhoneHost.await(() -> bob.getDrawable().getIntrinsicWidth() == 120));
		// the starred Alice's photo is in the cache: it shows at once
		ImageView alice = new ImageView(app);
		photos.loadPhoto(alice, photoId("Alice Martin"), false, false);
		assertEquals(120, alice.getDrawable().getIntrinsicWidth());
	}

	private static long photoId(String name) {
		Cursor c = PhoneHost.resolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.PHOTO_ID},
				ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}
}
