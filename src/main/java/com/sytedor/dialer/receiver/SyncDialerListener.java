/*
 * Handles connectivity and power-connected broadcasts, but only when the application reports a
 * primary email and AppUtils.isUUIDSame holds. A connected Wi-Fi network starts the dialer service
 * and a throttled sync, and plugging in power requests the same throttled sync. Any exception is
 * printed and swallowed.
 */
package com.sytedor.dialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.service.StartService;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;

public class SyncDialerListener extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			String email = ((DialerApplication) context.getApplicationContext()).getPrimaryEmail();
			if (email != null && AppUtils.isUUIDSame(context)) {
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

					// Other network types, or a disconnected network, skip both the service start
					// and the sync.
					if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected()) {
						StartService.startDialerService(context);
						callFridaySync(context);
					}

					// Sent on every connectivity change that passes the account check, whatever
					// the network state.
					Intent intentUpdate = new Intent();
					intentUpdate.setAction("com.sytedor.friday.activty.CHANGE");
					context.sendBroadcast(intentUpdate);

				} else if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
					callFridaySync(context);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests a sync only when more than an hour has passed since the stored FridaySyncTs; a
	 * missing value reads as -1, so the difference always exceeds the hour.
	 */
	public void callFridaySync(final Context c) {
		long ts = PreferenceLocal.getInstance(c).getLong("FridaySyncTs", -1);
		if (System.currentTimeMillis() - ts > BaseConstants.TimeConstants.ONE_HOUR_IN_MILLI)
			StartSync.requestSync(c);
	}
}
