// Stand-in for the Wearable API's MessageEvent, which cannot be had here: the Wearable data layer
// ships only inside Play services.
package com.google.android.gms.wearable;

public class MessageEvent {
	private final String mPath;
	private final byte[] mData;

	MessageEvent(String path, byte[] data) {
		mPath = path;
		mData = data;
	}

	public String getPath() {
		return mPath;
	}

	public byte[] getData() {
		return mData;
	}

	@Override
	public String toString() {
		return "MessageEvent{" + mPath + ", " + (mData == null ? 0 : mData.length) + " bytes}";
	}
}
