/*
 * Logging helpers whose tag and message methods and toast have empty bodies, so calls to them
 * produce no output. Only the deprecated showLogs writes anything: it dumps rows from two
 * application content providers to the debug log.
 */
package com.sytedor.dialer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.provider.BaseProvider;

public class L {

	public static void d(String tag, String message) {
	}
	
	public static void i(String tag, String message) {
	}
	
	public static void w(String tag, String message) {
	}
	
	public static void d(String message) {
	}
	
	public static void i(String message) {
	}
	
	public static void toast(Context context,String message) {
	} 
	
	@Deprecated
	public static void showLogs(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Reads every row of the dialer log table through the application's content URI; the
		// application context must be a BaseApplication.
		Cursor cur = resolver.query(((BaseApplication)(context.getApplicationContext())).getContentUri(BaseProvider.DIALER_LOGS), null, null, null, null);
		if(cur != null && cur.moveToFirst()){
			do {
				// Each row's columns are joined into one debug line in a fixed order, under the
				// labels shown.
				StringBuilder b = new StringBuilder();
				b.append("ID \t: ");
				b.append(cur.getInt(cur.getColumnIndex("_id")));
				b.append("Phone number : ");
				b.append(cur.getString(cur.getColumnIndex("number")));
				b.append("Contact ID  \t: ");
				b.append(cur.getInt(cur.getColumnIndex("contact_id")));
				b.append("Name\t: ");
				b.append(cur.getString(cur.getColumnIndex("name")));
				b.append("DOW\t: ");
				b.append(cur.getInt(cur.getColumnIndex("dow")));
				b.append("HOD\t: ");
				b.append(cur.getInt(cur.getColumnIndex("hod")));
				b.append("LAT\t: ");
				b.append(cur.getDouble(cur.getColumnIndex("latitude")));
				b.append("LONG\t: ");
				b.append(cur.getDouble(cur.getColumnIndex("longitude")));
				b.append("CITY\t: ");
				b.append(cur.getString(cur.getColumnIndex("city")));
				b.append("TYPE\t: ");
				b.append(cur.getInt(cur.getColumnIndex("type")));
				Log.d("japan DIALER ", b.toString());
			} while (cur.moveToNext());
		}
		Log.d("japan____________",
				"_______________________________________________________________________");
		
		// The cursor is closed before the variable is reused for the second query.
		if(cur != null)
			cur.close();
	
		// Sorted by timestamp in descending order, so only the newest location row is logged.
		cur = resolver.query(((BaseApplication)(context.getApplicationContext())).getContentUri(BaseProvider.LOCATION), null, null, null, "timestamp" + " DESC");
		if(cur != null && cur.moveToFirst()){
			Log.d("japan LOCATION :", "LATITUDE :" + cur.getDouble(cur.getColumnIndex("latitude")) 
					+ ": LONGITUDE : " + cur.getDouble(cur.getColumnIndex("longitude")));
		}
		
		if(cur != null)
			cur.close();
	}
	
	
}
