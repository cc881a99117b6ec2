/*
 * At boot, starts the dialer service and the periodic and scheduled syncs, but only once an
 * account is set up.
 */
package com.sytedor.dialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;

public class StartupListener extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // start sync periodic alarm when boot completes
        if(((DialerApplication)context.getApplicationContext()).getPrimaryEmail() == null){
            return;
        }

        if(!AppUtils.isUUIDSame(context)){
            return;
        }
        
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            StartService.startDialerService(context);
            StartSync.startPeriodicSync(context);
            StartSync.startScheduleSync(context);
            // syncOnBoot defaults to 1, so an immediate sync is requested unless the key holds
            // another value.
            if (PreferenceServer.getInstance(context).getInt("syncOnBoot", 1) == 1) {
                StartSync.requestSync(context);
            }
        }

    }
}
