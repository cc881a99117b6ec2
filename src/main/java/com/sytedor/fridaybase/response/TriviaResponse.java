package com.sytedor.fridaybase.response;

import android.content.Context;

/**
 * Answer to fetching the dialer's suggestions (whom the user calls when and where); the rows go
 * straight into the dialer log table.
 */
public class TriviaResponse extends Response {

	@Override
	public String getMessage(Context context) {
		return ServerMessage.of(context, this);
	}
}
