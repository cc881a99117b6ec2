/*
 * Holds one saved entry: ids, name, number, note, timestamps and an auto-delete flag. It can be
 * filled from a database cursor and passed between components as a Parcelable. Numeric fields
 * start at -1 and strings at null to mean unset. deleted_tsp also records deletion state: a
 * non-negative value is the time in milliseconds the item was marked deleted, and -3 means
 * deleted.
 */
package com.sytedor.fridaybase.utils;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.sytedor.fridaybase.constants.GuestBaseConstants;

public class TinyItem implements Parcelable {

	public int _ID = -1;
	public int tag = -1;
	public long contact_id = -1;
	public long savedTsp = -1;
	public long interval = -1;
	public long deleted_tsp = -1;
	public String name = null;
	public String number = null;
	public String note = null;
	public boolean isAutoDelete;
	
	public TinyItem(){}
	
	public TinyItem(Parcel in){
		readFromParcel(in);
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * The arrays are written in a fixed order and at fixed sizes that readFromParcel must mirror
	 * exactly, so any added field has to be added to both.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBooleanArray(new boolean[]{isAutoDelete});
		dest.writeIntArray(new int[] {_ID,tag});
		dest.writeLongArray(new long[]{contact_id,savedTsp,interval,deleted_tsp});
		dest.writeStringArray(new String[] {name,number,note});
	}

	private void readFromParcel(Parcel in) {
		
		boolean[] booleanHolder = new boolean[1];
		in.readBooleanArray(booleanHolder);
		isAutoDelete = booleanHolder[0];
		
		int[] intHolder = new int[2];
		in.readIntArray(intHolder);
		_ID = intHolder[0];
		tag = intHolder[1];
		
		long[] longHolder=new long[4];
		in.readLongArray(longHolder);
		contact_id = longHolder[0];
		savedTsp = longHolder[1];
		interval = longHolder[2];
		deleted_tsp = longHolder[3];
		
		String[] stringHolder=new String[3];
		in.readStringArray(stringHolder);
		name = stringHolder[0];
		number = stringHolder[1];
		note = stringHolder[2];
		
	}

	public static final Parcelable.Creator<TinyItem> CREATOR = new Parcelable.Creator<TinyItem>() {
		public TinyItem createFromParcel(Parcel in) {
			return new TinyItem(in);
		}

		public TinyItem[] newArray(int size) {
			return new TinyItem[size];
		}
	};

	/**
	 * The unset value -1 and the deleted value -3 both count as not marked here, so isDeleted
	 * checks -3 separately.
	 */
	public boolean isMarkedDeleted(){
		return deleted_tsp>-1;
	}
	
	public boolean isDeleted(){
		return deleted_tsp==-3L;
	}
	
	/**
	 * For example, savedTsp 1000 with interval 500 expires at 1500, while an item marked deleted
	 * at 2000 expires at 2000 plus INTERVALTODELETE.
	 */
	public long getExpiryTime(){
		return isMarkedDeleted()?(deleted_tsp+GuestBaseConstants.INTERVALTODELETE):(savedTsp+interval);
	}
	
	/**
	 * True while fewer than UNDO_INTERVAL milliseconds have passed since deleted_tsp, so it is
	 * meaningful only for marked items.
	 */
	public boolean isInUndoPeriod(){
		return System.currentTimeMillis()-deleted_tsp < GuestBaseConstants.UNDO_INTERVAL;
	}
	
	/**
	 * The cursor must be positioned on a row that has every column read here.
	 */
	public void extractFromCursor(Cursor mCursor){
		_ID = mCursor.getInt(mCursor.getColumnIndex("_id"));
		name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		number = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		note = mCursor.getString(mCursor.getColumnIndex("xtra4"));
		// Normalising an empty note to null lets callers test for null alone.
		if(TextUtils.isEmpty(note)){
			note = null;
		}
		contact_id = mCursor.getLong(mCursor.getColumnIndex("contact_id"));
		savedTsp = mCursor.getLong(mCursor.getColumnIndex("created"));
		interval = mCursor.getLong(mCursor.getColumnIndex("interval"));
		deleted_tsp = mCursor.getLong(mCursor.getColumnIndex("deleted"));
		// Only the stored value 1 counts as auto-delete, and any other integer reads as false.
		isAutoDelete = mCursor.getInt(mCursor.getColumnIndex("is_autodelete"))==1;
	}
}
