/*
 * Intent-service base that performs a content-provider insert for its own insert action and passes
 * every other action to BaseIntentService. createInsertIntent packs a Uri and ContentValues into
 * an intent addressed to DialappIntentService. onHandleIntent then unpacks them and inserts.
 */
package com.sytedor.dialer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sytedor.fridaybase.service.BaseIntentService;

public abstract class CustomIntentService extends
		BaseIntentService {
	private static final String ACTION_DB_INSERT = "actdbinsert";
	public static final String EXTRA_DATA = "dataray";
	public static final String EXTRA_DATA_ID = "dataId";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_NUMBER = "number";
	public static final String EXTRA_BOOLEAN = "xbool";
	public static final String EXTRA_DATE = "date";

	public static Intent createInsertIntent(Context ctx, Uri uri,
                                            ContentValues values) {
		// The intent always targets DialappIntentService, whichever subclass builds it.
		Intent in = new Intent(ctx, DialappIntentService.class);
		in.setAction(ACTION_DB_INSERT);
		in.putExtra(EXTRA_DATA_ID, uri);
		in.putExtra(EXTRA_DATA, values);
		return in;
	}

	public CustomIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents and intents without an action are dropped and never reach the base class.
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(ACTION_DB_INSERT)) {
				dbInsert(intent);
			} else
				super.onHandleIntent(intent);
		}
	}

	private void dbInsert(Intent intent) {
		try {
			Uri uri = intent.getParcelableExtra(EXTRA_DATA_ID);
			ContentValues cv = intent.getParcelableExtra(EXTRA_DATA);
			// Any exception from reading the extras or from the insert is caught and dropped, so
			// the caller gets no result.
			getContentResolver().insert(uri, cv);
		} catch (Exception e) {
		}
	}

}
