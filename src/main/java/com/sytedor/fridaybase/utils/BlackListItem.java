package com.sytedor.fridaybase.utils;

import android.database.Cursor;

/**
 * One row of the block list table (120). Type 8 rows are blocked phone numbers.
 */
public class BlackListItem {
	public String mId;
	public long mTimeStamp;
	public int mType;
	public String mNumber;
	public String mName;
	public String mFridayId;

	public void extractFromCursor(Cursor cursor) {
		mId = cursor.getString(cursor.getColumnIndex("id"));
		mTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		mType = cursor.getInt(cursor.getColumnIndex("type"));
		mNumber = cursor.getString(cursor.getColumnIndex("phone"));
		mName = cursor.getString(cursor.getColumnIndex("contact_name"));
		mFridayId = cursor.getString(cursor.getColumnIndex("friday_id"));
	}
}
