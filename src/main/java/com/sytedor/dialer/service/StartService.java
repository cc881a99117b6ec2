/*
 * Decides whether DialerService should run and starts or stops it to match.
 */
package com.sytedor.dialer.service;

import android.content.Context;
import android.content.Intent;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;

public class StartService {

    public static void startDialerService(Context context) {
        boolean ok = true;
        // Any failed check stops the service: no primary email, a UUID mismatch, the
        // already-started flag set, or firstsync below 1. Since firstsync defaults to 0, the
        // service is stopped until a first sync has been recorded.
        if (((DialerApplication)context.getApplicationContext()).getPrimaryEmail() == null) {
            ok = false;
        } else {
            if(!AppUtils.isUUIDSame(context)){
                ok = false;
            }
            if (ok && SystemEventUtils.isServiceAlreadyStarted(context)) {
                ok = false;
            }
            // Only start once the first sync has completed.
            if (ok && PreferenceServer.getInstance(context).getInt("firstsync", 0) < 1) {
                ok = false;
            }
        }
        if (ok) {
            // The service is started only when it isn't running, so repeated calls don't send
            // extra start commands.
            if (!SystemEventUtils.isServiceRunning(context)) {
                Intent service = new Intent(context, DialerService.class);
                context.startService(service);
            }
        } else {
            Intent service = new Intent(context, DialerService.class);
            context.stopService(service);
        }
    }

}
