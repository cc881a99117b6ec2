package com.sytedor.fridaybase.response;

import android.content.Context;

/**
 * The user's record on the server: sign-up, making this device the active one, deleting the user.
 * mUserName and mToken (Response) hold the name and the server's session token.
 */
public class SignupResponse extends Response {

	/** The id of the account's active device as the server keeps it. */
	public String mUUID;

	@Override
	public String getMessage(Context context) {
		return ServerMessage.of(context, this);
	}
}
