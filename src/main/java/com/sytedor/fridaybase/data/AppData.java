package com.sytedor.fridaybase.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.BlackListResponse;
import com.sytedor.fridaybase.response.DeleteSnapResponse;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.PlaceSearchResponse;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.Response;
import com.sytedor.fridaybase.response.RestoreResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.server.ApiFactory;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its web server. Every method blocks (call it off the main thread), fills the
 * given response (code, success, status) and writes what the server sent into the app's own
 * tables or preferences. A failure to reach the server leaves one of the local codes 1000-1003.
 */
public class AppData {

	private static final String[] SYNC_KEYS = {"Call", "Sms", "Image", "Song", "Note", "Calendar", "ActivityLog", "SystemEvent"};

	// ---- account ----

	/**
	 * Signs the Google account up (or in again) with this device. On success the server's session
	 * token, the account's active device (UUID) and the server-side settings are kept in
	 * PreferenceServer.
	 */
	public static void signUp(Context context, String email, String idToken, SignupResponse response) {
		try {
			JSONObject body = new JSONObject();
			body.put("email", email);
			body.put("id_token", idToken);
			body.put("uuid", SystemEventUtils.getUUID(context));
			JSONObject json = request(context, "POST", "user/signup", null, body, response);
			if (json == null || !response.mSuccess)
				return;
			JSONObject user = json.getJSONObject("user");
			response.mUserName = user.optString("name", null);
			response.mUUID = user.getString("uuid");
			response.mToken = json.getString("token");
			PreferenceServer server = PreferenceServer.getInstance(context);
			server.addPreference("token", response.mToken);
			server.addPreference("UUID", response.mUUID);
			JSONObject settings = json.optJSONObject("settings");
			if (settings != null) {
				Iterator<String> keys = settings.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = settings.get(key);
					if (value instanceof Integer)
						server.addPreference(key, (Integer) value);
					else if (value instanceof Long)
						server.addPreference(key, (Long) value);
					else if (value instanceof Boolean)
						server.addPreference(key, (Boolean) value);
					else
						server.addPreference(key, String.valueOf(value));
				}
			}
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
	}

	/**
	 * Makes this device the account's active one; on success it is kept as the account's UUID.
	 */
	public static void changeUuid(Context context, SignupResponse response) {
		try {
			JSONObject body = new JSONObject();
			body.put("uuid", SystemEventUtils.getUUID(context));
			JSONObject json = request(context, "POST", "user/uuid", null, body, response);
			if (json != null && response.mSuccess) {
				response.mUUID = json.getString("uuid");
				PreferenceServer.getInstance(context).addPreference("UUID", response.mUUID);
			}
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
	}

	/** Deletes the user and everything the server keeps for it. */
	public static void deleteUser(Context context, Response response) {
		request(context, "POST", "user/delete", null, new JSONObject(), response);
	}

	// ---- cloud sync ----

	public static void getLastSyncTimeStamps(Context context, LastTimetampResponse response) {
		JSONObject json = request(context, "GET", "sync/lastts", null, null, response);
		if (json != null && response.mSuccess) {
			response.mLastSyncValues = readStamps(json.optJSONObject("last"));
		}
	}

	/**
	 * Pushes what the app recorded since the server's last stamps: timeline rows, system and
	 * activity events newer than their stamps, locations and battery states newer than the last
	 * sync, and settings changed here. The server answers with its new stamps.
	 */
	public static void pushToCloud(Context context, HashMap<String, Long> lastSyncts, PushResponse response) {
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		long lastSync = PreferenceLocal.getInstance(context).getLong("FridaySyncTs", -1);
		try {
			JSONObject data = new JSONObject();
			JSONArray timeline = new JSONArray();
			Cursor c = context.getContentResolver().query(app.getContentUri(BaseProvider.TIMELINE), new String[]{"timestamp", "snap_type", "object"},
					null, null, "timestamp ASC");
			if (c != null) {
				while (c.moveToNext()) {
					JSONObject row = new JSONObject();
					row.put("timestamp", c.getLong(0));
					row.put("snap_type", c.getInt(1));
					row.put("object", new JSONObject(c.getString(2)));
					timeline.put(row);
				}
				c.close();
			}
			data.put("timeline", timeline);
			data.put("location", readRows(context, app.getContentUri(BaseProvider.LOCATION), new String[]{"timestamp", "latitude", "longitude"}, lastSync));
			data.put("battery", readRows(context, app.getContentUri(BaseProvider.BATTERY), new String[]{"timestamp", "state", "percentage"}, lastSync));
			data.put("systemevent", readRows(context, app.getContentUri(BaseProvider.SYSEVENT), new String[]{"timestamp", "event"},
					stamp(lastSyncts, "SystemEvent")));
			if (context.getPackageName().equals("com.sytedor.friday")) {
				data.put("activity", readRows(context, app.getContentUri(BaseProvider.ACTIVITY_RECOGNITION), new String[]{"timestamp", "state"},
						stamp(lastSyncts, "ActivityLog")));
			}
			String syncPrefs = PreferenceServer.getInstance(context).getSyncPrefs();
			if (syncPrefs != null) {
				data.put("settings", new JSONObject(syncPrefs));
			}
			response.mDataInBytes = AppUtils.compress(data.toString());
			JSONObject json = request(context, "POST", "sync/push", null, response.mDataInBytes, true, response);
			if (json != null && response.mSuccess) {
				if (syncPrefs != null) {
					PreferenceServer.getInstance(context).removePreference("syncprefs");
				}
				HashMap<String, Long> stamps = readStamps(json.optJSONObject("last"));
				for (Long ts : stamps.values()) {
					response.mLatestTimeStamp = Math.max(response.mLatestTimeStamp, ts);
				}
			}
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		} catch (IOException e) {
			fail(response, Response.IO_EXE);
		}
	}

	/** Pushes guest contacts (response.mDataInBytes: gzip JSON array) to the server. */
	public static void pushTinyContact(Context context, PushResponse response) {
		request(context, "POST", "tinycontacts/push", null, response.mDataInBytes, true, response);
	}

	/** Deletes the guest contacts of the given creation stamps (mTinyContactsToDelete). */
	public static void deleteTinyContactsFromServer(Context context, DeleteSnapResponse response) {
		try {
			JSONObject body = new JSONObject();
			body.put("timestamps", response.mTinyContactsToDelete);
			request(context, "POST", "tinycontacts/delete", null, body, response);
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
	}

	// ---- block list ----

	/** Replaces the server's block list with the pushed one (response.mDataInBytes: gzip JSON array). */
	public static void pushBlackList(Context context, PushResponse response) {
		request(context, "POST", "blacklist/push", null, response.mDataInBytes, true, response);
	}

	/** Removes the block list entries of the given ids from the server's list. */
	public static void deleteBlackList(Context context, JSONArray ids, Response response) {
		try {
			JSONObject body = new JSONObject();
			body.put("ids", ids);
			request(context, "POST", "blacklist/delete", null, body, response);
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
	}

	/**
	 * Fetches the server's block list into the block list table (120). Entries the server holds
	 * replace local ones of the same id; local entries the server no longer holds are dropped,
	 * unless they are newer than the last push (not sent yet).
	 */
	public static void getBlackListFromCloud(Context context, BlackListResponse response) {
		JSONObject json = request(context, "GET", "blacklist", null, null, response);
		if (json == null || !response.mSuccess)
			return;
		try {
			Uri uri = ((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST);
			JSONArray list = json.optJSONArray("blacklist");
			if (list == null)
				list = new JSONArray();
			long lastPush = PreferenceLocal.getInstance(context).getLong("blacklistlastsyncts", -1);
			long newest = lastPush;
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				String id = item.getString("_ID");
				ContentValues cv = new ContentValues();
				cv.put("id", id);
				cv.put("timestamp", item.getLong("timestamp"));
				cv.put("type", item.getInt("type"));
				cv.put("phone", item.optString("phone", null));
				cv.put("friday_id", item.optString("friday_id", null));
				cv.put("contact_name", item.optString("name", null));
				cv.put("venue_name", item.optString("venue_name", null));
				cv.put("album", item.optString("album", null));
				cv.put("artist", item.optString("artist", null));
				cv.put("track", item.optString("track", null));
				context.getContentResolver().delete(uri, "id = ?", new String[]{id});
				context.getContentResolver().insert(uri, cv);
				ids.add(id);
				newest = Math.max(newest, item.getLong("timestamp"));
			}
			// Entries the server did not send: older ones were removed there, newer ones are not sent yet.
			StringBuilder notSent = new StringBuilder();
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(lastPush));
			if (!ids.isEmpty()) {
				notSent.append(" AND id NOT IN (");
				for (int i = 0; i < ids.size(); i++) {
					notSent.append(i == 0 ? "?" : ",?");
				}
				notSent.append(")");
				args.addAll(ids);
			}
			String[] selectionArgs = args.toArray(new String[args.size()]);
			context.getContentResolver().delete(uri, "timestamp <= ?" + notSent, selectionArgs);
			Cursor c = context.getContentResolver().query(uri, new String[]{"timestamp"},
					"timestamp > ?" + notSent, selectionArgs, "timestamp ASC");
			if (c != null) {
				if (c.moveToFirst())
					newest = Math.min(newest, c.getLong(0) - 1);
				c.close();
			}
			// What came from the server needs no push back; local entries not sent yet stay after the stamp.
			PreferenceLocal.getInstance(context).addPreference("blacklistlastsyncts", newest);
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
	}

	// ---- dialer suggestions, restore, places ----

	/**
	 * Fetches whom the user calls at which hour, day and place (type -10 rows of the dialer log
	 * table, 116) and records the time of the fetch ("dialerts").
	 */
	public static void getDialerFromCloud(Context context, TriviaResponse response) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tz", String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis())));
		JSONObject json = request(context, "GET", "dialer", params, null, response);
		if (json == null || !response.mSuccess)
			return;
		try {
			JSONArray list = json.optJSONArray("dialer");
			if (list == null)
				list = new JSONArray();
			ContentValues[] rows = new ContentValues[list.length()];
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				String number = item.getString("number");
				Contacts contact = AppUtils.getNameFromPhonenumber(context, number);
				ContentValues cv = new ContentValues();
				cv.put("contact_id", contact == null ? -1 : contact.contact_id);
				cv.put("name", contact == null ? item.optString("name", null) : contact.name);
				cv.put("number", number);
				cv.put("friday_id", item.optString("friday_id", "-1"));
				cv.put("dow", item.optInt("dow", -1));
				cv.put("hod", item.optInt("hod", -1));
				cv.put("accuracy", item.optDouble("accuracy", -1));
				cv.put("type", -10);
				putLocation(cv, item.optDouble("latitude", -1), item.optDouble("longitude", -1));
				rows[i] = cv;
			}
			Uri uri = ((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS);
			context.getContentResolver().delete(uri, "type = ?", new String[]{"-10"});
			context.getContentResolver().bulkInsert(uri, rows);
			context.getContentResolver().notifyChange(uri, null);
			PreferenceLocal.getInstance(context).addPreference("dialerts", System.currentTimeMillis());
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
	}

	public static void getRestoreCallData(Context context, RestoreResponse response) {
		JSONObject json = request(context, "GET", "restore/calllog", null, null, response);
		if (json != null && response.mSuccess)
			response.mResult = json.optJSONArray("result");
	}

	public static void getRestoreContactsData(Context context, RestoreResponse response) {
		JSONObject json = request(context, "GET", "restore/contacts", null, null, response);
		if (json != null && response.mSuccess)
			response.mResult = json.optJSONArray("result");
	}

	/**
	 * Searches places by name near the response's location and caches what it finds in the
	 * places table (123) under the query. No match comes as status code 213 (NO_RESULT).
	 */
	public static void getDialerPlaceSearch(Context context, PlaceSearchResponse response) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", response.mName);
		params.put("lat", String.valueOf(response.mLatitude));
		params.put("lng", String.valueOf(response.mLongitude));
		JSONObject json = request(context, "GET", "places", params, null, response);
		if (json == null || !response.mSuccess)
			return;
		try {
			response.mResult = json.optJSONArray("result");
			if (response.mResult == null)
				return;
			Uri uri = ((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.DIALAPP_PLACES_CACHE);
			for (int i = 0; i < response.mResult.length(); i++) {
				JSONObject place = response.mResult.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("venue_name", place.getString("venue_name"));
				cv.put("address", place.optString("address", ""));
				cv.put("query", response.mName);
				cv.put("timestamp", System.currentTimeMillis());
				cv.put("formated_number", place.optString("formated_number", null));
				cv.put("intnl_number", place.optString("intnl_number", null));
				cv.put("image_url", place.optString("image_url", null));
				cv.put("rating", place.optDouble("rating", 0));
				putLocation(cv, place.getDouble("latitude"), place.getDouble("longitude"));
				context.getContentResolver().delete(uri, "venue_name = ? AND address = ?",
						new String[]{cv.getAsString("venue_name"), cv.getAsString("address")});
				context.getContentResolver().insert(uri, cv);
			}
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
	}

	// ---- helpers ----

	private static JSONObject request(Context context, String method, String path, Map<String, String> params,
			JSONObject body, Response response) {
		try {
			return request(context, method, path, params, body == null ? null : body.toString().getBytes("UTF-8"), false, response);
		} catch (IOException e) {
			fail(response, Response.IO_EXE);
			return null;
		}
	}

	private static JSONObject request(Context context, String method, String path, Map<String, String> params,
			byte[] body, boolean gzip, Response response) {
		try {
			return ApiFactory.execute(context, method, path, params, body, gzip, response);
		} catch (ClientProtocolException e) {
			fail(response, Response.CLIENT_PROTOCOL_EXE);
		} catch (IOException e) {
			fail(response, Response.IO_EXE);
		} catch (NoSuchAlgorithmException e) {
			fail(response, Response.NO_ALOGRITHM_EXE);
		} catch (JSONException e) {
			fail(response, Response.JSON_EXE);
		}
		return null;
	}

	private static void fail(Response response, int code) {
		response.mResponseCode = code;
		response.mSuccess = false;
	}

	private static HashMap<String, Long> readStamps(JSONObject last) {
		HashMap<String, Long> stamps = new HashMap<String, Long>();
		if (last != null) {
			for (String key : SYNC_KEYS) {
				if (last.has(key))
					stamps.put(key, last.optLong(key, 0));
			}
		}
		return stamps;
	}

	private static long stamp(HashMap<String, Long> stamps, String key) {
		Long ts = stamps.get(key);
		return ts == null ? -1 : ts;
	}

	/** Rows of the given columns with a timestamp after the given one, as JSON objects. */
	private static JSONArray readRows(Context context, Uri uri, String[] columns, long after) throws JSONException {
		JSONArray rows = new JSONArray();
		Cursor c = context.getContentResolver().query(uri, columns, "timestamp > ?", new String[]{String.valueOf(after)},
				"timestamp ASC");
		if (c != null) {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < columns.length; i++) {
					if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT)
						row.put(columns[i], c.getDouble(i));
					else
						row.put(columns[i], c.getLong(i));
				}
				rows.put(row);
			}
			c.close();
		}
		return rows;
	}

	/** Latitude and longitude with the sines and cosines the distance queries use; -1 for none. */
	private static void putLocation(ContentValues cv, double latitude, double longitude) {
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		boolean none = latitude == -1 && longitude == -1;
		cv.put("sinlatitude", none ? -1 : Math.sin(Math.toRadians(latitude)));
		cv.put("coslatitude", none ? -1 : Math.cos(Math.toRadians(latitude)));
		cv.put("sinlongitude", none ? -1 : Math.sin(Math.toRadians(longitude)));
		cv.put("coslongitude", none ? -1 : Math.cos(Math.toRadians(longitude)));
	}
}
