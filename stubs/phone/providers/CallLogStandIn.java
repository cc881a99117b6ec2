/*
 * Stand-in for the phone's own Call Log provider (authority call_log), which Robolectric lacks.
 * Tests and the start example register it with
 * Robolectric.setupContentProvider(CallLogStandIn.class, "call_log").
 * It keeps the calls table in a real SQLite database and serves calls, calls/# and
 * calls/filter/<number>. Selections, arguments and sort orders (also "date DESC LIMIT n") are
 * passed through to SQLite; the "limit" and "offset" query parameters are honoured. As on the
 * phone, voicemail rows (type 4) are left out unless the URI has allow_voicemails=true.
 */
package phone.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogStandIn extends ContentProvider {

	private static final int CALLS = 1, CALLS_ID = 2, CALLS_FILTER = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/filter/*", CALLS_FILTER);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new Helper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String limit = uri.getQueryParameter(Calls.LIMIT_PARAM_KEY);
		String offset = uri.getQueryParameter(Calls.OFFSET_PARAM_KEY);
		if (limit != null && offset != null)
			limit = offset + ", " + limit;
		Cursor c = mHelper.getReadableDatabase().query("calls", projection, where(uri, selection), selectionArgs, null, null,
				sortOrder, limit);
		c.setNotificationUri(getContext().getContentResolver(), Calls.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != CALLS)
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		long id = mHelper.getWritableDatabase().insertOrThrow("calls", Calls.NUMBER, values == null ? new ContentValues() : values);
		changed();
		return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update("calls", values, where(uri, selection), selectionArgs);
		if (count > 0)
			changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete("calls", where(uri, selection), selectionArgs);
		if (count > 0)
			changed();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALLS: case CALLS_FILTER: return Calls.CONTENT_TYPE;
		case CALLS_ID: return Calls.CONTENT_ITEM_TYPE;
		default: return null;
		}
	}

	/** The URI's own condition (row id, number filter, no voicemail) joined with the caller's selection. */
	private String where(Uri uri, String selection) {
		String own = "true".equals(uri.getQueryParameter("allow_voicemails")) ? null : "IFNULL(type, 0) != " + Calls.VOICEMAIL_TYPE;
		switch (MATCHER.match(uri)) {
		case CALLS:
			break;
		case CALLS_ID:
			own = ContactsStandIn.and(own, "_id = " + uri.getLastPathSegment());
			break;
		case CALLS_FILTER:
			// Numbers are compared in Java, whatever their formatting.
			List<Long> ids = new ArrayList<Long>();
			Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT _id, number FROM calls", null);
			while (c.moveToNext()) {
				if (ContactsStandIn.matches(uri.getLastPathSegment(), null, c.getString(1), true))
					ids.add(c.getLong(0));
			}
			c.close();
			own = ContactsStandIn.and(own, "_id IN (" + TextUtils.join(", ", ids) + ")");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ContactsStandIn.and(own, selection);
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null, false);
		getContext().getContentResolver().notifyChange(Uri.parse("content://" + CallLog.AUTHORITY), null, false);
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "calllog_standin.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
					+ " presentation INTEGER NOT NULL DEFAULT 1, post_dial_digits TEXT NOT NULL DEFAULT '',"
					+ " via_number TEXT NOT NULL DEFAULT '', date INTEGER, duration INTEGER, data_usage INTEGER, type INTEGER,"
					+ " features INTEGER NOT NULL DEFAULT 0, subscription_component_name TEXT, subscription_id TEXT,"
					+ " phone_account_address TEXT, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT,"
					+ " countryiso TEXT, voicemail_uri TEXT, is_read INTEGER, geocoded_location TEXT, lookup_uri TEXT,"
					+ " matched_number TEXT, normalized_number TEXT, photo_id INTEGER NOT NULL DEFAULT 0, photo_uri TEXT,"
					+ " formatted_number TEXT, transcription TEXT, last_modified INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
