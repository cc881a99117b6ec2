// Stand-in for Google Play services' LocationClient, which cannot be had here: Play services is a
// device service not served for SDK 35 builds. Connecting calls onConnected on the main looper;
// the last location is the framework LocationManager's last known fix (network, then gps).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mConnected;
	private boolean mConnecting;

	private final Runnable mConnectTask = new Runnable() {
		@Override
		public void run() {
			synchronized (LocationClient.this) {
				if (!mConnecting)
					return;
				mConnecting = false;
				mConnected = true;
			}
			if (mCallbacks != null)
				mCallbacks.onConnected(null);
		}
	};

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		mContext = context;
		mCallbacks = connectionCallbacks;
	}

	@Override
	public synchronized void connect() {
		if (mConnected || mConnecting)
			return;
		mConnecting = true;
		mMainHandler.post(mConnectTask);
	}

	/** A disconnect asked for by the caller is not reported through onDisconnected. */
	@Override
	public synchronized void disconnect() {
		mConnecting = false;
		mConnected = false;
		mMainHandler.removeCallbacks(mConnectTask);
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	public Location getLastLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		Location location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		return location != null ? location : lastKnown(manager, LocationManager.GPS_PROVIDER);
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
