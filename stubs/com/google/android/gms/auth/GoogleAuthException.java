// Stand-in for Google Play services' GoogleAuthException, which cannot be had here: Play services
// is a device service not served for SDK 35 builds.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String message) {
		super(message);
	}
}
