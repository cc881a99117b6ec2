package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;

/**
 * The text shown for a server answer: "" for success, the server's own user message when it sent
 * one, else a local text chosen by the response code (the local failures 1000-1003 included).
 */
final class ServerMessage {

	private ServerMessage() {
	}

	static String of(Context context, Response response) {
		if (context == null || response.mSuccess)
			return "";
		if (response.mStatus != null && response.mStatus.has(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE))
			return response.mStatus.optString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
		switch (response.mResponseCode) {
		case Response.OKAY:
		case Response.CREATED:
		case Response.ACCEPTED:
			return "";
		case Response.DELETED:
		case Response.GONE:
			return context.getString(R.string.account_deleted);
		case Response.BAD_REQUEST:
			return context.getString(R.string.bad_request);
		case Response.FORBIDDEN:
		case Response.UNAUTHORIZED:
			return context.getString(R.string.forbidden);
		case Response.UPGRADE_REQUIRED:
			return context.getString(R.string.friday_server_install_version);
		case Response.NOT_FOUND:
		case Response.NOT_IMPLEMENTED:
			return context.getString(R.string.not_implemented);
		case Response.DUPLICATE_ENTRY:
			return context.getString(R.string.duplicate_entry);
		case Response.THROTTLED:
			return context.getString(R.string.throttled);
		case Response.REQUEST_TIMEOUT:
		case Response.IO_EXE:
			return context.getString(R.string.io_error);
		case Response.CLIENT_PROTOCOL_EXE:
			return context.getString(R.string.client_protocol_error);
		case Response.NO_ALOGRITHM_EXE:
			return context.getString(R.string.no_algorithm_error);
		case Response.JSON_EXE:
			return context.getString(R.string.json_error);
		default:
			return context.getString(R.string.default_error);
		}
	}
}
