// Stand-in for the Wearable API's Node, which cannot be had here: the Wearable data layer ships
// only inside Play services. Here the phone side and the watch side share one process and one node.
package com.google.android.gms.wearable;

public class Node {
	private final String mId;
	private final String mDisplayName;

	Node(String id, String displayName) {
		mId = id;
		mDisplayName = displayName;
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public String toString() {
		return "Node{" + mDisplayName + ", id=" + mId + "}";
	}
}
