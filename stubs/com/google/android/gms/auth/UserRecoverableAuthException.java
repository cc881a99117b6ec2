// Stand-in for Google Play services' UserRecoverableAuthException, which cannot be had here: Play
// services is a device service not served for SDK 35 builds.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;

	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
