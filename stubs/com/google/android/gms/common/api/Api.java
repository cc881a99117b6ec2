// Stand-in for Google Play services' Api token, which cannot be had here: Play services is a device
// service not served for SDK 35 builds. Only names the API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
