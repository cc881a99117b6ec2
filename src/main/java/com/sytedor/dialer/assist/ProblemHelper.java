/*
 * Keeps rows in a notification table in step with the current account and device state. findIssues
 * checks several conditions in turn; for each one it inserts a row whose _id and type share one
 * value while the condition holds, and deletes rows of that type once it clears. A repeated insert
 * that raises SQLiteConstraintException is caught and printed, leaving the existing row in place.
 * On Saturdays the flag column of every row is reset to 0.
 */
package com.sytedor.dialer.assist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.location.LocationManager;
import android.net.Uri;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.util.Calendar;

public class ProblemHelper {
	/**
	 * Casts the application context to BaseApplication and returns its sign-in state.
	 */
	public static boolean isFridayEnabled(Context context) {
		BaseApplication app = ((BaseApplication) context.getApplicationContext());
		return app.isSignedIn();
	}
	public static void findIssues(Context context){
		
		
		Uri NOTIFICATION_URI = ((IProviderHelper) context
				.getApplicationContext())
				.getContentUri(BaseProvider.NOTIFICATION);
		
		if (!((DialerApplication) context.getApplicationContext()).isSignedIn()){
			ContentValues cv = new ContentValues();
			cv.put("timestamp", System.currentTimeMillis());
			cv.put("flag", 0);
			// Using the same value for _id and type makes every call target one row; the delete in
			// the else branch removes it by type.
			cv.put("_id", 11);
			cv.put("type", 11);
			cv.put("title", context
					.getString(R.string.sign_in));
			cv.put("value", context.getString(
					R.string.signin_desc,
					context.getString(R.string.app_name_dialer)));
			try {
				
				context.getContentResolver().insert(
						NOTIFICATION_URI, cv);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
			
		}else {
			// Only when signed in is the sign-in notice removed and the device check below run, so
			// while signed out that device notice is neither added nor removed.
			context.getContentResolver().delete(NOTIFICATION_URI,
					"type = ? ",
					new String[] { Integer.toString(11) });
			
		
		
		// The notice is added when AppUtils.isUUIDSame is false and deleted when it is true.
		if (!AppUtils.isUUIDSame(context)) {
			
			ContentValues cv = new ContentValues();
			cv.put("timestamp", System.currentTimeMillis());
			cv.put("flag", 0);
			cv.put("_id", 3);
			cv.put("type", 3);
			cv.put("title", context
					.getString(R.string.notify_title_device_readonly));
			cv.put("value", context
					.getString(R.string.friday_not_primary_device));
			try {
				
				context.getContentResolver().insert(
						NOTIFICATION_URI, cv);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		} else {
			context.getContentResolver().delete(NOTIFICATION_URI,
					"type = ? ",
					new String[] { Integer.toString(3) });
		}
		
		}
		
		LocationManager locationManager=((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));
		// The notice is added only when the network provider is off and isUUIDSame is true; in
		// every other case, including isUUIDSame being false, any existing row of that type is
		// deleted.
		if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && AppUtils.isUUIDSame(context)){
			ContentValues cv = new ContentValues();
			cv.put("timestamp", System.currentTimeMillis());
			cv.put("flag", 0);
			cv.put("_id", 7);
			cv.put("type", 7);
			cv.put("title", context
					.getString(R.string.friday_enable_network_location));
			cv.put("value", context
					.getString(R.string.enable_network));
			try {
				
				context.getContentResolver().insert(
						NOTIFICATION_URI, cv);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		} else {
				context.getContentResolver().delete(NOTIFICATION_URI,
						"type = ? ",
						new String[] { Integer.toString(7) });
		}
		
		// The notice is removed when this package is present and inserted when it is absent.
		boolean isKnockInstalled = AppUtils.isPackageInstalled(context,
				"com.sytedor.knock");
		if (isKnockInstalled) {

			// remove if already any notifcation regarding the same
			context.getContentResolver().delete(NOTIFICATION_URI,
					"type = ? ",
					new String[] { Integer.toString(12) });

		} else {
			ContentValues cv = new ContentValues();
			cv.put("timestamp", System.currentTimeMillis());
			cv.put("flag", 0);
			cv.put("_id", 12);
			cv.put("type", 12);
			cv.put("title", context
					.getString(R.string.knock_uinotification_title));
			cv.put("value", context
					.getString(R.string.knock_uinotification_desc));
			try {
				
				context.getContentResolver().insert(
						NOTIFICATION_URI, cv);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
		//Reset all notification flags on Saturdays
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// With a null selection the update resets flag on every row, and it runs on each call made
		// on a Saturday, not just the first.
		if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY){
			ContentValues cv = new ContentValues();
			cv.put("flag", 0);
			context.getContentResolver().update(NOTIFICATION_URI,cv, null, null);
		}
		
	}
}
