// Stand-in for Google Play in-app billing, which cannot be had here: the outcome of a billing call.
package com.sytedor.fridaybase.billing;

/**
 * A billing response code with its message. Code 0 (IabHelper.BILLING_RESPONSE_RESULT_OK) is
 * success; any other code is a failure.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
