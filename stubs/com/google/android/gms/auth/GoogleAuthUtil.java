// Stand-in for Google Play services' GoogleAuthUtil, which cannot be had here: Play services is a
// device service and its sign-in service cannot be rebuilt. A token is handed out only for a
// Google account that AccountManager holds; it is "stand-in-token:" plus the account name.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private static final String ACCOUNT_TYPE = "com.google";
	private static final String TOKEN_PREFIX = "stand-in-token:";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName != null) {
			for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
				if (accountName.equals(account.name))
					return TOKEN_PREFIX + account.name;
			}
		}
		throw new GoogleAuthException("sign-in is not available here: no Google account " + accountName);
	}

	public static void invalidateToken(Context context, String token) {
		if (token != null)
			AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
	}
}
