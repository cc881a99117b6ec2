// Stand-in for Google Play services' GoogleApiClient, which cannot be had here: Play services is a
// device service not served for SDK 35 builds. The only API used with it is the in-process
// Wearable data layer, so connecting always succeeds: connect() calls onConnected on the main
// looper, blockingConnect() returns a success result at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mConnected;
	private boolean mConnecting;

	private final Runnable mConnectTask = new Runnable() {
		@Override
		public void run() {
			synchronized (GoogleApiClient.this) {
				if (!mConnecting)
					return;
				mConnecting = false;
				mConnected = true;
			}
			for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks))
				callbacks.onConnected(null);
		}
	};

	GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
	}

	public Context getContext() {
		return mContext;
	}

	public synchronized void connect() {
		if (mConnected || mConnecting)
			return;
		mConnecting = true;
		mMainHandler.post(mConnectTask);
	}

	public synchronized ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
		mConnecting = false;
		mMainHandler.removeCallbacks(mConnectTask);
		mConnected = true;
		return new ConnectionResult(ConnectionResult.SUCCESS);
	}

	public synchronized void disconnect() {
		mConnecting = false;
		mConnected = false;
		mMainHandler.removeCallbacks(mConnectTask);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		/** Every API is served in process, so the choice needs no keeping. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		/** Connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
