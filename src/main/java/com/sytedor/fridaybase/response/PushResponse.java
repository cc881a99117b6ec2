package com.sytedor.fridaybase.response;

import android.content.Context;

/**
 * A push of local data to the server. mDataInBytes is the gzip-compressed JSON to send;
 * mLatestTimeStamp is the newest row timestamp in it, kept by the caller once the push succeeded.
 */
public class PushResponse extends Response {
	public byte[] mDataInBytes;
	public long mLatestTimeStamp = -1;

	@Override
	public String getMessage(Context context) {
		return ServerMessage.of(context, this);
	}
}
