// Stand-in for the Wearable API's DataItem, which cannot be had here: the Wearable data layer
// ships only inside Play services. A stored item: its wear://<node><path> URI and its map.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
	private final Uri mUri;
	final DataMap mDataMap;

	DataItem(Uri uri, DataMap dataMap) {
		mUri = uri;
		mDataMap = dataMap;
	}

	public Uri getUri() {
		return mUri;
	}

	@Override
	public String toString() {
		return "DataItem{" + mUri + ", " + mDataMap + "}";
	}
}
