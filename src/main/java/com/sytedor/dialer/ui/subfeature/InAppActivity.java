/*
 * Base activity that loads theme and subscription ownership through in-app billing and hands a
 * theme list to a subclass. onCreate gathers the product ids (theme products plus the
 * subscription), then initBillingData shows a loading dialog and starts helper setup. On success
 * the inventory is queried, and the inventory listener builds ThemeData entries and calls
 * loadDataAndView, which appends the free themes and calls onPurchaseDataGenerated. Purchases
 * started by buy or buySubcription come back through onActivityResult to the purchase listener,
 * which queries the inventory again so the list is rebuilt.
 */
package com.sytedor.dialer.ui.subfeature;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.utils.ThemeData;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.billing.IabHelper;
import com.sytedor.fridaybase.billing.IabResult;
import com.sytedor.fridaybase.billing.Inventory;
import com.sytedor.fridaybase.billing.Purchase;
import com.sytedor.fridaybase.billing.SkuDetails;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.ui.BaseActivityIcsAbove;
import com.sytedor.fridaybase.utils.AppUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public abstract class InAppActivity extends BaseActivityIcsAbove{

	/**
	 * Every path replaces this with a fresh list before calling loadDataAndView, so the free
	 * themes appended there never pile up across queries; getThemeData searches it.
	 */
	private ArrayList<ThemeData> mThemes;
	private SkuDetails mDilerProSub;
	private ArrayList<String> mAllProducts;
	/**
	 * Created in initBillingData and set to null in onDestroy; the listeners check for null to
	 * detect that the activity was torn down while a request was pending.
	 */
	private IabHelper mHelper;
	// Debug tag, for logging
	static final String TAG = "Dialer Billing";
	// SKU of the pro subscription
	public static String SUB_PRO = "sub_pro";
	/**
	 * Set once in onCreate; lets theme id 12 count as purchased in the non-subscribed inventory
	 * path when that package is installed.
	 */
	boolean mIsKnockInstalled;
	// Initial capacity of the theme list
	private final int MAXSIZE = 15;

	public InAppActivity() {
		mThemes = new ArrayList<ThemeData>(MAXSIZE);
		mDilerProSub = null;
		mAllProducts = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsKnockInstalled = AppUtils.isPackageInstalled(mContext,
				"com.sytedor.knock");

		// Builds mAllProducts as theme products first, then the subscription; this one list is
		// both what the inventory query asks for and what purchases are checked against.
		Themes.appendOTPS(mAllProducts);
		appendSUB(mAllProducts);
		
		// Must run after mAllProducts is filled, because the setup callback queries the inventory
		// for exactly that list.
		initBillingData();
		
	}
	
	
	private void appendSUB(ArrayList<String> mAllProducts) {
		mAllProducts.add(SUB_PRO);
	}

	protected void requestPurchaseData(){
		  
	  }
	
	@Override
	protected void onDestroy() {

		/* dispose of the billing helper */
		try {
			// Disposal errors are ignored; setting mHelper to null afterwards sends any late
			// billing callback down its early-exit path.
			if (mHelper != null)
				mHelper.dispose();
		} catch (Exception fc) {
		}
		mHelper = null;
		super.onDestroy();
	}
	
	/**
	 * Appending the eight free themes here gives paid entries followed by free ones.
	 * recentlyPurchasedThemeId is -1 when no theme should be focused.
	 */
	private void loadDataAndView(boolean isSubcribed, SkuDetails skuDetails,
			int recentlyPurchasedThemeId) {
		appendFreeThemes(mThemes);
		onPurchaseDataGenerated(isSubcribed, skuDetails, mThemes,
				recentlyPurchasedThemeId);
	}
	
	private void initBillingData() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);
		// Setup failure, a disposed helper and each inventory result dismiss this dialog.
		showDialog(
				getString(R.string.sfc_loading));
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				if (result.isSuccess()) {
					// The activity may have been destroyed before setup finished; then only the
					// free themes are shown.
					if (mHelper == null) {
						mThemes = new ArrayList<ThemeData>(MAXSIZE);
						loadDataAndView(false, null, -1);
						dismissDialog();
					} else {
						try {
							// The last argument, -1, means no theme is focused in the resulting
							// list.
							mHelper.queryInventoryAsync(true, mAllProducts,
									mGotInventoryListener, -1);
						}
						catch(Exception fc){
							
						}

					}
				}else if(!result.isSuccess()) {
					// Without billing the user still gets the free themes, reported as not
					// subscribed and with no subscription details.
					mThemes = new ArrayList<ThemeData>(MAXSIZE);
					
					loadDataAndView(false, null, -1);
					// Oh noes, there was a problem.
					dismissDialog();
					
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}

			}
		});
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory,final int themeId) {
			// Disposed of in the meantime: show only the free themes.
			if (mHelper == null) {
				mThemes = new ArrayList<ThemeData>(MAXSIZE);
				loadDataAndView(false, null, -1);
				dismissDialog();
				return;
			}
			if (result.isFailure()) {
				Log.d(TAG, "**** In app Error: " + result);
				mThemes = new ArrayList<ThemeData>(MAXSIZE);
				loadDataAndView(false, null, -1);
				dismissDialog();
				return;
			}
			// Subscribed path: every theme product counts as owned whatever its own purchase
			// state, and the flag read by isProUser is stored.
			if (inventory.hasDetails(SUB_PRO)
					&& inventory.hasPurchase(SUB_PRO)) {

				PreferenceLocal.getInstance(mContext).addPreference(
						SUB_PRO, true);
				mThemes = new ArrayList<ThemeData>(MAXSIZE);
				for (int i = 0; i < mAllProducts.size(); i++) {
					// The subscription itself is skipped, and products whose theme id is -1 are
					// dropped.
					if (!mAllProducts.get(i).equals(SUB_PRO)) {
						int id = Themes.getThemeId(mAllProducts.get(i));
						if (id != -1) {
							ThemeData themeData = new ThemeData(id);
							themeData.isPurchasable = true;
							themeData.isPurchased = true;
							themeData.mSkuDetails = inventory
									.getSkuDetails(mAllProducts
											.get(i));
							mThemes.add(themeData);
						}
					}
				}
				// The focus id is -1 here, so a theme bought just before this query is not focused
				// for subscribers.
				dismissDialog();
				loadDataAndView(true, inventory
						.getSkuDetails(SUB_PRO), -1);
				return;
			}
			mThemes = new ArrayList<ThemeData>(MAXSIZE);
			// Example: a product with details but no purchase becomes purchasable and not
			// purchased; a product without details keeps ThemeData's defaults and gets no
			// SkuDetails.
			for (int i = 0; i < mAllProducts.size(); i++) {
				int id = Themes.getThemeId(mAllProducts.get(i));
				if (id != -1) {
					ThemeData themeData = new ThemeData(id);
					if (inventory
							.hasDetails(mAllProducts.get(i))
							&& inventory.hasPurchase(mAllProducts.get(i))) {
						themeData.isPurchasable = true;
						themeData.isPurchased = true;
						themeData.mSkuDetails = inventory
								.getSkuDetails(mAllProducts
										.get(i));
					} else if (inventory
							.hasDetails(mAllProducts.get(i))
							&& !inventory.hasPurchase(mAllProducts
									.get(i))) {
						themeData.isPurchasable = true;
						// Theme 12 counts as owned without a purchase when the package checked in
						// onCreate is installed.
						if (id == 12
								&& mIsKnockInstalled) {
							themeData.isPurchased = true;
						} else {
							themeData.isPurchased = false;
						}
						themeData.mSkuDetails = inventory
								.getSkuDetails(mAllProducts
										.get(i));
					}
					mThemes.add(themeData);
				}
			}
			dismissDialog();
			// Subscription details are passed only when the inventory has them; themeId carries
			// the focus id from a theme purchase.
			loadDataAndView(false, inventory
					.hasDetails(SUB_PRO) ? inventory
					.getSkuDetails(SUB_PRO) : null, themeId);

		}
	};
	
	// Listener that's called when a purchase flow finishes
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// Results arriving after onDestroy are dropped.
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.d(TAG, "**** In app purchase Error: " + result);
				return;
			}
			// The payload must equal the token sent when the flow was launched, which is derived
			// from the primary account email.
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG,
						"**** In app Error: Error purchasing. Authenticity verification failed.");
				return;
			}
			// Purchases of products outside mAllProducts are ignored; for known ones the inventory
			// is queried again so the theme list shows the new ownership.
			if (mAllProducts.contains(purchase.getSku())) {

				dismissDialog();
				showDialog(getString(R.string.sfc_loading));
				// A subscription gets focus id -1, while a bought theme's id becomes the focus id
				// passed to onPurchaseDataGenerated.
				if (purchase.getSku().equals(SUB_PRO)) {
					mHelper.queryInventoryAsync(true, mAllProducts,
							mGotInventoryListener, -1);
				} else {
					int id = Themes.getThemeId(purchase.getSku());
					mHelper.queryInventoryAsync(true, mAllProducts,
							mGotInventoryListener, id);
				}
			}
		}
	};
	
	/**
	 * Compares against the same token that buy and buySubcription pass as the developer payload.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return payload
				.equals(AppUtils.getTokenForInapp(
						mContext,
						((BaseApplication) mContext.getApplicationContext())
								.getPrimaryEmail()));

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the first chance at the result, so purchase flows launched with
		// RC_REQUEST reach mPurchaseFinishedListener.
		if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Request code for both purchase flows launched below.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase flow
	
	
	protected void appendFreeThemes(ArrayList<ThemeData> thms) {
		// Free themes are added with only their id; no purchase fields are set here.
		thms.add(new ThemeData(Themes.DIALAPP_DK_ORANGE));
		thms.add(new ThemeData(Themes.DIALAPP_LT_ORANGE));
		thms.add(new ThemeData(Themes.DIALAPP_DK_BLUE));
		thms.add(new ThemeData(Themes.DIALAPP_LT_BLUE));
		thms.add(new ThemeData(Themes.DIALAPP_DK_GREEN));
		thms.add(new ThemeData(Themes.DIALAPP_LT_GREEN));
		thms.add(new ThemeData(Themes.DIALAPP_DK_RED));
		thms.add(new ThemeData(Themes.DIALAPP_LT_RED));
	}

	public void applyTheme(int id) {
		try {
			// Analytics failures are printed and ignored, so the theme change below still happens.
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker
					.getTracker()
					.trackEvent(DialerConstants.AnalyticsConstants.CAT_THEME,
							Themes.getName(id),
							DialerConstants.AnalyticsConstants.LAB_APPLY,
							BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
		} catch (Exception fe) {
			fe.printStackTrace();
		}
		DialerApplication mApplication = (DialerApplication) this
				.getApplication();
		mApplication.changeTheme(id);
		Intent in = getPackageManager().getLaunchIntentForPackage(
				"com.sytedor.dialer");
		startActivity(in);
		Toast.makeText(
				mContext,
				getString(R.string.toast_theme_applied),
				Toast.LENGTH_SHORT).show();
		
	}
	
	public void buySubcription() {
		try {
			// Launched with the subscription item type and the same account-derived payload that
			// verifyDeveloperPayload checks; a failed launch shows a toast, and the analytics
			// event below is still sent.
			mHelper.launchPurchaseFlow(InAppActivity.this, SUB_PRO,
					"subs", RC_REQUEST,
					mPurchaseFinishedListener, AppUtils.getTokenForInapp(
							mContext,
							((BaseApplication) mContext
									.getApplicationContext())
									.getPrimaryEmail()));
		} catch (Exception fc) {
			Toast.makeText(mContext,
					getString(R.string.toast_unexpected_error),
					Toast.LENGTH_LONG).show();
		}
		try {
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker
					.getTracker()
					.trackEvent(DialerConstants.AnalyticsConstants.CAT_THEME,
							SUB_PRO,
							DialerConstants.AnalyticsConstants.LAB_BUY,
							BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
		} catch (Exception fe) {
			fe.printStackTrace();
		}
	}
	
	public void buy(ThemeData data) {

		// Only products that came back from the inventory with details and are in the product list
		// can be bought; otherwise the call does nothing.
		if (data != null && data.isPurchasable && data.mSkuDetails != null
				&& mAllProducts.contains(data.mSkuDetails.getSku())) {
			mHelper.launchPurchaseFlow(InAppActivity.this, 
					data.mSkuDetails.getSku(), RC_REQUEST, mPurchaseFinishedListener,
					AppUtils.getTokenForInapp(mContext,
							((BaseApplication) mContext
									.getApplicationContext())
									.getPrimaryEmail()));
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker().trackEvent(
						DialerConstants.AnalyticsConstants.CAT_THEME,
						data.getDisplayName(),
						DialerConstants.AnalyticsConstants.LAB_BUY,
						BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception fe) {
				fe.printStackTrace();
			}

		}

	}
	public ThemeData getThemeData(int id){
		// Linear search that returns the first theme with the id, or null when none matches,
		// including before the first list is built.
		ThemeData thData = null;
		for(ThemeData d:mThemes){
			if(d.id == id){
				thData = d;
				break;
			}
		}
		return thData;
	}
	/**
	 * Called from loadDataAndView after each setup or inventory result; thms lists paid entries,
	 * then free themes, and focusedThemeId is -1 for none.
	 */
	abstract public void onPurchaseDataGenerated(boolean isSubcribed,SkuDetails subDetails, ArrayList<ThemeData> thms,int focusedThemeId);
	
	public boolean isProUser(){
		// Defaults to false until the subscribed inventory path stores true.
		return(PreferenceLocal.getInstance(mContext).getBoolean(SUB_PRO, false));
	}
	
}
