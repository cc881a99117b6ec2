// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class KonotorUtil {
	private static final String TAG = "Konotor";

	public static void showMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void logException(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	/** Notification id for a key (conversation alias, or alias_marketingId): the same key gives the same id. */
	public static int getNotificationId(String key) {
		return key == null ? 0 : key.hashCode();
	}

	/** Counts chat notifications shown since the chat screen was last opened (it resets the count). */
	public static void onNotificationShown(Context context) {
		KonotorPrefs.saveInt("UnseenNotificationCount",
				KonotorPrefs.getInt("UnseenNotificationCount", 0, context) + 1, context);
	}

	/** 75 gives "1:15". */
	public static String formatDuration(int secs) {
		return String.format(Locale.US, "%d:%02d", secs / 60, secs % 60);
	}

	/** Time of day for today's messages, else day, month and time. */
	public static String formatTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "h:mm a" : "d MMM, h:mm a", Locale.getDefault()).format(new Date(millis));
	}
}
