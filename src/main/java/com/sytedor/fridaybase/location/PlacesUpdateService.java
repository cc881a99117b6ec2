package com.sytedor.fridaybase.location;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;

/**
 * Keeps the device's last known location in the app's location table (provider category 106,
 * columns timestamp, latitude, longitude). The suggestions (CursorBuilder.getFridayCursor), the
 * place search and the in-call location share read the newest row through LocationSnap.
 * The location comes in the extra {@link #EXTRA_LOCATION}, the key the location client uses for
 * its updates.
 */
public class PlacesUpdateService extends IntentService {

    public static final String EXTRA_LOCATION = "com.google.android.location.LOCATION";

    public PlacesUpdateService() {
        super("PlacesUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        if (location == null) {
            return;
        }
        storeLocation(this, location);
    }

    /**
     * The row is keyed by the time of the fix (the table replaces a row with the same timestamp),
     * so sending the same fix twice keeps one row. A fix without a time is stored at the current
     * time.
     */
    static void storeLocation(Context context, Location location) {
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("timestamp", time);
        cv.put("latitude", location.getLatitude());
        cv.put("longitude", location.getLongitude());
        try {
            context.getContentResolver().insert(
                    ((IProviderHelper) context.getApplicationContext()).getContentUri(BaseProvider.LOCATION), cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
