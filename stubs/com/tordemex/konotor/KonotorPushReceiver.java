// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The chat's push receiver: a push (GCM action com.google.android.c2dm.intent.RECEIVE) that carries
 * a chat message (extras kon_*, at least kon_m or kon_c) is stored and notified by NotificationHelper.
 * Other pushes are not the chat's and are left alone.
 */
public class KonotorPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.hasExtra("kon_m") && !intent.hasExtra("kon_c"))
			return;
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper.handleMessage(intent, notificationManager, context);
	}
}
