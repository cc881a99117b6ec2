// Stand-in for the Wearable API's DataEvent, which cannot be had here: the Wearable data layer
// ships only inside Play services. Items are only ever put here, so every event is TYPE_CHANGED.
package com.google.android.gms.wearable;

public class DataEvent {
	public static final int TYPE_CHANGED = 1;

	private final int mType;
	private final DataItem mDataItem;

	DataEvent(int type, DataItem dataItem) {
		mType = type;
		mDataItem = dataItem;
	}

	public int getType() {
		return mType;
	}

	public DataItem getDataItem() {
		return mDataItem;
	}

	@Override
	public String toString() {
		return "DataEvent{type=" + mType + ", " + mDataItem + "}";
	}
}
