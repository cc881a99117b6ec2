/*
 * Stand-in for the phone's own Contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Tests and the start example register it with
 * Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts").
 * It keeps raw_contacts and data in a real SQLite database and serves the views the app reads:
 * Contacts (one contact per raw contact, so contact_id == raw_contact_id), Data, Phone, Email,
 * PhoneLookup and the filter, lookup and photo URIs. Selections, arguments and sort orders
 * (also "... LIMIT n", or the "limit" query parameter) are passed through to SQLite.
 */
package phone.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_LOOKUP = 3, CONTACTS_FILTER = 4,
			CONTACTS_PHOTO = 5, CONTACTS_DISPLAY_PHOTO = 6, CONTACTS_DATA = 7, RAW_CONTACTS = 10,
			RAW_CONTACTS_ID = 11, DATA = 20, DATA_ID = 21, PHONES = 22, PHONES_ID = 23, PHONES_FILTER = 24,
			EMAILS = 25, EMAILS_ID = 26, EMAILS_LOOKUP = 27, EMAILS_FILTER = 28, PHONE_LOOKUP = 30;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
		MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP);
		MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
		MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
		MATCHER.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
		MATCHER.addURI(a, "contacts/#/display_photo", CONTACTS_DISPLAY_PHOTO);
		MATCHER.addURI(a, "contacts/#/data", CONTACTS_DATA);
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/phones/#", PHONES_ID);
		MATCHER.addURI(a, "data/phones/filter", PHONES_FILTER);
		MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "data/emails/#", EMAILS_ID);
		MATCHER.addURI(a, "data/emails/lookup/*", EMAILS_LOOKUP);
		MATCHER.addURI(a, "data/emails/filter", EMAILS_FILTER);
		MATCHER.addURI(a, "data/emails/filter/*", EMAILS_FILTER);
		MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
	}

	private static final String PHONE = "'" + Phone.CONTENT_ITEM_TYPE + "'", EMAIL = "'" + Email.CONTENT_ITEM_TYPE + "'";
	/** Contact-level columns: stored on raw_contacts, shown on every view. */
	private static final List<String> CONTACT_STORED = Arrays.asList("starred", "times_contacted",
			"last_time_contacted", "custom_ringtone", "send_to_voicemail", "pinned");
	private static final String[] CONTACT_SHOWN = { "display_name", "display_name_alt", "sort_key", "sort_key_alt",
			"lookup", "photo_id", "photo_file_id", "photo_uri", "photo_thumb_uri", "starred", "times_contacted",
			"last_time_contacted", "custom_ringtone", "send_to_voicemail", "pinned", "has_phone_number",
			"in_visible_group", "in_default_directory", "is_user_profile", "contact_presence", "contact_status" };
	/** Notified on every write; Robolectric only matches an observer on an equal or parent path. */
	private static final Uri[] CHANGED = { ContactsContract.AUTHORITY_URI, Contacts.CONTENT_URI, RawContacts.CONTENT_URI,
			Data.CONTENT_URI, Phone.CONTENT_URI, Email.CONTENT_URI, ContactsContract.PhoneLookup.CONTENT_FILTER_URI };

	private SQLiteOpenHelper mHelper;
	private final ThreadLocal<Boolean> mInBatch = new ThreadLocal<Boolean>();

	@Override
	public boolean onCreate() {
		mHelper = new Helper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri);
		Cursor c = mHelper.getReadableDatabase().query(t[0], projection, and(t[1], selection), selectionArgs, null, null,
				sortOrder, uri.getQueryParameter("limit"));
		c.setNotificationUri(getContext().getContentResolver(), notificationUri(uri));
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		int code = MATCHER.match(uri);
		Uri result;
		if (code == RAW_CONTACTS) {
			result = ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", "account_name", v));
		} else if (code == DATA || code == PHONES || code == EMAILS) {
			if (!v.containsKey("mimetype") && code != DATA)
				v.put("mimetype", code == PHONES ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
			if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype")) && !v.containsKey(Phone.NORMALIZED_NUMBER)
					&& v.getAsString(Phone.NUMBER) != null)
				v.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(v.getAsString(Phone.NUMBER)));
			if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype")) && v.getAsString(StructuredName.DISPLAY_NAME) == null) {
				String name = join(v.getAsString(StructuredName.GIVEN_NAME), v.getAsString(StructuredName.FAMILY_NAME));
				if (name.length() > 0)
					v.put(StructuredName.DISPLAY_NAME, name);
			}
			long id = db.insertOrThrow("data", null, v);
			primaries(db, String.valueOf(id), v);
			result = ContentUris.withAppendedId(Data.CONTENT_URI, id);
		} else {
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		changed();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		List<Long> ids = ids(t, selection, selectionArgs);
		if (ids.isEmpty())
			return 0;
		String in = TextUtils.join(", ", ids);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (t[0].equals("view_data")) {
				// Data rows take their own columns; contact-level ones go to their raw contacts.
				ContentValues own = new ContentValues(values), contact = new ContentValues();
				for (String key : CONTACT_STORED) {
					if (own.containsKey(key)) {
						contact.put(key, own.getAsString(key));
						own.remove(key);
					}
				}
				if (own.size() > 0)
					db.update("data", own, "_id IN (" + in + ")", null);
				if (contact.size() > 0)
					db.update("raw_contacts", contact, "_id IN (SELECT raw_contact_id FROM data WHERE _id IN (" + in + "))", null);
				primaries(db, in, own);
				if (own.containsKey(Phone.NUMBER) && !own.containsKey(Phone.NORMALIZED_NUMBER)) {
					Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = " + PHONE + " AND _id IN (" + in + ")", null);
					while (c.moveToNext()) {
						ContentValues n = new ContentValues();
						n.put(Phone.NORMALIZED_NUMBER, c.isNull(1) ? null : PhoneNumberUtils.normalizeNumber(c.getString(1)));
						db.update("data", n, "_id = " + c.getLong(0), null);
					}
					c.close();
				}
			} else {
				db.update("raw_contacts", values, "_id IN (" + in + ")", null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		changed();
		return ids.size();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		List<Long> ids = ids(t, selection, selectionArgs);
		if (ids.isEmpty())
			return 0;
		String in = TextUtils.join(", ", ids);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (t[0].equals("view_data")) {
				db.delete("data", "_id IN (" + in + ")", null);
			} else {
				// A deleted (raw) contact takes its data rows with it.
				db.delete("data", "raw_contact_id IN (" + in + ")", null);
				db.delete("raw_contacts", "_id IN (" + in + ")", null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		changed();
		return ids.size();
	}

	/** Runs the batch in one transaction and notifies once at the end. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentProviderResult[] results;
		mInBatch.set(Boolean.TRUE);
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			mInBatch.set(Boolean.FALSE);
		}
		changed();
		return results;
	}

	/** Serves contacts/#/photo and contacts/#/display_photo as the stored photo bytes. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int code = MATCHER.match(uri);
		if ((code != CONTACTS_PHOTO && code != CONTACTS_DISPLAY_PHOTO) || mode.contains("w"))
			throw new FileNotFoundException("Cannot open " + uri + " in mode " + mode);
		byte[] photo = null;
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT data15 FROM view_data WHERE contact_id = ? AND _id = photo_id",
				new String[] { uri.getPathSegments().get(1) });
		if (c.moveToFirst())
			photo = c.getBlob(0);
		c.close();
		if (photo == null)
			throw new FileNotFoundException("No photo for " + uri);
		try {
			File file = File.createTempFile("contact_photo", null, getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(photo);
			out.close();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS: case CONTACTS_FILTER: return Contacts.CONTENT_TYPE;
		case CONTACTS_ID: case CONTACTS_LOOKUP: return Contacts.CONTENT_ITEM_TYPE;
		case CONTACTS_PHOTO: case CONTACTS_DISPLAY_PHOTO: return "image/png";
		case RAW_CONTACTS: return RawContacts.CONTENT_TYPE;
		case RAW_CONTACTS_ID: return RawContacts.CONTENT_ITEM_TYPE;
		case PHONES: case PHONES_FILTER: case PHONE_LOOKUP: return Phone.CONTENT_TYPE;
		case PHONES_ID: return Phone.CONTENT_ITEM_TYPE;
		case EMAILS: case EMAILS_FILTER: case EMAILS_LOOKUP: return Email.CONTENT_TYPE;
		case EMAILS_ID: return Email.CONTENT_ITEM_TYPE;
		case DATA: case CONTACTS_DATA: return Data.CONTENT_TYPE;
		case DATA_ID:
			Cursor c = query(uri, new String[] { "mimetype" }, null, null, null);
			String type = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			return type;
		default: return null;
		}
	}

	/** The view a URI reads and the condition the URI itself adds. */
	private String[] target(Uri uri) {
		List<String> s = uri.getPathSegments();
		switch (MATCHER.match(uri)) {
		case CONTACTS: return new String[] { "view_contacts", null };
		case CONTACTS_ID: return new String[] { "view_contacts", "_id = " + s.get(1) };
		case CONTACTS_LOOKUP: return new String[] { "view_contacts", "lookup = " + DatabaseUtils.sqlEscapeString(s.get(2)) };
		case CONTACTS_FILTER: return new String[] { "view_contacts", filter("_id", "SELECT c._id, c.display_name, d.data1 FROM view_contacts c "
				+ "LEFT JOIN data d ON d.raw_contact_id = c._id AND d.mimetype IN (" + PHONE + ", " + EMAIL + ")", tail(s, 2), false) };
		case CONTACTS_PHOTO: return new String[] { "view_data", "contact_id = " + s.get(1) + " AND _id = photo_id" };
		case CONTACTS_DATA: return new String[] { "view_data", "contact_id = " + s.get(1) };
		case RAW_CONTACTS: return new String[] { "view_raw_contacts", null };
		case RAW_CONTACTS_ID: return new String[] { "view_raw_contacts", "_id = " + s.get(1) };
		case DATA: return new String[] { "view_data", null };
		case DATA_ID: return new String[] { "view_data", "_id = " + s.get(1) };
		case PHONES: return new String[] { "view_data", "mimetype = " + PHONE };
		case PHONES_ID: return new String[] { "view_data", "mimetype = " + PHONE + " AND _id = " + s.get(2) };
		case PHONES_FILTER: return new String[] { "view_data", and("mimetype = " + PHONE, filter("_id",
				"SELECT _id, display_name, data1 FROM view_data WHERE mimetype = " + PHONE, tail(s, 3), false)) };
		case EMAILS: return new String[] { "view_data", "mimetype = " + EMAIL };
		case EMAILS_ID: return new String[] { "view_data", "mimetype = " + EMAIL + " AND _id = " + s.get(2) };
		case EMAILS_LOOKUP: return new String[] { "view_data", "mimetype = " + EMAIL + " AND data1 = "
				+ DatabaseUtils.sqlEscapeString(s.get(3)) + " COLLATE NOCASE" };
		case EMAILS_FILTER: return new String[] { "view_data", and("mimetype = " + EMAIL, filter("_id",
				"SELECT _id, display_name, data1 FROM view_data WHERE mimetype = " + EMAIL, tail(s, 3), false)) };
		case PHONE_LOOKUP: return new String[] { "view_phone_lookup", filter("data_id",
				"SELECT _id, display_name, data1 FROM view_data WHERE mimetype = " + PHONE, s.get(1), true) };
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * "column IN (ids)" for the rows (id, name, value) that match the filter text, decided in Java so
	 * that numbers can be compared whatever their formatting. An empty filter keeps every row.
	 */
	private String filter(String column, String rowsSql, String text, boolean numberOnly) {
		if (text.length() == 0 && !numberOnly)
			return null;
		Set<Long> ids = new LinkedHashSet<Long>();
		Cursor c = mHelper.getReadableDatabase().rawQuery(rowsSql, null);
		while (c.moveToNext()) {
			if (matches(text, c.getString(1), c.getString(2), numberOnly))
				ids.add(c.getLong(0));
		}
		c.close();
		return column + " IN (" + TextUtils.join(", ", ids) + ")";
	}

	/**
	 * A number matches when both have digits and PhoneNumberUtils.compare says they are the same
	 * number; a filter (numberOnly false) also accepts a name or value containing the text, or a
	 * number whose digits contain the text's digits.
	 */
	static boolean matches(String text, String name, String value, boolean numberOnly) {
		String td = digits(text), vd = digits(value);
		boolean number = td.length() > 0 && vd.length() > 0
				&& (PhoneNumberUtils.compare(value, text) || (!numberOnly && vd.contains(td)));
		if (numberOnly || number)
			return number;
		String t = text.toLowerCase();
		return (name != null && name.toLowerCase().contains(t)) || (value != null && value.toLowerCase().contains(t));
	}

	private static String digits(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; s != null && i < s.length(); i++) {
			if (Character.isDigit(s.charAt(i)))
				b.append(s.charAt(i));
		}
		return b.toString();
	}

	/** The _ids of the view rows a write addresses. */
	private List<Long> ids(String[] target, String selection, String[] selectionArgs) {
		if (target[0].equals("view_phone_lookup"))
			throw new UnsupportedOperationException("phone_lookup is read-only");
		List<Long> ids = new ArrayList<Long>();
		Cursor c = mHelper.getReadableDatabase().query(target[0], new String[] { "_id" }, and(target[1], selection),
				selectionArgs, null, null, null);
		while (c.moveToNext())
			ids.add(c.getLong(0));
		c.close();
		return ids;
	}

	/** Setting a primary flag on rows clears it on their siblings of the same kind and raw contact. */
	private static void primaries(SQLiteDatabase db, String in, ContentValues v) {
		if (Integer.valueOf(1).equals(v.getAsInteger(Data.IS_SUPER_PRIMARY)))
			db.execSQL("UPDATE data SET is_primary = 1 WHERE _id IN (" + in + ")");
		if (Integer.valueOf(0).equals(v.getAsInteger(Data.IS_PRIMARY)))
			db.execSQL("UPDATE data SET is_super_primary = 0 WHERE _id IN (" + in + ")");
		for (String flag : new String[] { Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY }) {
			if (Integer.valueOf(1).equals(v.getAsInteger(flag)) || (flag.equals(Data.IS_PRIMARY)
					&& Integer.valueOf(1).equals(v.getAsInteger(Data.IS_SUPER_PRIMARY))))
				db.execSQL("UPDATE data SET " + flag + " = 0 WHERE _id NOT IN (" + in + ") AND EXISTS (SELECT 1 FROM data o WHERE o._id IN ("
						+ in + ") AND o.mimetype = data.mimetype AND o.raw_contact_id = data.raw_contact_id)");
		}
	}

	private void changed() {
		if (Boolean.TRUE.equals(mInBatch.get()))
			return;
		for (Uri uri : CHANGED)
			getContext().getContentResolver().notifyChange(uri, null, false);
	}

	/** The collection a cursor watches: contacts, raw_contacts, data, data/phones, data/emails or phone_lookup. */
	private static Uri notificationUri(Uri uri) {
		List<String> s = uri.getPathSegments();
		String base = s.get(0);
		if (base.equals("data") && s.size() > 1 && !TextUtils.isDigitsOnly(s.get(1)))
			base += "/" + s.get(1);
		return Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, base);
	}

	static String and(String a, String b) {
		if (TextUtils.isEmpty(a))
			return b;
		return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
	}

	private static String tail(List<String> segments, int index) {
		return segments.size() > index ? segments.get(index) : "";
	}

	private static String join(String a, String b) {
		return ((a == null ? "" : a) + " " + (b == null ? "" : b)).trim();
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "contacts_standin.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
					+ " data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
					+ " deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
					+ " times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER, custom_ringtone TEXT,"
					+ " send_to_voicemail INTEGER NOT NULL DEFAULT 0, pinned INTEGER NOT NULL DEFAULT 0,"
					+ " aggregation_mode INTEGER NOT NULL DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
			StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
					+ " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0");
			for (int i = 1; i <= 14; i++)
				data.append(", data").append(i).append(" TEXT");
			data.append(", data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
			db.execSQL(data.toString());

			String name = "COALESCE(" + pick("data1", StructuredName.CONTENT_ITEM_TYPE, "data1 != ''") + ", "
					+ pick("data1", Phone.CONTENT_ITEM_TYPE, "data1 != ''") + ", " + pick("data1", Email.CONTENT_ITEM_TYPE, "data1 != ''") + ")";
			String photo = pick("_id", Photo.CONTENT_ITEM_TYPE, "data15 IS NOT NULL");
			String uri = "'" + Contacts.CONTENT_URI + "/' || r._id || '/";
			db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, "
					+ name + " AS display_name, " + name + " AS display_name_alt, " + name + " AS sort_key, " + name + " AS sort_key_alt, "
					+ "'r' || r._id AS lookup, " + photo + " AS photo_id, NULL AS photo_file_id, "
					+ "CASE WHEN " + photo + " IS NULL THEN NULL ELSE " + uri + "display_photo' END AS photo_uri, "
					+ "CASE WHEN " + photo + " IS NULL THEN NULL ELSE " + uri + "photo' END AS photo_thumb_uri, "
					+ "r.starred, r.times_contacted, r.last_time_contacted, r.custom_ringtone, r.send_to_voicemail, r.pinned, "
					+ "EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + PHONE + ") AS has_phone_number, "
					+ "1 AS in_visible_group, 1 AS in_default_directory, 0 AS is_user_profile, NULL AS contact_presence, "
					+ "NULL AS contact_status FROM raw_contacts r WHERE r.deleted = 0");
			db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r.*, r._id AS contact_id, c.display_name, c.display_name_alt"
					+ " FROM raw_contacts r LEFT JOIN view_contacts c ON c._id = r._id");
			db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, r.account_name, r.account_type,"
					+ " r.data_set, r.sourceid, r.version, r.deleted, c." + TextUtils.join(", c.", CONTACT_SHOWN)
					+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN view_contacts c ON c._id = d.raw_contact_id");
			db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, _id AS data_id, contact_id, data1 AS number,"
					+ " data2 AS type, data3 AS label, data4 AS normalized_number, " + TextUtils.join(", ", CONTACT_SHOWN)
					+ " FROM view_data WHERE mimetype = " + PHONE);
		}

		/** The column of the raw contact's first (super primary first) data row of a kind. */
		private static String pick(String column, String mimetype, String condition) {
			return "(SELECT " + column + " FROM data WHERE raw_contact_id = r._id AND mimetype = '" + mimetype + "' AND "
					+ condition + " ORDER BY is_super_primary DESC, is_primary DESC, _id LIMIT 1)";
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
