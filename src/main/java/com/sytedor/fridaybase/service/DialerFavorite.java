/*
 * Counts how often each number appears in the system call log. It matches those numbers to
 * contacts and replaces the favourite rows (type -12) in the app's dialer logs table with one row
 * per matched contact, storing the call count as accuracy. All the work happens in onHandleIntent,
 * and mIsProcessing makes a new intent return at once while a run is in progress. For the dialer
 * package a stored "favouritets" time limits how often the rebuild runs, and that time is saved
 * only when at least one row was inserted.
 */
package com.sytedor.fridaybase.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class DialerFavorite extends IntentService {

	protected static String TAG = "DialerFavorite";
	Context mContext;
	/**
	 * Set just before the call log query and cleared after the cursor is closed; while it is true,
	 * onHandleIntent returns without doing anything.
	 */
	boolean mIsProcessing = false;
	
	public DialerFavorite() {
		super(TAG);
		mContext = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(mIsProcessing)
		return;
		
		// Only this package checks the stored time; any other package rebuilds the favourites on
		// every intent.
		if(mContext.getPackageName().equals("com.sytedor.dialer")){
		long lastts = PreferenceLocal.getInstance(mContext).getLong("favouritets", -1);
		// The dialer refreshes its favourites at most once every three days
		if(lastts != -1 && (System.currentTimeMillis()-lastts < 259200000L))
			return;
		}
		mIsProcessing = true;
		
	Cursor cSys = mContext.getContentResolver().query(	CallLog.Calls.CONTENT_URI,	new String[] { Calls.NUMBER }, null, null, Calls.DATE + " ASC");
	if (cSys != null && cSys.moveToFirst()) {
		// favlist maps each number to its call count, and index keeps numbers in first-seen order,
		// so rows are built oldest-first. For example, calls A, B, A give favlist {A:2, B:1} and
		// index [A, B].
		HashMap<String, Integer> favlist = new HashMap<String, Integer>();
		ArrayList<String> index = new ArrayList<String>();
		do {
			if(favlist.containsKey(cSys.getString(cSys.getColumnIndex(Calls.NUMBER))))
				favlist.put(cSys.getString(cSys.getColumnIndex(Calls.NUMBER)), (favlist.get(cSys.getString(cSys.getColumnIndex(Calls.NUMBER)))+1));
				else{
				favlist.put(cSys.getString(cSys.getColumnIndex(Calls.NUMBER)), 1);
				if(!index.contains(cSys.getString(cSys.getColumnIndex(Calls.NUMBER))))
				index.add(cSys.getString(cSys.getColumnIndex(Calls.NUMBER)));
				}
			}while (cSys.moveToNext());
		
		ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();
		for(int i=0;i<index.size();i++){
			Contacts contacts = AppUtils.getNameFromPhonenumber(mContext, index.get(i));
				// Numbers that resolve to no contact, to an empty name or to a contact_id of zero
				// or less produce no row, so they never become favourites.
				if(contacts != null && contacts.name!= null && !contacts.name.equals("") && contacts.contact_id > 0){
					ContentValues cv = new ContentValues();
					cv.put("contact_id", contacts.contact_id);
					// Day, hour and all location columns are filled with -1 for these rows.
					cv.put("dow", -1);
					cv.put("hod", -1);
					cv.put("accuracy", favlist.get(index.get(i)));
					cv.put("number", contacts.phoneNumber);
					// The -12 type is what the delete below matches, so each run removes only the
					// rows it created before.
					cv.put("type", -12);
					cv.put("name", contacts.name);
					cv.put("latitude", -1);
					cv.put("coslatitude", -1);
					cv.put("sinlatitude", -1);
					cv.put("longitude", -1);
					cv.put("coslongitude", -1);
					cv.put("sinlongitude", -1);
					
					valueList.add(cv);
			}
		}
		
		ContentValues[] totalValues = new ContentValues[valueList.size()];
		valueList.toArray(totalValues);
			// Deleting before inserting makes each run replace the favourites instead of appending
			// to them; if no number matched a contact, every favourite row is removed and nothing
			// is inserted.
			mContext.getContentResolver().delete(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS), "type = ?", new String[]{"-12"});
		
		int rows = mContext.getContentResolver().bulkInsert(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS), totalValues);
		mContext.getContentResolver().notifyChange(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS), null);
		// When nothing was inserted, favouritets keeps its old value, so the next intent does not
		// wait three days before trying again.
		if(rows > 0){
		PreferenceLocal.getInstance(mContext).addPreference("favouritets", System.currentTimeMillis());
		}
		}
	if (cSys != null)
		cSys.close();
	mIsProcessing =false;
	}

}
