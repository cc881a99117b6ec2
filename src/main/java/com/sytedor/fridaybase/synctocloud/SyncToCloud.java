/*
 * Pushes locally stored rows to a server and then prunes local tables. syncTinyContact and
 * syncBlackList each query a content-provider table, build one JSON object per row, compress the
 * array and hand it to AppData in a PushResponse. When the push succeeds, each stores the newest
 * timestamp in PreferenceLocal. startSync first deletes rows already covered by the per-category
 * timestamps in its map, then calls AppData.pushToCloud, records sync times on success and reports
 * the elapsed time to analytics.
 */
package com.sytedor.fridaybase.synctocloud;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Data;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncToCloud {
	/**
	 * Application-level context used for content URIs and for every call in startSync and the
	 * delete helpers. The two sync methods take a parameter also named mContext that hides this
	 * field, so they write this.mContext to reach it.
	 */
	Context mContext;
	public SyncToCloud(Context context) {
		mContext = context;
	}
	/**
	 * Sends only rows whose contact_updated_ts is later than the stored "tinycontactts" mark and
	 * whose deleted value is above -3. If no row matches, it returns without pushing.
	 * JSONException and IOException from building or compressing the payload go to the caller.
	 */
	public void syncTinyContact(Context mContext) throws JSONException, IOException{
		PushResponse pushResponse = new PushResponse();
		// The URI comes from the field's application context, but the query runs on the parameter
		// context. The default of -1 sends every row the first time; "tinycontactts" then moves to
		// the newest pushed update once the push succeeds.
		Cursor tinyContactCursor = mContext.getContentResolver().query(((BaseApplication)this.mContext.getApplicationContext()).getContentUri(BaseProvider.TINY_CONTACTS), null, "contact_updated_ts > ? AND deleted > ?", new String[]{""+PreferenceLocal.getInstance(mContext).getLong("tinycontactts", -1), "-3"}, "created ASC");
		
		JSONArray tinycontactJsonArray = new JSONArray();
		if(tinyContactCursor != null && tinyContactCursor.moveToFirst()){
			do{
				// Rows come oldest created first, so the newest update is tracked across them.
				pushResponse.mLatestTimeStamp = Math.max(pushResponse.mLatestTimeStamp, tinyContactCursor.getLong(tinyContactCursor.getColumnIndex("contact_updated_ts")));
				JSONObject tinytcontactjsonobject = new JSONObject();
				// The name and note keys are left out, rather than sent empty, when their column
				// is null or an empty string.
				if(tinyContactCursor.getString(tinyContactCursor.getColumnIndex(Data.DISPLAY_NAME)) != null && !tinyContactCursor.getString(tinyContactCursor.getColumnIndex(Data.DISPLAY_NAME)).equals(""))
					tinytcontactjsonobject.put("name", tinyContactCursor.getString(tinyContactCursor.getColumnIndex(Data.DISPLAY_NAME)));
				tinytcontactjsonobject.put("phone", tinyContactCursor.getString(tinyContactCursor.getColumnIndex(Data.DATA1)));
				// "timestamp" carries contact_ts, while contact_updated_ts goes out separately as
				// "timestamp_updated".
				tinytcontactjsonobject.put("timestamp", tinyContactCursor.getLong(tinyContactCursor.getColumnIndex("contact_ts")));
				tinytcontactjsonobject.put("timestamp_tiny_created", tinyContactCursor.getLong(tinyContactCursor.getColumnIndex("created")));
				tinytcontactjsonobject.put("timestamp_updated", tinyContactCursor.getLong(tinyContactCursor.getColumnIndex("contact_updated_ts")));
				tinytcontactjsonobject.put("interval", tinyContactCursor.getLong(tinyContactCursor.getColumnIndex("interval")));
				tinytcontactjsonobject.put("is_autodelete", tinyContactCursor.getInt(tinyContactCursor.getColumnIndex("is_autodelete")));
				if(tinyContactCursor.getString(tinyContactCursor.getColumnIndex("xtra4")) != null && !tinyContactCursor.getString(tinyContactCursor.getColumnIndex("xtra4")).equals(""))
					tinytcontactjsonobject.put("note", tinyContactCursor.getString(tinyContactCursor.getColumnIndex("xtra4")));
				
				tinycontactJsonArray.put(tinytcontactjsonobject);
			}while(tinyContactCursor.moveToNext());
		}
		
		// The cursor is closed before the network push, so it is not held open during the call.
		if(tinyContactCursor != null)
			tinyContactCursor.close();
		
		// With an empty array nothing is sent and the stored mark stays unchanged.
		if(tinycontactJsonArray == null || tinycontactJsonArray.length() == 0)
			return;
		
		pushResponse.mDataInBytes = AppUtils.compress(tinycontactJsonArray.toString());
		AppData.pushTinyContact(mContext, pushResponse);
		// On failure the mark is not advanced, so the next call queries and sends the same rows
		// again.
		if(pushResponse.mSuccess){
			PreferenceLocal.getInstance(mContext).addPreference("tinycontactts", pushResponse.mLatestTimeStamp);
		}
	}
	
	/**
	 * Sends every blacklist row on every call, with no selection, sorted by timestamp ascending.
	 * On success the newest row's timestamp is stored under "blacklistlastsyncts"; this method
	 * does not read that value back.
	 */
	public void syncBlackList(Context mContext) throws JSONException, IOException {
		PushResponse mPushResponse = new PushResponse();
		Cursor blacklistCursor = mContext.getContentResolver().query(((BaseApplication)this.mContext.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST), null, null, null, "timestamp ASC");
		JSONArray blacklistjson = new JSONArray();
		if(blacklistCursor != null && blacklistCursor.moveToFirst()){
			do{
				// A plain assignment is enough here because rows arrive in ascending timestamp
				// order. After the loop it holds the last row's value, for example 300 for rows
				// stamped 100, 200 and 300.
				mPushResponse.mLatestTimeStamp = blacklistCursor.getLong(blacklistCursor.getColumnIndex("timestamp"));
				JSONObject blacklistjsonobject = new JSONObject();
				blacklistjsonobject.put("timestamp", blacklistCursor.getLong(blacklistCursor.getColumnIndex("timestamp")));
				// The type decides which optional fields are sent: type 8 adds phone, friday_id
				// and name; type 9 or 4 adds venue_name; type 10 adds album, artist and track. Any
				// optional value that is null or blank after trimming is skipped.
				int type = blacklistCursor.getInt(blacklistCursor.getColumnIndex("type"));
				blacklistjsonobject.put("type", type);
				String phone = blacklistCursor.getString(blacklistCursor.getColumnIndex("phone"));
				if(type == 8 && phone != null && !phone.trim().equals(""))
					blacklistjsonobject.put("phone", phone);
				String contact_name = blacklistCursor.getString(blacklistCursor.getColumnIndex("contact_name"));
				String friday_id = blacklistCursor.getString(blacklistCursor.getColumnIndex("friday_id"));
				// A friday_id of "-1" is treated like an empty one and is not sent.
				if(type == 8 && friday_id != null && !friday_id.trim().equals("") && !friday_id.trim().equals("-1"))
					blacklistjsonobject.put("friday_id", friday_id);
				if(type == 8 && contact_name != null && !contact_name.trim().equals(""))
					blacklistjsonobject.put("name", contact_name);
				String venuename = blacklistCursor.getString(blacklistCursor.getColumnIndex("venue_name"));
				if((type == 9 || type == 4) && venuename != null && !venuename.trim().equals(""))
					blacklistjsonobject.put("venue_name", venuename);
				String album = blacklistCursor.getString(blacklistCursor.getColumnIndex("album"));
				if(type == 10 && album != null && !album.trim().equals(""))
					blacklistjsonobject.put("album", album);
				String artist = blacklistCursor.getString(blacklistCursor.getColumnIndex("artist"));
				if(type == 10 && artist != null && !artist.trim().equals(""))
					blacklistjsonobject.put("artist", artist);
				String track = blacklistCursor.getString(blacklistCursor.getColumnIndex("track"));
				if(type == 10 && track != null && !track.trim().equals(""))
					blacklistjsonobject.put("track", track);
				// Every row sends its "id" column under the key "_ID", whatever its type.
				blacklistjsonobject.put("_ID", blacklistCursor.getString(blacklistCursor.getColumnIndex("id")));
				
				blacklistjson.put(blacklistjsonobject);
			}while(blacklistCursor.moveToNext());
		}
		
		if(blacklistCursor != null)
			blacklistCursor.close();
		
		if(blacklistjson == null || blacklistjson.length() == 0)
			return;
		
		mPushResponse.mDataInBytes = AppUtils.compress(blacklistjson.toString());
		AppData.pushBlackList(mContext, mPushResponse);
		if(mPushResponse.mSuccess){
			PreferenceLocal.getInstance(mContext).addPreference("blacklistlastsyncts", mPushResponse.mLatestTimeStamp);
		}
	}
	
	/**
	 * Returns without pushing or tracking when the map is null or empty, or when
	 * AppUtils.isUUIDSame reports false. Local rows are deleted before the push, so they are
	 * removed even if the push then fails.
	 */
	public void startSync(HashMap<String, Long> mlastSynctsList, PushResponse mPushResponse) {
		// The start time is taken before the early returns, but timing is only reported when the
		// method gets past them.
		long tempts = System.currentTimeMillis();
		String tempflag = "false";
		if(mlastSynctsList == null || mlastSynctsList.size() == 0)
			return;
		if(!AppUtils.isUUIDSame(mContext)){
			return;
		}
		
		removeSyncData(mlastSynctsList);
		
		AppData.pushToCloud(mContext, mlastSynctsList, mPushResponse);

		if( mPushResponse != null && mPushResponse.mSuccess) {
			long ts = System.currentTimeMillis();
			PreferenceLocal.getInstance(mContext).addPreference("FridaySyncTs", ts);
			// The settings-change time is set 100 ms before the sync time so it stays strictly
			// earlier; for example, ts = 5000 stores FridaySyncTs 5000 and settingschangedts 4900.
			PreferenceLocal.getInstance(mContext).addPreference("settingschangedts", ts-100);
			// The "firstsync" state moves from 3 to 4 only on a successful push; any other value
			// is left as it is.
			if(PreferenceServer.getInstance(mContext).getInt("firstsync", 0) == 3) {
				PreferenceServer.getInstance(mContext).addPreference("firstsync", 4);
			}
			// This label is sent with the timing, so analytics can tell successful pushes from
			// failed ones.
			tempflag = "true";
		}
		
		// Any exception from analytics is swallowed, so tracking cannot change the outcome of the
		// sync.
		try {
			EasyTracker.getInstance().setContext(mContext);
	        EasyTracker.getTracker().trackTiming(BaseConstants.AnalyticsBaseConstants.CAT_DATA_FETCH,
	        		System.currentTimeMillis() - tempts,
	        		BaseConstants.AnalyticsBaseConstants.NAME_PUSH_DATA_CLOUD,
	        		tempflag);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Repeats the map and UUID checks so it can be called on its own. The deletes run in sequence
	 * inside one try, so an exception in one stops the rest; it is printed, not rethrown.
	 */
	public void removeSyncData(HashMap<String, Long> mlastSynctsList) {
		if(mlastSynctsList == null || mlastSynctsList.size() == 0)
			return;
		if(!AppUtils.isUUIDSame(mContext)){
			return;
		}
		try{
			deleteTimeline(mlastSynctsList);
			deleteBattery(mlastSynctsList);
			deleteSysEvent(mlastSynctsList);
			// Activity-recognition rows are pruned only when the package name equals
			// "com.sytedor.friday".
			if(mContext.getPackageName().equals("com.sytedor.friday"))
			deleteActivityEvent(mlastSynctsList);
			deleteLocation(mlastSynctsList);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each map key is paired with a timeline snap_type: Call 0, Sms 1, Song 2, Note 3, Image 4,
	 * Calendar 15. Rows whose timestamp is at or before that key's value are deleted (<=, unlike
	 * the strict < in the other helpers).
	 */
	private void deleteTimeline(HashMap<String, Long> mlastSynctsList) {
		if(mContext != null){
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), "timestamp <= ? AND snap_type = ?", new String[]{String.valueOf(mlastSynctsList.get("Call")), String.valueOf(0)});
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), "timestamp <= ? AND snap_type = ?", new String[]{String.valueOf(mlastSynctsList.get("Sms")), String.valueOf(1)});
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), "timestamp <= ? AND snap_type = ?", new String[]{String.valueOf(mlastSynctsList.get("Image")), String.valueOf(4)});
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), "timestamp <= ? AND snap_type = ?", new String[]{String.valueOf(mlastSynctsList.get("Song")), String.valueOf(2)});
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), "timestamp <= ? AND snap_type = ?", new String[]{String.valueOf(mlastSynctsList.get("Note")), String.valueOf(3)});
			
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), "timestamp <= ? AND snap_type = ?", new String[]{String.valueOf(mlastSynctsList.get("Calendar")), String.valueOf(15)});
			// The note cache is pruned with the same "Note" timestamp, but only for the two listed
			// package names.
			if(mContext.getPackageName().equals("com.sytedor.friday") || mContext.getPackageName().equals("com.sytedor.trail"))
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.NOTE_CACHE), "timestamp <= ? ", new String[]{String.valueOf(mlastSynctsList.get("Note"))});
		}
	}
	
	/**
	 * Ignores the map and keeps the newest entries by count. It looks up the 101st-newest
	 * timestamp (position 100 in descending order) and deletes rows older than it. With 150 rows
	 * of distinct timestamps, 49 are deleted and 101 stay; ties with that timestamp also stay.
	 */
	private void deleteBattery(HashMap<String, Long> mlastSynctsList) {
		if(mContext != null){
			long timestamptodelete = -1;
			Cursor batteryCursor = mContext.getContentResolver().query(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.BATTERY), new String[]{"timestamp"}, null, null, "timestamp DESC");
			// Requires more than 100 rows; otherwise the cutoff stays -1 and nothing is deleted.
			// With exactly 101 rows the cutoff is the oldest row, so nothing is deleted either.
			if(batteryCursor != null && batteryCursor.moveToFirst() && batteryCursor.getCount() > 100){
				batteryCursor.moveToPosition(100);
				timestamptodelete = batteryCursor.getLong(batteryCursor.getColumnIndex("timestamp"));
			}
			
			if(batteryCursor != null)
				batteryCursor.close();
			
			if(timestamptodelete != -1)
				mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.BATTERY), "timestamp < ?", new String[]{String.valueOf(timestamptodelete)});
		}
	}
	
	/**
	 * Deletes activity rows strictly older than the "ActivityLog" value from the map.
	 */
	private void deleteActivityEvent(HashMap<String, Long> mlastSynctsList) {
		if(mContext != null){
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.ACTIVITY_RECOGNITION), "timestamp < ?", new String[]{String.valueOf(mlastSynctsList.get("ActivityLog"))});
		}
	}
	
	/**
	 * Deletes system-event rows strictly older than the "SystemEvent" value from the map.
	 */
	private void deleteSysEvent(HashMap<String, Long> mlastSynctsList) {
		if(mContext != null){
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.SYSEVENT), "timestamp < ?", new String[]{String.valueOf(mlastSynctsList.get("SystemEvent"))});
		}
	}

	/**
	 * Keeps the newest location rows by count and does not use the map, in the same way as
	 * deleteBattery. The 101st-newest timestamp is the cutoff, and only strictly older rows are
	 * deleted.
	 */
	private void deleteLocation(HashMap<String, Long> mlastSynctsList) {
		if(mContext != null){
			long timestamptodelete = -1;
			Cursor locationCursor = mContext.getContentResolver().query(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.LOCATION), new String[]{"timestamp"}, null, null, "timestamp DESC");
			if(locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 100){
				locationCursor.moveToPosition(100);
				timestamptodelete = locationCursor.getLong(locationCursor.getColumnIndex("timestamp"));
			}
			
			if(locationCursor != null)
				locationCursor.close();
			
			if(timestamptodelete != -1)
				mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.LOCATION), "timestamp < ?", new String[]{String.valueOf(timestamptodelete)});
		}
	}
}
