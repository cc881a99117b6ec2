// Stand-in for Google Play services' PendingResult, which cannot be had here: Play services is a
// device service not served for SDK 35 builds. The in-process stand-ins finish their work before
// they hand one out, so await() returns at once and a callback is called at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		return mResult;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		if (callback != null)
			callback.onResult(mResult);
	}
}
