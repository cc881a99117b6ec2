/*
 * Exposes one SQLite database through a ContentProvider, mapping each content URI path to a table.
 * A UriMatcher built from the application's authority turns the path into an int code. insert,
 * query, update and delete switch on that code to pick the table, run the statement and, in most
 * branches, notify observers of the URI. The provider's onCreate builds the nested
 * SQLiteOpenHelper, whose constructor also fills the static matcher, so no URI can be matched
 * until that has run. The helper creates a set of common tables plus tables chosen by the host
 * app's package name, and its onUpgrade applies cumulative version steps that create, drop or
 * alter tables per package. The code-to-table mapping is spelled out four times (insert, update,
 * delete and getTableName), and all four must agree.
 */
package com.sytedor.fridaybase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceLocal;

/**
 * The host application object must implement IProviderHelper, because both the matcher's authority
 * and getType's answer come from casting getApplicationContext() to it; otherwise a
 * ClassCastException is thrown.
 */
public class BaseProvider extends ContentProvider {

	/**
	 * Created once in onCreate and shared by every operation. SQLiteOpenHelper opens the database
	 * lazily on the first getReadableDatabase or getWritableDatabase call, and that is when the
	 * helper's onCreate or onUpgrade runs.
	 */
	private DatabaseHelper mOpenHelper;
	/**
	 * Match codes returned by sUriMatcher. Each must be unique, and a code must appear in the
	 * switches of insert, update, delete and getTableName for its table to be reachable there. The
	 * numbers are not contiguous (101, 102, 113 and 114 are unused), and DIALAPP_NOTES is 125
	 * although it is declared after 119.
	 */
	public static final int TIMELINE = 100;
	public static final int BATTERY = 103;
	public static final int ACTIVITY_RECOGNITION = 105;
	public static final int SYSEVENT = 104;
	public static final int LOCATION = 106;
	public static final int ACCOUNTS = 107;
	public static final int PRIMARY_ACCOUNT = 108;
	public static final int COUNT_CACHE = 109;
	public static final int TIMELINE_CACHE = 110;
	public static final int NOTE_CACHE = 111;
	public static final int ERROR_CACHE = 112;
	public static final int TAG_CACHE = 115;
	public static final int DIALER_LOGS = 116;
	public static final int NOTIFICATION = 117;
	public static final int TINY_CONTACTS = 118;
	public static final int DIALAPP_CONTACTS = 119;
	public static final int DIALAPP_NOTES = 125;
	public static final int BLACK_LIST = 120;
	public static final int BATTERY_PREDICTION = 121;
	public static final int INSTINCTS = 122;
	public static final int DIALAPP_PLACES_CACHE = 123;
	public static final int SMS_RESTORE_LIST_CACHE = 124;

	// Built once a context is available, in DatabaseHelper's constructor
	private static UriMatcher sUriMatcher;

	/**
	 * Registers one fixed path segment per code and uses no '#' or '*' wildcard. A URI with an
	 * appended id, such as the ones insert returns (e.g. .../battery/42), therefore matches
	 * nothing and gets NO_MATCH (-1).
	 */
	private static UriMatcher buildUriMatcher(Context context) {
		// Matching compares this authority with the URI's authority, so a URI built with any other
		// authority gets NO_MATCH.
		String authority = ((IProviderHelper)context.getApplicationContext()).getAuthority();

		// NO_MATCH is the code given to the root and the value match() returns for any path not
		// registered below.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(authority, "timeline", TIMELINE);
		matcher.addURI(authority, "battery", BATTERY);
		matcher.addURI(authority, "activity", ACTIVITY_RECOGNITION);
		matcher.addURI(authority, "systemevent", SYSEVENT);
		matcher.addURI(authority, "location", LOCATION);
		matcher.addURI(authority, "accounts", ACCOUNTS);
		matcher.addURI(authority, "primaryaccount", PRIMARY_ACCOUNT);
		matcher.addURI(authority, "countcache", COUNT_CACHE);
		matcher.addURI(authority, "timelinecache", TIMELINE_CACHE);
		matcher.addURI(authority, "notecache", NOTE_CACHE);
		matcher.addURI(authority, "errorcache", ERROR_CACHE);
		matcher.addURI(authority, "dialerlogs", DIALER_LOGS);
		matcher.addURI(authority, "tagcache", TAG_CACHE);
		matcher.addURI(authority, "notifications", NOTIFICATION);
		matcher.addURI(authority, "dialercontact", TINY_CONTACTS);
		matcher.addURI(authority, "dialappcontact", DIALAPP_CONTACTS);
		matcher.addURI(authority, "blacklist", BLACK_LIST);
		matcher.addURI(authority, "batteryprediction", BATTERY_PREDICTION);
		matcher.addURI(authority, "instincts", INSTINCTS);
		matcher.addURI(authority, "dialerplace", DIALAPP_PLACES_CACHE);
		matcher.addURI(authority, "smsrestorelist",
				SMS_RESTORE_LIST_CACHE);
		matcher.addURI(authority, "dialappnotes", DIALAPP_NOTES);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper also builds the static sUriMatcher as a side effect. It does not
		// open the database, so this step is cheap and returns true even if the database later
		// fails to open.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// An unknown URI yields NO_MATCH (-1), which is passed unchanged to getContentType.
		final int match = sUriMatcher.match(uri);
		// The MIME type is decided by the application through IProviderHelper, not by this class.
		return ((IProviderHelper)getContext().getApplicationContext()).getContentType(match);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The database is opened for writing before the URI is checked, so it is created or
		// upgraded even when the URI turns out to be unknown.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		Uri returnUri;
		switch (match) {
			case TIMELINE: {
				// insertOrThrow raises SQLException on a constraint failure instead of returning
				// -1. A second row with the same (timestamp, snap_type) pair fails here because of
				// that composite key.
				long uniqueId = db.insertOrThrow("timeline", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case BATTERY: {
				long uniqueId = db.insertOrThrow("battery", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case ACTIVITY_RECOGNITION: {
				long uniqueId = db.insertOrThrow("activity", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case SYSEVENT: {
				long uniqueId = db.insertOrThrow("systemevent", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case LOCATION: {
				// location's timestamp key is declared ON CONFLICT REPLACE, so a repeated
				// timestamp replaces the old row instead of throwing.
				long uniqueId = db.insertOrThrow("location", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case ACCOUNTS: {
				long uniqueId = db.insertOrThrow("accounts", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case PRIMARY_ACCOUNT: {
				// primaryaccount is keyed on a TEXT column, so the id in the returned URI is
				// SQLite's hidden rowid, not the account value.
				long uniqueId = db.insertOrThrow("primaryaccount", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case COUNT_CACHE: {
				long uniqueId = db.insertOrThrow("countcache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case TIMELINE_CACHE: {
				long uniqueId = db.insertOrThrow("timelinecache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case NOTE_CACHE: {
				long uniqueId = db.insertOrThrow("notecache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case ERROR_CACHE: {
				long uniqueId = db.insertOrThrow("errorcache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case DIALER_LOGS: {
				// Unlike the surrounding cases, this branch sends no notifyChange after the
				// insert, so cursors registered on the dialerlogs URI are not told about it.
				long uniqueId = db.insertOrThrow("dialerlogs", null, values);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case TAG_CACHE: {
				long uniqueId = db.insertOrThrow("tagcache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case NOTIFICATION: {
				long uniqueId = db.insertOrThrow("notifications", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case TINY_CONTACTS: {
				long uniqueId = db.insertOrThrow("dialercontact", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case DIALAPP_CONTACTS: {
				long uniqueId = db.insertOrThrow("dialappcontact", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case BLACK_LIST: {
				long uniqueId = db.insertOrThrow("blacklist", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case BATTERY_PREDICTION: {
				long uniqueId = db.insertOrThrow("batteryprediction", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case INSTINCTS: {
				long uniqueId = db.insertOrThrow("instincts", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case DIALAPP_PLACES_CACHE: {
				long uniqueId = db.insertOrThrow("dialerplace", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case SMS_RESTORE_LIST_CACHE: {
				long uniqueId = db.insertOrThrow("smsrestorelist", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}
			case DIALAPP_NOTES: {
				long uniqueId = db.insertOrThrow("dialappnotes", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				returnUri = uri.buildUpon().appendPath(String.valueOf(uniqueId)).build();
				break;
			}

			// Unmatched URIs end here, including ones with an id segment. No row has been written
			// at this point.
			default: {

				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		// Reached only after a successful insert, since every failing path throws.
		return returnUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		final int match = sUriMatcher.match(uri);

		// getTableName throws UnsupportedOperationException for an unmatched code, so an unknown
		// URI fails here before the database is opened.
		sqLiteQueryBuilder.setTables(getTableName(match));

		Cursor cursor = null;
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The switch has only a default branch, so every matched code takes it.
		switch (match) {
			default: {
				// Only these three codes honour the raw-SQL marker. For any other table the first
				// projection entry is treated as an ordinary column name.
				if (match == DIALER_LOGS || match == DIALAPP_PLACES_CACHE
						|| match == BATTERY_PREDICTION) {
					// "custom_location_search" as first projection column means selection holds raw SQL
					if (projection == null || projection.length == 0
							|| projection[0] == null
							|| (!projection[0].equals("custom_location_search"))) {
						// The builder composes SELECT <projection> FROM <table> WHERE <selection>
						// ORDER BY <sortOrder> and binds selectionArgs to '?' placeholders. A null
						// projection selects all columns.
						cursor = sqLiteQueryBuilder
								.query(db, projection, selection,
										selectionArgs, null, null, sortOrder);
					} else {
						// The whole selection string is run as the statement. selectionArgs,
						// sortOrder and the rest of projection are not used, and the result
						// columns come from that SQL.
						cursor = db.rawQuery(selection, null);
					}
				} else {
					// Tables other than the three above take the builder path whatever projection
					// holds.
					cursor = sqLiteQueryBuilder
							.query(db, projection, selection, selectionArgs,
									null, null, sortOrder);
				}

				// Registers the cursor for notifications on the exact request URI, so notifyChange
				// calls on that URI from insert, update and delete mark it stale.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}
		}
		return cursor;
	}

	@Override
	public int update(Uri uri , ContentValues values, String selection, String[] selectionArgs) {
		// Holds the affected-row count from SQLiteDatabase.update, not a row id. It is 0 when the
		// selection matched nothing.
		int rowId = 0;
		SQLiteDatabase database = mOpenHelper.getWritableDatabase();
		int uriType = sUriMatcher.match(uri);
		switch (uriType) {
			case TIMELINE: {
				// A null selection updates every row in the table.
				rowId = database.update("timeline",values,selection,selectionArgs);
				// Observers are notified even when zero rows changed.
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case BATTERY:{
				rowId = database.update("battery",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ACTIVITY_RECOGNITION:{
				rowId = database.update("activity",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case SYSEVENT:{
				rowId = database.update("systemevent",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case LOCATION:{
				rowId = database.update("location",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ACCOUNTS:{
				rowId = database.update("accounts",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case PRIMARY_ACCOUNT:{
				rowId = database.update("primaryaccount",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case COUNT_CACHE:{
				rowId = database.update("countcache",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TIMELINE_CACHE:{
				rowId = database.update("timelinecache",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case NOTE_CACHE:{
				rowId = database.update("notecache",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ERROR_CACHE:{
				rowId = database.update("errorcache", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALER_LOGS: {
				// Unlike insert, the update path for dialerlogs does notify observers of its URI.
				rowId = database.update("dialerlogs", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TAG_CACHE:{
				rowId = database.update("tagcache",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case NOTIFICATION:{
				rowId = database.update("notifications",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TINY_CONTACTS:{
				rowId = database.update("dialercontact",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALAPP_CONTACTS:{
				rowId = database.update("dialappcontact",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case BLACK_LIST:{
				rowId = database.update("blacklist",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case BATTERY_PREDICTION:{
				rowId = database.update("batteryprediction",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case INSTINCTS: {
				rowId = database.update("instincts",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALAPP_PLACES_CACHE:{
				rowId = database.update("dialerplace",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case SMS_RESTORE_LIST_CACHE:{
				rowId = database.update("smsrestorelist",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALAPP_NOTES:{
				rowId = database.update("dialappnotes",values,selection,selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			default:{
				// No update is attempted for an unmatched URI.
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return rowId;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowDeleted = 0;
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);

		switch (match) {
			case TIMELINE: {
				// A null selection deletes every row in the table, and observers are notified
				// whatever the count.
				rowDeleted = db.delete("timeline", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case BATTERY: {
				rowDeleted = db.delete("battery", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ACTIVITY_RECOGNITION: {
				rowDeleted = db.delete("activity", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case SYSEVENT: {
				rowDeleted = db.delete("systemevent", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case LOCATION: {
				rowDeleted = db.delete("location", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ACCOUNTS: {
				rowDeleted = db.delete("accounts", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case PRIMARY_ACCOUNT: {
				rowDeleted = db.delete("primaryaccount", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case COUNT_CACHE: {
				rowDeleted = db.delete("countcache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TIMELINE_CACHE: {
				rowDeleted = db.delete("timelinecache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case NOTE_CACHE: {
				rowDeleted = db.delete("notecache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ERROR_CACHE: {
				rowDeleted = db.delete("errorcache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TAG_CACHE: {
				rowDeleted = db.delete("tagcache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALER_LOGS: {
				// Reset the AUTOINCREMENT counter of the table
				try {
					// Removing this table's sqlite_sequence row makes the next AUTOINCREMENT _id
					// restart at one more than the largest remaining _id, e.g. 1 if the delete
					// below empties the table. The reset happens before the delete and regardless
					// of the selection.
					db.delete("sqlite_sequence", "name = ?", new String[] { "dialerlogs" });
				} catch (SQLiteException e) {
					// sqlite_sequence only exists once some AUTOINCREMENT table has been created.
					// A failure here is only printed, and the row delete still runs.
					e.printStackTrace();
				}
				rowDeleted = db.delete("dialerlogs", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case NOTIFICATION: {
				rowDeleted = db.delete("notifications", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TINY_CONTACTS: {
				try {
					// Same sequence reset as for dialerlogs, applied to dialercontact's
					// AUTOINCREMENT _id.
					db.delete("sqlite_sequence", "name = ?",
							new String[] { "dialercontact" });
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
				rowDeleted = db.delete("dialercontact", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALAPP_CONTACTS: {
				rowDeleted = db.delete("dialappcontact", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case BLACK_LIST: {
				rowDeleted = db.delete("blacklist", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case BATTERY_PREDICTION: {
				rowDeleted = db.delete("batteryprediction", selection,
						selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case INSTINCTS: {
				rowDeleted = db.delete("instincts", selection,
						selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALAPP_PLACES_CACHE:{
				rowDeleted = db.delete("dialerplace", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case SMS_RESTORE_LIST_CACHE:{
				rowDeleted = db.delete("smsrestorelist", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALAPP_NOTES: {
				rowDeleted = db.delete("dialappnotes", selection,
						selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			default: {
				// Nothing is deleted for an unmatched URI.
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return rowDeleted;
		
	}

	/**
	 * Maps a match code to the same table name the insert, update and delete switches use. query
	 * relies on it, and because it is public static it can be called without a provider instance.
	 */
	public static final String getTableName(int uriType)
	{
		String tableName;
		switch (uriType)
		{
		 case TIMELINE:
		 {
			 tableName = "timeline";
			 break;
		 }
		 case BATTERY:
		 {
			 tableName = "battery" ;
			 break;
		 }
		 case ACTIVITY_RECOGNITION:
		 {
			 tableName = "activity" ;
			 break;
		 }
		 case SYSEVENT:
		 {
			 tableName = "systemevent" ;
			 break;
		 }
		 case LOCATION:
		 {
			 tableName = "location" ;
			 break;
		 }
		 case ACCOUNTS:
		 {
			 tableName = "accounts" ;
			 break;
		 }
		 case PRIMARY_ACCOUNT:
		 {
			 tableName = "primaryaccount" ;
			 break;
		 }
		 case COUNT_CACHE:
		 {
			 tableName = "countcache" ;
			 break;
		 }
		 case TIMELINE_CACHE:
		 {
			 tableName = "timelinecache" ;
			 break;
		 }
		 case NOTE_CACHE:
		 {
			 tableName = "notecache" ;
			 break;
		 }
		 case ERROR_CACHE:
		 {
			 tableName = "errorcache" ;
			 break;
		 }
		 case TAG_CACHE:
		 {
			 tableName = "tagcache" ;
			 break;
		 }
		 case DIALER_LOGS:
		 {
			 tableName = "dialerlogs" ;
			 break;
		 }
		 case NOTIFICATION:
		 {
			 tableName = "notifications" ;
			 break;
		 }
		 case TINY_CONTACTS:
		 {
			 tableName = "dialercontact" ;
			 break;
		 }
		 case DIALAPP_CONTACTS:
		 {
			 tableName = "dialappcontact" ;
			 break;
		 }
		 case BLACK_LIST:
		 {
			 tableName = "blacklist" ;
			 break;
		 }
		 case BATTERY_PREDICTION:
		 {
			 tableName = "batteryprediction" ;
			 break;
		 }
		 case INSTINCTS:
		 {
			 tableName = "instincts" ;
			 break;
		 }
		 case DIALAPP_PLACES_CACHE:
		 {
			 tableName = "dialerplace" ;
			 break;
		 }
		 case SMS_RESTORE_LIST_CACHE:
		 {
			 tableName = "smsrestorelist" ;
			 break;
		 }
		 case DIALAPP_NOTES:
		 {
			 tableName = "dialappnotes" ;
			 break;
		 }
		 default: {
			// Reached for NO_MATCH as well, which is how query rejects unknown URIs. The message
			// carries no URI.
			throw new UnsupportedOperationException("Unknown uri: ");
		 }
		}
		return tableName;
	}


	/**
	 * Owns schema creation and migration. The database file is opened, created or upgraded on the
	 * first get*Database call, not in this constructor.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context mContext;

		DatabaseHelper(Context context) {
			// Schema version 26 with the default cursor factory. A database recorded at a lower
			// version triggers onUpgrade with that old version, while a new file runs onCreate
			// only.
			super(context, "dbFridayStore", null, 26);
			mContext = context;
			// Rebuilt on every helper construction. It must come after mContext is set, because
			// building it casts the application context to IProviderHelper.
			sUriMatcher = buildUriMatcher(mContext);
		}

		/**
		 * Runs once for a new database file. Every statement uses IF NOT EXISTS, so none fails if
		 * the table is already there.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The first six tables are created for every host package; the rest depend on the
			// package name. URIs whose table was not created here fail with a missing-table
			// SQLiteException.
			db.execSQL("CREATE TABLE IF NOT EXISTS primaryaccount(account TEXT PRIMARY KEY,  image TEXT, name TEXT, phone TEXT, gender TEXT)");
			// ON CONFLICT REPLACE on the key makes an insert with an existing timestamp overwrite
			// that row.
			db.execSQL("CREATE TABLE IF NOT EXISTS location(timestamp INTEGER PRIMARY KEY ON CONFLICT REPLACE, latitude REAL, longitude REAL)");
			// The composite primary key allows one row per (timestamp, snap_type) pair, and the
			// UNIQUE clause enforces the same pair.
			db.execSQL("CREATE TABLE IF NOT EXISTS timeline(timestamp INTEGER,snap_type INTEGER, object TEXT,UNIQUE(timestamp,snap_type),PRIMARY KEY(timestamp,snap_type))");
			db.execSQL("CREATE TABLE IF NOT EXISTS battery(timestamp INTEGER PRIMARY KEY, state INTEGER, percentage INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS errorcache(timestamp INTEGER PRIMARY KEY,value TEXT,type INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS systemevent(timestamp INTEGER PRIMARY KEY, event INTEGER)");
			// The package name decides which extra tables exist. An unrecognised package gets only
			// the six common tables, because the else-if chain has no final else.
			if (mContext.getPackageName().equals("com.sytedor.dialer")) {
				// AUTOINCREMENT makes SQLite keep this table's counter in sqlite_sequence, which
				// the delete path clears. type is set to -10 when an insert omits it.
				db.execSQL("CREATE TABLE IF NOT EXISTS dialerlogs"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id INTEGER,name STRING DEFAULT NULL,number TEXT, friday_id TEXT, dow INTEGER, hod INTEGER, latitude REAL, longitude REAL," +
						" coslatitude REAL, sinlatitude REAL, coslongitude REAL, sinlongitude REAL, city TEXT,type INTEGER DEFAULT -10, accuracy REAL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS dialercontact"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id INTEGER,display_name STRING DEFAULT NULL,data1 TEXT,created INTEGER,contact_ts INTEGER,contact_updated_ts INTEGER,interval INTEGER," +
						"is_autodelete INTEGER,deleted INTEGER,tags TEXT,label TEXT,xtra1 INTEGER,xtra2 INTEGER,xtra3 TEXT,xtra4 TEXT)");
				// _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so after the highest row is
				// deleted its id can be handed out again.
				db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)");
				// Rows are keyed by phonestanderd, so inserting an existing value makes
				// insertOrThrow throw.
				db.execSQL("CREATE TABLE IF NOT EXISTS dialappcontact (phonestanderd INTEGER PRIMARY KEY,phone INTEGER,phonecode INTEGER,name TEXT,status TEXT,lastseenss INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS blacklist (timestamp INTEGER ,id TEXT PRIMARY KEY,type INTEGER,friday_id TEXT,phone TEXT,start_time INTEGER," +
						"end_time INTEGER,venue_name TEXT,latitude REAL,longitude REAL,contact_name TEXT,album TEXT,artist TEXT,track TEXT)");
				// UNIQUE(venue_name, address) rejects a second place with the same name and
				// address. There is no declared primary key, so rows are otherwise identified only
				// by rowid.
				db.execSQL("CREATE TABLE IF NOT EXISTS dialerplace"
						+ "(venue_name TEXT,query TEXT,timestamp INTEGER,address TEXT,formated_number TEXT,image_url TEXT,intnl_number TEXT,rating REAL,latitude REAL," +
						"longitude REAL,sinlatitude REAL,coslatitude REAL,sinlongitude REAL,coslongitude REAL, UNIQUE(venue_name,address))");
				db.execSQL("CREATE TABLE IF NOT EXISTS blacklist (timestamp INTEGER ,id TEXT PRIMARY KEY,type INTEGER,friday_id TEXT,phone TEXT,start_time INTEGER," +
						"end_time INTEGER,venue_name TEXT,latitude REAL,longitude REAL,contact_name TEXT,album TEXT,artist TEXT,track TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS dialappnotes (_id INTEGER PRIMARY KEY,phone TEXT,name TEXT,note TEXT,modified_tsp INTEGER,created_tsp INTEGER)");
			} else if (mContext.getPackageName().equals("com.sytedor.friday")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS timelinecache"
								+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)");
				// accounts is keyed on the triple (account, account_id, service), so one account
				// can have rows for several services.
				db.execSQL("CREATE TABLE IF NOT EXISTS accounts(account TEXT ,service TEXT, account_id TEXT, name TEXT,status TEXT, PRIMARY KEY (account,account_id,service))");
				db.execSQL("CREATE TABLE IF NOT EXISTS countcache(key TEXT PRIMARY KEY,value TEXT,cache_written_timestamp INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,has_direct TEXT, last_solr_query TEXT)");
				// notecache is keyed on timestamp, so a second note with the same timestamp fails
				// on insert.
				db.execSQL("CREATE TABLE IF NOT EXISTS notecache(timestamp INTEGER PRIMARY KEY,snapdata TEXT,imageurl TEXT, hasimage TEXT,mimetype TEXT,imagename TEXT,isactualnote TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS tagcache (type INTEGER,signature TEXT, value TEXT,tagtype INTEGER, PRIMARY KEY (type,signature,tagtype))");
				db.execSQL("CREATE TABLE IF NOT EXISTS activity(timestamp INTEGER PRIMARY KEY, state INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS blacklist (timestamp INTEGER ,id TEXT PRIMARY KEY,type INTEGER,friday_id TEXT,phone TEXT,start_time INTEGER," +
						"end_time INTEGER,venue_name TEXT,latitude REAL,longitude REAL,contact_name TEXT,album TEXT,artist TEXT,track TEXT)");
				// batteryprediction has no key or unique constraint, so identical rows inserted
				// repeatedly are all kept.
				db.execSQL("CREATE TABLE IF NOT EXISTS batteryprediction (city TEXT,latitude REAL,longitude REAL,coslatitude REAL,sinlatitude REAL,coslongitude REAL,sinlongitude REAL)");
				// instincts keeps one row per (key, only_commutes) pair.
				db.execSQL("CREATE TABLE IF NOT EXISTS instincts(key TEXT ,only_commutes INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,value TEXT, PRIMARY KEY (key,only_commutes))");
				db.execSQL("CREATE TABLE IF NOT EXISTS smsrestorelist (timestamp  INTEGER PRIMARY KEY, from_timestamp INTEGER,value TEXT)");
			} else if (mContext.getPackageName().equals("com.sytedor.trail")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS timelinecache"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS systemevent(timestamp INTEGER PRIMARY KEY, event INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS accounts(account TEXT ,service TEXT, account_id TEXT, name TEXT,status TEXT, PRIMARY KEY (account,account_id,service))");
				db.execSQL("CREATE TABLE IF NOT EXISTS countcache(key TEXT PRIMARY KEY,value TEXT,cache_written_timestamp INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,has_direct TEXT, last_solr_query TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS notecache(timestamp INTEGER PRIMARY KEY,snapdata TEXT,imageurl TEXT, hasimage TEXT,mimetype TEXT,imagename TEXT,isactualnote TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS tagcache (type INTEGER,signature TEXT, value TEXT,tagtype INTEGER, PRIMARY KEY (type,signature,tagtype))");
			} else if  (mContext.getPackageName().equals("com.sytedor.dejavu")){
				// This last branch adds only timelinecache, countcache and notifications to the
				// common tables.
				db.execSQL("CREATE TABLE IF NOT EXISTS timelinecache"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS countcache(key TEXT PRIMARY KEY,value TEXT,cache_written_timestamp INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,has_direct TEXT, last_solr_query TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)");
			}
		}

		/**
		 * Migration steps are cumulative. Each block runs when oldVersion is at or below its
		 * threshold, so an old database runs every later block that applies to its package, in
		 * file order. For example, an isDialer package upgrading from 20 runs the <=20, <=21,
		 * <=22, both <=23, the 18–24 and the <=25 blocks. newVersion is only logged; no step
		 * checks it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Logged for every upgrade. Only tables dropped below lose their rows; the others are
			// created if absent or altered in place.
			Log.w("FRIDAY", "Upgrading database from version " + oldVersion
					+ " to " + newVersion
					+ ", which will destroy all old data");
			// At most one of these four flags can be true. A package matching none of them still
			// runs the blocks below that have no package check.
			boolean isFriday = mContext.getPackageName().equals("com.sytedor.friday")?true:false;
			boolean isTrails = mContext.getPackageName().equals("com.sytedor.trail")?true:false;
			boolean isDejavu = mContext.getPackageName().equals("com.sytedor.dejavu")?true:false;
			boolean isDialer = mContext.getPackageName().equals("com.sytedor.dialer")?true:false;

			// From version 11 or older, the isFriday package rebuilds most cache tables from
			// scratch, dropping their rows. It also drops imagecache and pref without recreating
			// them, while dialerlogs and notifications are only created if missing.
			if (oldVersion <= 11 && isFriday) {
				db.execSQL("CREATE TABLE IF NOT EXISTS dialerlogs"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id INTEGER,name STRING DEFAULT NULL,number TEXT, friday_id TEXT, dow INTEGER, hod INTEGER, latitude REAL, longitude REAL," +
						" coslatitude REAL, sinlatitude REAL, coslongitude REAL, sinlongitude REAL, city TEXT,type INTEGER DEFAULT -10, accuracy REAL)");
				db.execSQL("DROP TABLE IF EXISTS primaryaccount");
				db.execSQL("CREATE TABLE IF NOT EXISTS primaryaccount(account TEXT PRIMARY KEY,  image TEXT, name TEXT, phone TEXT, gender TEXT)");
				db.execSQL("DROP TABLE IF EXISTS imagecache");
				db.execSQL("CREATE TABLE IF NOT EXISTS notecache(timestamp INTEGER PRIMARY KEY,snapdata TEXT,imageurl TEXT, hasimage TEXT,mimetype TEXT,imagename TEXT,isactualnote TEXT)");
				db.execSQL("DROP TABLE IF EXISTS timeline");
				db.execSQL("CREATE TABLE IF NOT EXISTS timeline(timestamp INTEGER,snap_type INTEGER, object TEXT,UNIQUE(timestamp,snap_type),PRIMARY KEY(timestamp,snap_type))");
				db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)");
				db.execSQL("DROP TABLE IF EXISTS countcache");
				db.execSQL("CREATE TABLE IF NOT EXISTS countcache(key TEXT PRIMARY KEY,value TEXT,cache_written_timestamp INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,has_direct TEXT, last_solr_query TEXT)");
				db.execSQL("DROP TABLE IF EXISTS timelinecache");
				db.execSQL("CREATE TABLE IF NOT EXISTS timelinecache(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)");
				db.execSQL("DROP TABLE IF EXISTS pref");
				db.execSQL("DROP TABLE IF EXISTS accounts");
				db.execSQL("CREATE TABLE IF NOT EXISTS accounts(account TEXT ,service TEXT, account_id TEXT, name TEXT,status TEXT, PRIMARY KEY (account,account_id,service))");
			}

			// This block overlaps the previous one: a database at 11 or lower has countcache and
			// timelinecache dropped and rebuilt again here. tagcache is rebuilt for every version
			// up to 13.
			if (oldVersion <= 13 && isFriday) {
				db.execSQL("DROP TABLE IF EXISTS countcache");
				db.execSQL("CREATE TABLE IF NOT EXISTS countcache(key TEXT PRIMARY KEY,value TEXT,cache_written_timestamp INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,has_direct TEXT, last_solr_query TEXT)");
				db.execSQL("DROP TABLE IF EXISTS timelinecache");
				db.execSQL("CREATE TABLE IF NOT EXISTS timelinecache(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)");
				db.execSQL("DROP TABLE IF EXISTS tagcache");
				db.execSQL("CREATE TABLE IF NOT EXISTS tagcache (type INTEGER,signature TEXT, value TEXT,tagtype INTEGER, PRIMARY KEY (type,signature,tagtype))");
			}
			// Because the conditions are cumulative, the primaryaccount rebuild and imagecache
			// drop run for versions 12 to 14 as well as older ones.
			if (oldVersion <= 14 && isFriday) {
				db.execSQL("DROP TABLE IF EXISTS primaryaccount");
				db.execSQL("CREATE TABLE IF NOT EXISTS primaryaccount(account TEXT PRIMARY KEY,  image TEXT, name TEXT, phone TEXT, gender TEXT)");
				db.execSQL("DROP TABLE IF EXISTS imagecache");
				db.execSQL("CREATE TABLE IF NOT EXISTS notecache(timestamp INTEGER PRIMARY KEY,snapdata TEXT,imageurl TEXT, hasimage TEXT,mimetype TEXT,imagename TEXT,isactualnote TEXT)");
			}
			// Only creates tables, so an upgrading isTrails database keeps the rows of any of
			// these tables that already exist.
			if (oldVersion <= 15 && isTrails) {
				db.execSQL("CREATE TABLE IF NOT EXISTS primaryaccount(account TEXT PRIMARY KEY,  image TEXT, name TEXT, phone TEXT, gender TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS location(timestamp INTEGER PRIMARY KEY ON CONFLICT REPLACE, latitude REAL, longitude REAL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS timeline(timestamp INTEGER,snap_type INTEGER, object TEXT,UNIQUE(timestamp,snap_type),PRIMARY KEY(timestamp,snap_type))");
				db.execSQL("CREATE TABLE IF NOT EXISTS battery(timestamp INTEGER PRIMARY KEY, state INTEGER, percentage INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS errorcache(timestamp INTEGER PRIMARY KEY,value TEXT,type INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS timelinecache"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS systemevent(timestamp INTEGER PRIMARY KEY, event INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS accounts(account TEXT ,service TEXT, account_id TEXT, name TEXT,status TEXT, PRIMARY KEY (account,account_id,service))");
				db.execSQL("CREATE TABLE IF NOT EXISTS countcache(key TEXT PRIMARY KEY,value TEXT,cache_written_timestamp INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,has_direct TEXT, last_solr_query TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS notecache(timestamp INTEGER PRIMARY KEY,snapdata TEXT,imageurl TEXT, hasimage TEXT,mimetype TEXT,imagename TEXT,isactualnote TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS tagcache (type INTEGER,signature TEXT, value TEXT,tagtype INTEGER, PRIMARY KEY (type,signature,tagtype))");
			}
			// timelinecache is dropped and rebuilt for three of the packages, so its cached rows
			// are lost on any upgrade from 16 or earlier.
			if (oldVersion <= 16 && (isFriday||isDejavu||isTrails)) {
				db.execSQL("DROP TABLE IF EXISTS timelinecache");
				db.execSQL("CREATE TABLE IF NOT EXISTS timelinecache(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)");
			}
			// Creates dialercontact with contact_ts and contact_updated_ts already included, which
			// is why the later ALTER block excludes versions up to 17.
			if (oldVersion <= 17 && isDialer) {
				db.execSQL("CREATE TABLE IF NOT EXISTS dialercontact"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id INTEGER,display_name STRING DEFAULT NULL,data1 TEXT,created INTEGER,contact_ts INTEGER,contact_updated_ts INTEGER,interval INTEGER," +
						"is_autodelete INTEGER,deleted INTEGER,tags TEXT,label TEXT,xtra1 INTEGER,xtra2 INTEGER,xtra3 TEXT,xtra4 TEXT)");
			}
			if (oldVersion <= 18 &&
					isDialer) {
				db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)");
			}

			if (oldVersion <= 19 &&
					isDialer) {
				db.execSQL("CREATE TABLE IF NOT EXISTS dialappcontact (phonestanderd INTEGER PRIMARY KEY,phone INTEGER,phonecode INTEGER,name TEXT,status TEXT,lastseenss INTEGER)");
			}

			// Adds the column in place, so existing primaryaccount rows keep their data and get
			// NULL for phone.
			if (oldVersion <= 20 && isDialer) {
				db.execSQL("ALTER TABLE primaryaccount ADD COLUMN phone TEXT");
			}
			// blacklist and the battery column apply to every package; the inner branch adds the
			// per-package tables.
			if (oldVersion <= 21) {
				if (isFriday) {
					db.execSQL("CREATE TABLE IF NOT EXISTS activity(timestamp INTEGER PRIMARY KEY, state INTEGER)");
					db.execSQL("CREATE TABLE IF NOT EXISTS batteryprediction (city TEXT,latitude REAL,longitude REAL,coslatitude REAL,sinlatitude REAL,coslongitude REAL,sinlongitude REAL)");
					db.execSQL("CREATE TABLE IF NOT EXISTS instincts(key TEXT ,only_commutes INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,value TEXT, PRIMARY KEY (key,only_commutes))");
				} else if (isDialer) {
					db.execSQL("CREATE TABLE IF NOT EXISTS dialerplace(venue_name TEXT,query TEXT,timestamp INTEGER,address TEXT,formated_number TEXT,image_url TEXT,intnl_number TEXT,rating REAL,latitude REAL," +
							"longitude REAL,sinlatitude REAL,coslatitude REAL,sinlongitude REAL,coslongitude REAL, UNIQUE(venue_name,address))");
				}
				db.execSQL("CREATE TABLE IF NOT EXISTS blacklist (timestamp INTEGER ,id TEXT PRIMARY KEY,type INTEGER,friday_id TEXT,phone TEXT,start_time INTEGER," +
						"end_time INTEGER,venue_name TEXT,latitude REAL,longitude REAL,contact_name TEXT,album TEXT,artist TEXT,track TEXT)");
				// Existing battery rows get NULL in the new percentage column.
				db.execSQL("ALTER TABLE battery ADD COLUMN percentage INTEGER");
			}
			// Applies to every package: blacklist is dropped and rebuilt, so its rows are lost
			// even when the <=21 block has just created it.
			if (oldVersion <= 22) {
				db.execSQL("DROP TABLE IF EXISTS blacklist");
				db.execSQL("CREATE TABLE IF NOT EXISTS blacklist (timestamp INTEGER ,id TEXT PRIMARY KEY,type INTEGER,friday_id TEXT,phone TEXT,start_time INTEGER," +
						"end_time INTEGER,venue_name TEXT,latitude REAL,longitude REAL,contact_name TEXT,album TEXT,artist TEXT,track TEXT)");
				if (isDialer) {
					// Existing dialerlogs rows are discarded here, in the same step as the
					// preference write below.
					db.execSQL("DROP TABLE IF EXISTS dialerlogs");
					db.execSQL("CREATE TABLE IF NOT EXISTS dialerlogs"
							+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id INTEGER,name STRING DEFAULT NULL,number TEXT, friday_id TEXT, dow INTEGER, hod INTEGER, latitude REAL, longitude REAL," +
							" coslatitude REAL, sinlatitude REAL, coslongitude REAL, sinlongitude REAL, city TEXT,type INTEGER DEFAULT -10, accuracy REAL)");
					// PreferenceLocal stores -1L under the key "dialerts" right after dialerlogs
					// is recreated empty.
					PreferenceLocal.getInstance(mContext).addPreference("dialerts", -1L);
				}
			}
			// Calls into the application object, so the application context must be a
			// BaseApplication here. The call runs inside the upgrade, before the opened database
			// reaches the caller.
			if (oldVersion <= 23) {
				if(isDialer){
					((BaseApplication)mContext.getApplicationContext()).migrateLocalToApp();
				}
			}
			// Same threshold as the block above, but for isFriday: smsrestorelist is created,
			// while instincts and blacklist are dropped and rebuilt, losing their rows.
			if (oldVersion <= 23) {
				if(isFriday){
					db.execSQL("CREATE TABLE IF NOT EXISTS smsrestorelist (timestamp  INTEGER PRIMARY KEY, from_timestamp INTEGER,value TEXT)");
					db.execSQL("DROP TABLE IF EXISTS instincts");
					db.execSQL("CREATE TABLE IF NOT EXISTS instincts(key TEXT ,only_commutes INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,value TEXT, PRIMARY KEY (key,only_commutes))");
					db.execSQL("DROP TABLE IF EXISTS blacklist");
					db.execSQL("CREATE TABLE IF NOT EXISTS blacklist (timestamp INTEGER ,id TEXT PRIMARY KEY,type INTEGER,friday_id TEXT,phone TEXT,start_time INTEGER," +
							"end_time INTEGER,venue_name TEXT,latitude REAL,longitude REAL,contact_name TEXT,album TEXT,artist TEXT,track TEXT)");
				}
				}
			// The lower bound skips databases at 17 or older, where the <=17 block has just
			// created dialercontact with both columns, and SQLite rejects adding a column that
			// already exists. For example, the ALTERs run when upgrading from 18 and are skipped
			// from 15.
			if (oldVersion > 17 && oldVersion <= 24 && isDialer) {
				db.execSQL("ALTER TABLE dialercontact ADD COLUMN contact_ts INTEGER");
				db.execSQL("ALTER TABLE dialercontact ADD COLUMN contact_updated_ts INTEGER");
				}
			// Creates the notes table only if absent, keeping any rows already there.
			if (oldVersion <= 25 && isDialer) {
				db.execSQL("CREATE TABLE IF NOT EXISTS dialappnotes (_id INTEGER PRIMARY KEY,phone TEXT,name TEXT,note TEXT,modified_tsp INTEGER,created_tsp INTEGER)");
			}

		}
	}
}
