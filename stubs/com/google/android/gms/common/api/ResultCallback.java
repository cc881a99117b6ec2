// Stand-in for Google Play services' ResultCallback, which cannot be had here: Play services is a
// device service not served for SDK 35 builds.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
