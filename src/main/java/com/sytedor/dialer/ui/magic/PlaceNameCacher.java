package com.sytedor.dialer.ui.magic;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.fridaybase.db.PreferenceApp;

/**
 * Keeps one pending name,number pair in preferences until writeToDb labels the matching call-log
 * rows with it.
 */
public class PlaceNameCacher {
	Context mContext;
	
	public PlaceNameCacher(Context context) {
		mContext = context;
	}
	
	public void store(String name , String number) {
		if (number != null && name != null) {
			PreferenceApp pref = PreferenceApp.getInstance(mContext);
			StringBuilder sbr = new StringBuilder();
			// writeToDb splits on the last comma, so a number must not contain
			// a comma.
			sbr.append(name).append(",").append(number);
			pref.addPreference("datplacals", sbr.toString());
		}
	}
	
	public synchronized void writeToDb() {
		try {
			PreferenceApp pref = PreferenceApp.getInstance(mContext);
			String t = pref.getString("datplacals", null);
			if (t != null) {
				// A value without a comma throws in substring; the exception is swallowed and the
				// entry is kept.
				int split = t.lastIndexOf(',');
				String name = t.substring(0, split);
				String number = t.substring(split + 1);
				if (name != null && number != null) {
					ContentValues cv = new ContentValues();
					cv.put(CallLog.Calls.CACHED_NAME , name);
					cv.put(CallLog.Calls.CACHED_NUMBER_LABEL , "dialapp place");
					mContext.getContentResolver().update(CallLog.Calls.CONTENT_URI, cv, CursorBuilder.Qb.NumberLikeQuery(number), null);
					// Removed only after update returns, so a failed update leaves the entry for
					// the next call.
					pref.removePreference("datplacals");
				}
			}
		} catch (Exception e) {
			
		}
	}
}
