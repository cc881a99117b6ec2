package com.sytedor.dialer;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.TelephonyManager;

import com.koushikdutta.urlimageviewhelper.UrlDownloader;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import com.sytedor.dialer.service.DialappIntentService;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import phone.providers.CallLogStandIn;
import phone.providers.ContactsStandIn;

/**
 * The host's part: the phone's own contacts and call log providers, as the phone has them, and
 * helpers to fill them.
 */
public class PhoneHost {

	public static void install() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
	}

	/**
	 * The host has no internet: images the app loads from http(s) addresses (theme previews,
	 * tutorial pages) fail at once, as on a phone offline, instead of going out to the network.
	 */
	public static void noInternet() {
		for (UrlDownloader d : UrlImageViewHelper.getDownloaders()) {
			if (d.canDownloadUrl("http://offline/") && !d.allowCache()) {
				return; // already offline
			}
		}
		UrlImageViewHelper.getDownloaders().add(0, new UrlDownloader() {
			@Override
			public void download(Context context, String url, String filename,
					UrlDownloaderCallback callback, Runnable completion) {
				new Handler(Looper.getMainLooper()).post(completion);
			}

			@Override
			public boolean allowCache() {
				return false;
			}

			@Override
			public boolean canDownloadUrl(String url) {
				return url.startsWith("http:") || url.startsWith("https:");
			}
		});
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Adds a phone-book contact with one number; returns its contact id. */
	public static long addContact(String name, String number, boolean starred) {
		ContentValues raw = new ContentValues();
		raw.put(ContactsContract.RawContacts.STARRED, starred ? 1 : 0);
		long id = ContentUris.parseId(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		ContentValues n = new ContentValues();
		n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		n.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		n.put(StructuredName.DISPLAY_NAME, name);
		resolver().insert(ContactsContract.Data.CONTENT_URI, n);
		ContentValues p = new ContentValues();
		p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		p.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		p.put(Phone.NUMBER, number);
		p.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver().insert(ContactsContract.Data.CONTENT_URI, p);
		return id;
	}

	/** Gives the contact a photo: a 120 x 120 square of the colour. */
	public static void addPhoto(long contactId, int color) {
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
		v.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		v.put(Photo.PHOTO, png.toByteArray());
		resolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	/** Adds a call to the call log, minutesAgo before now. */
	public static Uri addCall(String number, int type, int minutesAgo) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		v.put(CallLog.Calls.DURATION, type == CallLog.Calls.MISSED_TYPE ? 0 : 65);
		v.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		return resolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** A small phone book and call log to look at. */
	public static void addSampleData() {
		addContact("Alice Martin", "+1 650-555-0101", true);
		addContact("Bob Chen", "+1 650-555-0102", false);
		addContact("Carol Diaz", "+1 650-555-0103", false);
		addCall("+16505550101", CallLog.Calls.INCOMING_TYPE, 30);
		addCall("+16505550102", CallLog.Calls.OUTGOING_TYPE, 90);
		addCall("+16505550199", CallLog.Calls.MISSED_TYPE, 10);
	}

	/**
	 * The phone's telephony during a call: sets the call state and sends the phone-state broadcast
	 * (state: TelephonyManager.EXTRA_STATE_RINGING, _OFFHOOK or _IDLE) for the number.
	 */
	public static void phoneState(String state, String number) {
		Application app = RuntimeEnvironment.getApplication();
		int s = TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
				: TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK
				: TelephonyManager.CALL_STATE_IDLE;
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(s, number);
		Intent in = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		in.putExtra(TelephonyManager.EXTRA_STATE, state);
		in.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(in);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The next n started services, in order. Receivers and services may start them from their own
	 * worker threads, so this waits for them (up to 5 s), running the main looper meanwhile.
	 */
	public static List<Intent> startedServices(int n) {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> list = new ArrayList<Intent>();
		long end = System.currentTimeMillis() + 5000;
		while (list.size() < n && System.currentTimeMillis() < end) {
			Intent in = Shadows.shadowOf(app).getNextStartedService();
			if (in != null) {
				list.add(in);
			} else {
				pause();
			}
		}
		return list;
	}

	/** Runs the main looper until the condition holds, as work on other threads ends (up to 5 s). */
	public static boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pause();
		}
		return true;
	}

	/**
	 * Each test's rule: the test ends once the app's worker threads (also pooled ones from earlier
	 * tests) are done and their results have reached the main looper, so none of them runs on
	 * into the next test, whose content providers it would otherwise open with this test's app.
	 */
	public static TestRule settle() {
		return (test, description) -> new Statement() {
			@Override
			public void evaluate() throws Throwable {
				test.evaluate();
				await(() -> !working());
			}
		};
	}

	/** A worker thread is working unless it waits outside the app's code. */
	private static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread() || t.getKey().isDaemon()) {
				continue;
			}
			if (t.getKey().getState() == Thread.State.RUNNABLE || t.getKey().getState() == Thread.State.BLOCKED) {
				return true;
			}
			for (StackTraceElement frame : t.getValue()) {
				if (frame.getClassName().startsWith("com.sytedor.")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void pause() {
		ShadowLooper.idleMainLooper();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs, in order, every intent started for DialappIntentService (also those its jobs start), as
	 * the system would; other started services are dropped. Returns the actions that ran.
	 */
	public static List<String> runJobService() {
		List<String> actions = new ArrayList<String>();
		Intent in;
		while ((in = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (in.getComponent().getClassName().equals(DialappIntentService.class.getName())) {
				Robolectric.buildIntentService(DialappIntentService.class, in).create().handleIntent();
				actions.add(in.getAction());
			}
		}
		return actions;
	}
}
