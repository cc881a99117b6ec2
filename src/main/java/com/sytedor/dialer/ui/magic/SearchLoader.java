package com.sytedor.dialer.ui.magic;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Loads the phone numbers of the contacts that match a typed search: a word of the name starts
 * with the query, or the number contains it. Rows carry contact_id, data1 (number), data2 (type),
 * data3 (label) and display_name, sorted by name with the numbers of a contact together. The
 * result is null for an empty query.
 */
public class SearchLoader extends CursorLoader {

	static final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.LABEL,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
	};

	static final String SELECTION = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
			+ " LIKE ? OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR "
			+ ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? OR "
			+ ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?";

	static final String SORT_ORDER = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
			+ " COLLATE NOCASE ASC, " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC";

	final String mQuery;

	public SearchLoader(Context context, String query) {
		super(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, SELECTION,
				getSelectionArgs(query), SORT_ORDER);
		mQuery = query == null ? null : query.trim();
	}

	/**
	 * The name must start with the query or hold it after a space; the number must contain it as
	 * typed, or its normalized form (no separators) the query's digits.
	 */
	static String[] getSelectionArgs(String query) {
		final String q = query == null ? "" : escape(query.trim());
		String digits = PhoneNumberUtils.stripSeparators(query == null ? "" : query);
		if (TextUtils.isEmpty(digits)) {
			digits = q;
		}
		return new String[] {
				q + "%", "% " + q + "%", "%" + q + "%", "%" + escape(digits) + "%"
		};
	}

	private static String escape(String s) {
		return s.replace("%", "").replace("_", "");
	}

	@Override
	public Cursor loadInBackground() {
		if (TextUtils.isEmpty(mQuery)) {
			return null;
		}
		return super.loadInBackground();
	}
}
