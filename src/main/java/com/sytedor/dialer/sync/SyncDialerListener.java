/*
 * Reacts to connectivity changes and power connection by starting the dialer service and
 * requesting a throttled sync. It acts only when the app has a primary email and
 * AppUtils.isUUIDSame passes. A connectivity change always ends with a CHANGE broadcast, while the
 * service start and sync need an active, connected Wi-Fi network.
 */
package com.sytedor.dialer.sync;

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
    public void onReceive(Context context, Intent intent) {
        DialerApplication app = (DialerApplication)context.getApplicationContext();
        String email = app.getPrimaryEmail();
            if (email != null && AppUtils.isUUIDSame(context)) {
                if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                    if (networkinfo != null) {
                        if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI){
                            if (networkinfo.isConnected()){
                                StartService.startDialerService(context);
                                callFridaySync(context);
                            }
                        }
                    }
                    // Sent on every connectivity change that passes the email and UUID checks,
                    // whether or not Wi-Fi is up, so receivers hear about disconnects too.
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.sytedor.friday.activty.CHANGE");
                    context.sendBroadcast(mIntent);
                }else if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
                
                    // Charging triggers only the sync request, not the service start.
                    callFridaySync(context);
                }
            }
    }
    
    public void callFridaySync(Context context) {

        PreferenceLocal smgr = PreferenceLocal.getInstance(context);
        long now = System.currentTimeMillis();
        // Syncs only when more than one hour has passed since the FridaySyncTs timestamp. A
        // missing value defaults to -1, so now minus -1 is large and the sync runs. Example: a
        // timestamp 30 minutes old gives a gap under one hour, so nothing is requested. This
        // method reads the timestamp but never writes it.
        if ((now - smgr.getLong("FridaySyncTs", -1L)) > BaseConstants.TimeConstants.ONE_HOUR_IN_MILLI) {
            StartSync.requestSync(context);
        }
        
    }

}
