/*
 * On every broadcast it receives, it starts the DialappIntentService clear request. On user
 * unlock, it also refreshes all widget adapters at most once every two minutes, timed by
 * "widsugref" in PreferenceLocal.
 */
package com.sytedor.dialer.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.fridaybase.db.PreferenceLocal;

public class WidgetReciever extends BroadcastReceiver {
	private static final long SUGGESTION_UPDATE_INTERVAL = 2 * 60 * 1000;
	@Override
	public void onReceive(Context ctxt, Intent intent) {
		String action = intent.getAction();
		PreferenceLocal pref = PreferenceLocal.getInstance(ctxt);
		//Do the clean and update actions in bg
		ctxt.startService(DialappIntentService
		.createClearUnreleventMissedCall(ctxt));
		// For example, after a refresh at 0 ms, an unlock at 90,000 ms is skipped and one at
		// 150,000 ms refreshes; the default of -1 makes the first unlock refresh.
		if(action.equals(Intent.ACTION_USER_PRESENT)
				&& System.currentTimeMillis()
				- pref.getLong("widsugref", -1)
				> SUGGESTION_UPDATE_INTERVAL) {
			//refresh the widget adapters
			pref.addPreference("widsugref"
					, System.currentTimeMillis());
			WidgetBaseProvider.updateAdapters(ctxt);
		}
	}
}
