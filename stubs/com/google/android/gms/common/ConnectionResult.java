// Stand-in for Google Play services' ConnectionResult, which cannot be had here: Play services is a
// device service not served for SDK 35 builds. Carries only a status code.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean isSuccess() {
		return mErrorCode == SUCCESS;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + mErrorCode + "}";
	}
}
