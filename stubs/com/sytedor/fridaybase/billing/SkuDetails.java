// Stand-in for Google Play in-app billing, which cannot be had here: the store listing of a product.
package com.sytedor.fridaybase.billing;

/**
 * A product's listing as the store would give it: its sku and its price, already formatted for
 * display.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mSku + " " + mPrice;
	}
}
