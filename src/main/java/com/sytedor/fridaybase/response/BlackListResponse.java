package com.sytedor.fridaybase.response;

import android.content.Context;

/**
 * Answer to fetching the block list; the entries go straight into the block list table.
 */
public class BlackListResponse extends Response {

	@Override
	public String getMessage(Context context) {
		return ServerMessage.of(context, this);
	}
}
