package com.sytedor.dialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytedor.dialer.service.DialappIntentService;

/**
 * Fired by the repeating alarm that DialerApplication sets (every 4 hours). Starts the background
 * jobs that nothing else starts: the guest-contact expiry reminder (which also clears expired
 * guests; it throttles itself to once a day), the re-check of paid-theme purchases, and the copy
 * of call dates into the contacts' last-contacted times. DialappIntentService runs them one after
 * the other.
 */
public class AlarmReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(DialappIntentService.createDContactNotificationGenerater(context));
		context.startService(DialappIntentService.createPurchasedItemUpdater(context));
		context.startService(DialappIntentService.createLastContactedTspUpdater(context, false));
	}
}
