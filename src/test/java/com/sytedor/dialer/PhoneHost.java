package com.sytedor.dialer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.sytedor.dialer.service.DialappIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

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
