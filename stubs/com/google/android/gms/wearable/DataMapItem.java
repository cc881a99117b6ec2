// Stand-in for the Wearable API's DataMapItem, which cannot be had here: the Wearable data layer
// ships only inside Play services.
package com.google.android.gms.wearable;

public class DataMapItem {
	private final DataMap mDataMap;

	private DataMapItem(DataMap dataMap) {
		mDataMap = dataMap;
	}

	public static DataMapItem fromDataItem(DataItem dataItem) {
		return new DataMapItem(new DataMap(dataItem.mDataMap));
	}

	public DataMap getDataMap() {
		return mDataMap;
	}
}
