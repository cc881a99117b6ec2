/*
 * Static helpers that decide whether local data needs sending to the server and then push it
 * through SyncToCloud, SyncImage, AppData and ApiFactory. The "need" checks compare timestamps in
 * the app's provider tables with stored times such as blacklistlastsyncts, tinycontactts,
 * FridaySyncTs, imagelastts and ImgServTs. onHandleIntent is empty, so these helpers run only when
 * other code calls them. Several of them catch and print their own exceptions, so callers get no
 * signal that a step failed.
 */
package com.sytedor.fridaybase.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.imagesync.SyncImage;
import com.sytedor.fridaybase.response.BlackListResponse;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.server.ApiFactory;
import com.sytedor.fridaybase.sync.TagSync;
import com.sytedor.fridaybase.synctocloud.SyncToCloud;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBackupService extends IntentService{
	
	
	public SyncBackupService(String name) {
		super(name);
	}

	protected static String TAG = "SyncBackupService";
	
	/**
	 * Tracks a sync analytics event, then sends cached errors, then dispatches queued analytics so
	 * the event goes out in the same dispatch. A tracking failure is ignored and does not stop the
	 * error upload.
	 */
	protected static void performMetaSync(Context context){
		try {
			EasyTracker.getInstance().setContext(context);
			EasyTracker.getTracker().trackEvent(BaseConstants.AnalyticsBaseConstants.CAT_FRIYDAY_SYNC, BaseConstants.AnalyticsBaseConstants.ACTION_ON_SYNC, null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
		} catch(Exception e){}
		
		try {
		sendErrorMessage(context);
		} catch (Exception e) {
		e.printStackTrace();
		}
		EasyTracker.getInstance().dispatch();
	}
	
	/**
	 * JSON and IO failures from the blacklist upload are printed and swallowed.
	 */
	protected static void syncBlackList(Context context){
		
		SyncToCloud sync = new SyncToCloud(context);
			try {
				sync.syncBlackList(context);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
/**
 * JSON and IO failures from the tiny contact upload are printed and swallowed.
 */
protected static void syncTinyContacts(Context context){
		
		SyncToCloud sync = new SyncToCloud(context);
			try {
				sync.syncTinyContact(context);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	
	/**
	 * True when the newest blacklist row is later than the last blacklist sync. For example,
	 * newest 5000 and last sync 4000 give true. With no stored time (-1), any non-negative
	 * timestamp gives true, and an empty table gives false.
	 */
	protected static boolean needToSyncBlacklist(Context context){
		Cursor cursor = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST), new String[]{"timestamp"}, null, null, "timestamp DESC");
		if(cursor != null && cursor.moveToFirst()){
			long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
			cursor.close();
			return (timestamp > PreferenceLocal.getInstance(context).getLong("blacklistlastsyncts", -1));
		}
		
		if(cursor != null)
			cursor.close();
		
		return false;
		
	}
	
	/**
	 * Works in two steps. If any row has a null contact_ts, every row whose contact_ts reads as
	 * zero or less is stamped with the current time. Then it returns true if any row was updated
	 * after tinycontactts or is marked deleted = -3.
	 */
	protected static boolean needToUpdateTinyContact(Context context){
		Cursor cursorTemp = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.TINY_CONTACTS), null, "contact_ts IS NULL ", null, null);
		if(cursorTemp != null && cursorTemp.moveToFirst()){
			cursorTemp.close();
			cursorTemp = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.TINY_CONTACTS), null, null, null, null);
			if(cursorTemp != null && cursorTemp.moveToFirst()){
				do{
					if(cursorTemp.getLong(cursorTemp.getColumnIndex("contact_ts")) <= 0){
						ContentValues cv = new ContentValues();
						cv.put("contact_ts", System.currentTimeMillis());
						cv.put("contact_updated_ts", System.currentTimeMillis());
						// Stamping contact_updated_ts with now puts these rows after any earlier
						// tinycontactts, so the check below returns true for them.
						context.getContentResolver().update(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.TINY_CONTACTS), cv, "_id = ? ", new String[]{cursorTemp.getInt(cursorTemp.getColumnIndex("_id"))+""});
					}
				}while(cursorTemp.moveToNext());
			}
		}
		if(cursorTemp != null)
			cursorTemp.close();
		// The -1 default means that, before any sync, every row with a non-negative
		// contact_updated_ts qualifies.
		Cursor cursor = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.TINY_CONTACTS), new String[]{"contact_updated_ts", "deleted"}, "contact_updated_ts > ? OR deleted = ? ", new String[]{PreferenceLocal.getInstance(context).getLong("tinycontactts", -1)+"", "-3"}, "contact_updated_ts DESC");
		boolean result;
		if(cursor != null && cursor.moveToFirst()){
			cursor.close();
			result = true;
		} else
			result = false;
		
		if(cursor!= null)
			cursor.close();
		return result;
		
	}
	
	
	/**
	 * Sync is needed when any of these hold: timeline rows exist; FridaySyncTs is set and more
	 * than an hour old; the device is a tablet; location rows are newer than FridaySyncTs; or
	 * server sync preferences exist. An exception is printed and the result found so far is
	 * returned.
	 */
	public static boolean needtoSyncTimeline(Context context){
		boolean needtoSync = false;
		try {
			Cursor cursorTimeline = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), new String[] { "timestamp" },null, null, null);
			if ((cursorTimeline != null && cursorTimeline.getCount() >= 1) || (PreferenceLocal.getInstance(context).getLong("FridaySyncTs", -1) != -1 && (System.currentTimeMillis() - PreferenceLocal.getInstance(context).getLong("FridaySyncTs", -1)) > BaseConstants.TimeConstants.ONE_HOUR_IN_MILLI) || SystemEventUtils.isTablet(context)) {
				needtoSync = true;
				if(cursorTimeline != null)
					cursorTimeline.close();
			}
				if(cursorTimeline != null)
			cursorTimeline.close();
			
			// Defaulting to the current time means that when FridaySyncTs was never stored, only
			// location rows stamped after now count.
			Cursor cursorLocation = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.LOCATION), null,"timestamp>?", new String[] {String.valueOf(PreferenceLocal.getInstance(context).getLong("FridaySyncTs", System.currentTimeMillis()))},null);
			if ((cursorLocation != null && cursorLocation.getCount() >= 1)){
				needtoSync = true;
				if(cursorLocation != null)
					cursorLocation.close();
				}
			if(cursorLocation != null)
			cursorLocation.close();
			
			if(PreferenceServer.getInstance(context).getSyncPrefs() != null)
				needtoSync = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needtoSync;
	}
	
	/**
	 * Tags are synced first, and only for the two listed packages; the timeline push then runs for
	 * every package, with lastts passed straight to startSync.
	 */
	protected static void syncTimeline(Context context, HashMap<String, Long> lastts){
		if(context.getPackageName().equals("com.sytedor.friday") || context.getPackageName().equals("com.sytedor.trail")){
		SyncTags(context);
		}
		SyncToCloud sc = new SyncToCloud(context);
		PushResponse response = new PushResponse();
		sc.startSync(lastts, response);
		
	}
	
	/**
	 * Only constructs a TagSync; the object is not kept.
	 */
	private static void SyncTags(Context context){
		@SuppressWarnings("unused")
		TagSync tg =  new TagSync(context);
	}
	
	/**
	 * Runs when ImgServ is 1 (the default) or note cache rows exist. It first fetches the last
	 * sync timestamps and passes them to removeSyncData. Then an ImgServ of 1 syncs images and
	 * notes, and any other value syncs notes only.
	 */
	protected static void syncImage(Context context){
		if(PreferenceServer.getInstance(context).getInt("ImgServ", 1) == 1 || hasNotesToSync(context)){
			LastTimetampResponse response = new LastTimetampResponse();
				AppData.getLastSyncTimeStamps(context, response);
				SyncToCloud sync = new SyncToCloud(context);
				sync.removeSyncData(response.mLastSyncValues);
			if(PreferenceServer.getInstance(context).getInt("ImgServ", 1) == 1)
				imageSync(context, false);
			else
				imageSync(context, true);
		}
	}
	
	
	
	
	protected static void getDialerData(Context context){
		long dialerts = PreferenceLocal.getInstance(context).getLong("dialerts", -1);
		// Refresh dialer data when it is older than three hours or missing
		if(dialerts <= 0 || (System.currentTimeMillis()-dialerts) > 10800000L || !isDataPresent(context)){
			// This method does not write dialerts itself; it records the event, fetches the
			// blacklist and then fetches the dialer data.
			EasyTracker.getInstance().setContext(context);
			EasyTracker.getTracker().trackEvent(BaseConstants.AnalyticsBaseConstants.CAT_FRIYDAY_SYNC, BaseConstants.AnalyticsBaseConstants.ACTION_DIALER_CALL, null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			BlackListResponse responseblack = new BlackListResponse();
			AppData.getBlackListFromCloud(context, responseblack);
			
			TriviaResponse response = new TriviaResponse();
			AppData.getDialerFromCloud(context, response);
			}
	}
	
	
	/**
	 * True when the dialer logs table holds at least one row of type -10; a query failure returns
	 * false, which triggers a refresh.
	 */
	private static boolean isDataPresent(Context context ){
		try {
			Cursor cursor = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS), null, "type = ? ", new String[]{"-10"}, null);
			
			if(cursor != null && cursor.moveToFirst()){
				cursor.close();
				return true;
			}
			if(cursor != null)
				cursor.close();
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * True when the note cache holds any row.
	 */
	private static  boolean hasNotesToSync(Context context) {
		boolean needtoSync = false;
		Cursor cursorImage = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.NOTE_CACHE), null, null, null, "timestamp ASC");
		if ((cursorImage != null && cursorImage.getCount() >= 1)) {
			needtoSync = true;
			if(cursorImage != null)
				cursorImage.close();
		}
		if(cursorImage != null)
			cursorImage.close();

		return needtoSync;
	}
	
	private static void imageSync(Context context, boolean syncOnlyNote){
		if (needToSyncImage(context)) { 
		SyncImage syncImage = new SyncImage();
		syncImage.checkAndStartSync(context, syncOnlyNote);
		}
	}
	
	
	/**
	 * True when an image was taken after the later of imagelastts and ImgServTs, or when any note
	 * is cached. For example, imagelastts 1000 and ImgServTs 3000 count only images taken after
	 * 3000. Any exception gives false.
	 */
	private static boolean needToSyncImage(Context context) {
		try {
			long lastpicasasyncts = PreferenceServer.getInstance(context).getLong("imagelastts", 0);
			long lastsettingsenablets = PreferenceServer.getInstance(context).getLong("ImgServTs", 0);
			if (lastpicasasyncts < lastsettingsenablets)
				lastpicasasyncts = lastsettingsenablets;
			
			String[] projection = { MediaStore.Images.ImageColumns._ID };
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATE_TAKEN + " > " + lastpicasasyncts, null, null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.close();
					return true;
				}
			}
			if (cursor != null)
				cursor.close();
			
			cursor = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.NOTE_CACHE),
					new String[] { "timestamp" },null, null,	null);

			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.close();
					return true;
				}
			}

			if (cursor != null)
				cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/**
	 * Gathers cached rows of the error type oldest first, parses each value as JSON and adds its
	 * timestamp as "tsp". The whole batch is then sent as one array. A value that fails to parse
	 * stops collection at that row, but the errors gathered before it are still sent. The cached
	 * rows are not deleted here.
	 */
	public static void sendErrorMessage(Context context){
		JSONArray errors = new JSONArray();
		Cursor cursor = null;
		try {
		cursor = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.ERROR_CACHE), null, "type = ? ", new String[]{String.valueOf(BaseConstants.AnalyticsBaseConstants.ERROR)}, "timestamp ASC");
		if(cursor != null && cursor.moveToFirst()){
				do{
					JSONObject error = new JSONObject(cursor.getString(cursor.getColumnIndex("value")));
					error.put("tsp", cursor.getLong(cursor.getColumnIndex("timestamp")));
					errors.put(error);
				}while(cursor.moveToNext());
				}
		if(cursor != null)
			cursor.close();
		} catch (JSONException e) {
			e.printStackTrace();
			if(cursor != null)
				cursor.close();
		}
		
				// An empty array sends no request.
				if(errors != null && errors.length() != 0){
				try {
					ApiFactory.sendErrors(errors.toString(), BaseConstants.AnalyticsBaseConstants.ERROR, context);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch(NullPointerException e){
						e.printStackTrace();
					}
				}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Does nothing; work happens only through the static helpers.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
	}
	
}
