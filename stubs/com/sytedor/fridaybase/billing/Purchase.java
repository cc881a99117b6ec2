// Stand-in for Google Play in-app billing, which cannot be had here: one owned product.
package com.sytedor.fridaybase.billing;

/**
 * An owned product. The stand-in holds one only when a test has called
 * IabHelper.setPurchasedForTest.
 */
public class Purchase {
	private final String mItemType;
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String itemType, String sku, String developerPayload) {
		mItemType = itemType;
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + mItemType + "):" + mSku;
	}
}
