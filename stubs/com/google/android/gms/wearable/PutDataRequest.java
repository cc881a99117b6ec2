// Stand-in for the Wearable API's PutDataRequest, which cannot be had here: the Wearable data
// layer ships only inside Play services. Holds the path and a copy of the map to store.
package com.google.android.gms.wearable;

public class PutDataRequest {
	final String mPath;
	final DataMap mDataMap;

	PutDataRequest(String path, DataMap dataMap) {
		mPath = path;
		mDataMap = new DataMap(dataMap);
	}
}
