package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;

import org.json.JSONArray;

/**
 * A backup held by the server: call log entries {timestamp, name, phone, duration, type} or
 * contacts {name, phone[], email[]}.
 */
public class RestoreResponse extends Response {
	public JSONArray mResult;

	/** A backup that holds nothing has its own text. */
	@Override
	public String getMessage(Context context) {
		if (context != null && mSuccess && (mResult == null || mResult.length() == 0))
			return context.getString(R.string.restore_nothing);
		return ServerMessage.of(context, this);
	}
}
