// Stand-in for the Wearable API's Asset, which cannot be had here: the Wearable data layer ships
// only inside Play services. An asset keeps its bytes; DataApi.getFdForAsset reads them back.
package com.google.android.gms.wearable;

public class Asset {
	final byte[] mData;

	private Asset(byte[] data) {
		mData = data;
	}

	public static Asset createFromBytes(byte[] assetData) {
		if (assetData == null)
			throw new IllegalArgumentException("Asset data cannot be null");
		return new Asset(assetData.clone());
	}
}
