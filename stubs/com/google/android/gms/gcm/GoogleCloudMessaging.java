// Stand-in for Google Play services' GoogleCloudMessaging, which cannot be had here: it needs the
// device's push service, which does not exist here, so registering always fails with IOException.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging sInstance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		throw new IOException("GCM is not available");
	}
}
