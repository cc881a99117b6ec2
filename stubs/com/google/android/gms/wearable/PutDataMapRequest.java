// Stand-in for the Wearable API's PutDataMapRequest, which cannot be had here: the Wearable data
// layer ships only inside Play services.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
	private final String mPath;
	private final DataMap mDataMap = new DataMap();

	private PutDataMapRequest(String path) {
		mPath = path;
	}

	public static PutDataMapRequest create(String path) {
		if (path == null || !path.startsWith("/"))
			throw new IllegalArgumentException("A data item path must start with '/': " + path);
		return new PutDataMapRequest(path);
	}

	public DataMap getDataMap() {
		return mDataMap;
	}

	public PutDataRequest asPutDataRequest() {
		return new PutDataRequest(mPath, mDataMap);
	}
}
