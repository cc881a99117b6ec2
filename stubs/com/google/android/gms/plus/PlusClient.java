// Stand-in for Google Play services' PlusClient, which cannot be had here: Google+ sign-in is a
// device service that cannot be rebuilt, so connecting reports SIGN_IN_REQUIRED on the main looper.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {

	private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFailTask = new Runnable() {
		@Override
		public void run() {
			if (mFailedListener != null)
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
		}
	};

	PlusClient(Builder builder) {
		mFailedListener = builder.mFailedListener;
	}

	@Override
	public void connect() {
		mMainHandler.removeCallbacks(mFailTask);
		mMainHandler.post(mFailTask);
	}

	@Override
	public void disconnect() {
		mMainHandler.removeCallbacks(mFailTask);
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	public static class Builder {
		private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
			mFailedListener = connectionFailedListener;
		}

		/** No scopes are ever asked for here. */
		public Builder clearScopes() {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}
}
