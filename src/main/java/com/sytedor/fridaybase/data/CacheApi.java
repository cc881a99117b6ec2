package com.sytedor.fridaybase.data;

import android.content.Context;

import com.sytedor.fridaybase.BaseApplication;

/**
 * The signed-in account and what the app keeps of the server's data for it.
 */
public class CacheApi {

	/** primary account, dialer suggestions, issue cards, black list, places. */
	private static final int[] ACCOUNT_TABLES = {108, 116, 117, 120, 123};

	/**
	 * Forgets the signed-in account and the server data kept for it (sign-out).
	 */
	public static void deleteAllData(Context context) {
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		for (int table : ACCOUNT_TABLES) {
			context.getContentResolver().delete(app.getContentUri(table), null, null);
		}
	}
}
