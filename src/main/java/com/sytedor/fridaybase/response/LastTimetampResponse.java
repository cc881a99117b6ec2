package com.sytedor.fridaybase.response;

import android.content.Context;

import java.util.HashMap;

/**
 * The newest timestamp the server holds per kind of synced data (Call, Sms, Image, Song, Note,
 * Calendar, ActivityLog, SystemEvent); 0 for a kind never pushed.
 */
public class LastTimetampResponse extends Response {
	public HashMap<String, Long> mLastSyncValues;

	@Override
	public String getMessage(Context context) {
		return ServerMessage.of(context, this);
	}
}
