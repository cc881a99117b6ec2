// Stand-in for Google Play in-app billing, which cannot be had here.
// It answers UNPAID: setup succeeds, an inventory query lists the requested products' details
// (sku and a price) but holds no purchase, and every purchase flow ends with a failure result
// ("billing is not available here"). Only a test's own call to setPurchasedForTest can make the
// inventory hold a purchase.
package com.sytedor.fridaybase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Billing helper in the shape of the Play billing v3 sample helper, with this app's change: the
 * asynchronous inventory query carries a theme id that comes back to the listener unchanged.
 * Listeners are called on the main thread, as the real helper does.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/** The price every listed product shows. */
	public static final String STAND_IN_PRICE = "$0.99";

	static final String NOT_AVAILABLE = "billing is not available here";

	/** Skus a test has marked as owned; empty unless a test says otherwise. */
	private static final Set<String> sPurchasedForTest = new LinkedHashSet<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	private String mDebugTag = "IabHelper";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv, int themeId);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The public key would verify the store's signatures; the stand-in gets nothing signed.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Setup always succeeds; the listener is called on the main thread after this returns.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup (stand-in).");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed)
					return;
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Setup successful."));
				}
			}
		});
	}

	/**
	 * After this no listener is called any more.
	 */
	public void dispose() {
		logDebug("Disposing.");
		mDisposed = true;
	}

	/**
	 * Blocking query. With querySkuDetails, the details of moreSkus and of the owned skus are
	 * listed; the owned skus are those a test has set, and none otherwise.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inv = new Inventory();
		List<String> owned;
		synchronized (sPurchasedForTest) {
			owned = new ArrayList<String>(sPurchasedForTest);
		}
		for (String sku : owned) {
			inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku, ""));
		}
		if (querySkuDetails) {
			for (String sku : owned) {
				inv.addSkuDetails(new SkuDetails(sku, STAND_IN_PRICE));
			}
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (sku != null && !inv.hasDetails(sku)) {
						inv.addSkuDetails(new SkuDetails(sku, STAND_IN_PRICE));
					}
				}
			}
		}
		logDebug("Inventory query: " + (moreSkus == null ? 0 : moreSkus.size())
				+ " extra skus, " + owned.size() + " owned.");
		return inv;
	}

	/**
	 * Queries as queryInventory does and hands the result, with themeId unchanged, to the listener
	 * on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener, final int themeId) {
		final List<String> skus = moreSkus == null ? null : new ArrayList<String>(moreSkus);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed || listener == null)
					return;
				Inventory inv = queryInventory(querySkuDetails, skus);
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Inventory refresh successful."), inv, themeId);
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener, -1);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	/**
	 * No store can be reached, so nothing is bought: the user is told so, and the listener gets a
	 * failure result and no purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Purchase of " + sku + " (" + itemType + ") refused: " + NOT_AVAILABLE);
		if (act != null) {
			Toast.makeText(act, "In-app " + NOT_AVAILABLE + ".", Toast.LENGTH_LONG).show();
		}
		if (listener != null) {
			listener.onIabPurchaseFinished(new IabResult(
					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, NOT_AVAILABLE), null);
		}
	}

	/**
	 * No purchase activity is ever started, so no activity result is the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * FOR TESTS ONLY: makes later inventory queries report sku as owned.
	 */
	public static void setPurchasedForTest(String sku) {
		synchronized (sPurchasedForTest) {
			sPurchasedForTest.add(sku);
		}
	}

	/**
	 * FOR TESTS ONLY: forgets every purchase set by setPurchasedForTest.
	 */
	public static void clearPurchasesForTest() {
		synchronized (sPurchasedForTest) {
			sPurchasedForTest.clear();
		}
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(mDebugTag, msg);
	}
}
