/*
 * Shows a full-screen preview of one theme and returns the user's choice to the caller. The caller
 * builds the launch intent with getLaunchIntent, which packs a serializable Theme snapshot of the
 * ThemeData. onCreate reads that snapshot back and then sizes the pager, fills it and labels the
 * single action button, in that order. The pager shows five image pages, each a
 * PreviewImageFragment that loads one URL. The button ends the activity with RESULT_OK and the
 * theme id, and outsideClick ends it with RESULT_CANCELED.
 */
package com.sytedor.dialer.ui.subfeature;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.customviews.CustomViewPager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;
import com.sytedor.dialer.utils.ThemeData;
import com.sytedor.dialer.utils.ThemeUtils;
import com.sytedor.fridaybase.ui.BaseActivityIcsAbove;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.Serializable;

public class ThemePreviewActivity extends BaseActivityIcsAbove implements
		View.OnClickListener {

	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_DATA_ID = "id";

	private CustomViewPager mViewPager;
	private Theme mThemeValues;

	private ThemePreviewAdapter mThemePreviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.slide_in_top,
				0);
		setContentView(R.layout.activity_theme_preview);
		// On first creation the snapshot comes from the launch intent; after recreation it comes
		// from the bundle written in onSaveInstanceState. Both paths must therefore use the
		// EXTRA_DATA key.
		final Bundle savedData = savedInstanceState == null ? getIntent()
				.getExtras() : savedInstanceState;
		mThemeValues = (Theme) savedData.getSerializable(EXTRA_DATA);

		initViews();
		initData();
		initListeners();
	}

	/**
	 * The Theme is built here, so isCurrent and the price reflect the moment of launch, not any
	 * later change while the preview is open.
	 */
	public static Intent getLaunchIntent(Context context,
			ThemeData values) {
		Intent resultIntent = new Intent(context, ThemePreviewActivity.class);
		resultIntent.putExtra(EXTRA_DATA, new Theme(context, values));
		return resultIntent;
	}

	private void initViews() {
		mViewPager = (CustomViewPager) findViewById(R.id.vpager_theme_preview);

		mViewPager.setDrawDots(true);
		mViewPager.setColor(getResources().getColor(
				R.color.kk_textcolor_seconadry));

		// The preview takes 80% of the screen width, and its height follows from IMAGE_RATIO. For
		// example, a 1000 px wide screen gives fullWidth 800 and 100 px of padding on each side.
		float width = mContext.getResources().getDisplayMetrics().widthPixels;
		float height = mContext.getResources().getDisplayMetrics().heightPixels;
		int fullWidth = (int) (width * 0.8);
		int fullHeight = (int) (fullWidth * ThemeUtils.IMAGE_RATIO);

		int horizontalPadding = (int) ((width - fullWidth) / 2);
		// The vertical padding is the height left after the notification bar, 20dp and the image,
		// split evenly above and below, which centres the image in that space.
		int verticalPadding = (int) ((height
				- ThemeUtils.getNotificationbarSize(mContext)
				- DialerUtils.convertDpToPixel(20, mContext) - fullHeight) / 2);
		findViewById(R.id.layout_theme_preview).setPadding(horizontalPadding,
				verticalPadding, horizontalPadding, verticalPadding);
	}

	private void initData() {
		mThemePreviewAdapter = new ThemePreviewAdapter(getFragmentManager(),
				mThemeValues.getId());
		mViewPager.setAdapter(mThemePreviewAdapter);

		// A current theme gets a disabled "applied" button. A free or already purchased theme that
		// is not current gets an enabled "apply" button. An unpurchased purchasable theme shows
		// its price. A theme that is neither free nor purchasable keeps the layout's default
		// button and name.
		if (mThemeValues.mIsFree) {
			if (mThemeValues.isCurrent()) {
				findViewById(R.id.btn_theme_preview).setEnabled(false);
				((Button) findViewById(R.id.btn_theme_preview))
						.setText(getString(R.string.sfc_applied));
			} else {
				findViewById(R.id.btn_theme_preview).setEnabled(true);
				((Button) findViewById(R.id.btn_theme_preview))
						.setText(getString(R.string.sfc_apply));
			}
			((TextView) findViewById(R.id.txt_name_theme_preview))
					.setText(mThemeValues.getDisplayName());
		} else if (mThemeValues.mIsPurchasable) {
			if (mThemeValues.mIsPurchased) {
				if (mThemeValues.isCurrent()) {
					findViewById(R.id.btn_theme_preview).setEnabled(false);
					((Button) findViewById(R.id.btn_theme_preview))
							.setText(getString(R.string.sfc_applied));
				} else {
					findViewById(R.id.btn_theme_preview).setEnabled(true);
					((Button) findViewById(R.id.btn_theme_preview))
							.setText(getString(R.string.sfc_apply));
				}
				((TextView) findViewById(R.id.txt_name_theme_preview))
						.setText(mThemeValues.getDisplayName());
			} else {
				findViewById(R.id.btn_theme_preview).setEnabled(true);
				((Button) findViewById(R.id.btn_theme_preview))
						.setText(mThemeValues.getPrice());
				((TextView) findViewById(R.id.txt_name_theme_preview))
						.setText(mThemeValues.getDisplayName());
			}
		}
	}

	private void initListeners() {
		findViewById(R.id.btn_theme_preview).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(EXTRA_DATA, mThemeValues);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0,
				R.anim.slide_out_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_theme_preview:
			Intent resultIntent = new Intent();
			// The result carries only the theme id, whatever state the button was showing.
			resultIntent.putExtra(EXTRA_DATA_ID, mThemeValues.getId());
			setResult(RESULT_OK, resultIntent);
			finish();
			break;

		}

	}

	public void outsideClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Page position 0 to 4 maps to preview image index 1 to 5 through position + 1. Each page is a
	 * new fragment whose URL travels in its arguments.
	 */
	public class ThemePreviewAdapter extends FragmentPagerAdapter {

		private int mThemeId;
		/**
		 * The "hdpi" value is replaced in the constructor by the density string of the current
		 * device.
		 */
		private String mDensityDpi = "hdpi";

		public ThemePreviewAdapter(FragmentManager fm, int themeId) {
			super(fm);
			mThemeId = themeId;
			mDensityDpi = ThemeUtils.getDPIString(mContext);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment resultFragment = new PreviewImageFragment();
			Bundle dataBundle = new Bundle();
			dataBundle.putString(PreviewImageFragment.EXTRA_URL,
					ThemeUtils.getThemeUrl(mDensityDpi, mThemeId, position + 1));
			resultFragment.setArguments(dataBundle);
			return resultFragment;
		}

		@Override
		public int getCount() {
			// The page count is fixed at five, matching the image indexes 1 to 5 that getItem
			// requests.
			return 5;
		}

	}

	/**
	 * Holds a snapshot of the ThemeData fields the preview needs. It is Serializable so it can go
	 * into intent extras and into saved instance state.
	 */
	public static class Theme implements Serializable {
		private static final long serialVersionUID = -517606762740103200L;
		private int mId;
		private boolean mIsCurrent = false;
		private boolean mIsFree;
		private boolean mIsPurchasable;
		private boolean mIsPurchased;
		private String mPrice;
		private String mDisplayName;

		public boolean isCurrent() {
			return mIsCurrent;
		}

		public Theme(Context context, ThemeData valueObj) {
			mId = valueObj.id;
			mIsFree = valueObj.isFree();
			mIsPurchasable = valueObj.isPurchasable;
			mIsPurchased = valueObj.isPurchased;
			// When there are no SKU details the price text is "Free". Only the unpurchased
			// purchasable branch of initData shows this text.
			mPrice = valueObj.mSkuDetails == null ? "Free"
					: valueObj.mSkuDetails.getPrice();
			mDisplayName = valueObj.getDisplayName();
			mIsCurrent = valueObj.isCurrent(context);
		}

		public int getId() {
			return mId;
		}

		public boolean isFree() {
			return mIsFree;
		}

		public boolean isPurchasable() {
			return mIsPurchasable;
		}

		public boolean isPurchased() {
			return mIsPurchased;
		}

		public String getPrice() {
			return mPrice;
		}

		public String getDisplayName() {
			return mDisplayName;
		}
	}

	public static class PreviewImageFragment extends Fragment {

		public static final String EXTRA_URL = "url";

		private String mThemeUrl;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The URL is read from the arguments set in getItem, so it is available again when the
			// fragment is recreated.
			final Bundle savedData = getArguments();
			mThemeUrl = savedData.getString(EXTRA_URL);

			View viewResult = inflater.inflate(
					R.layout.theme_preview_pager_item, container, false);

			((ImageView) viewResult
					.findViewById(R.id.img_theme_vpager))
					.setImageDrawable(null);
			L.d("Viewpage: " + mThemeUrl);
			// The image loads asynchronously into the view that was just inflated; the cleared
			// drawable stays empty until the download finishes.
			UrlImageViewHelper
					.setUrlDrawable(
							(ImageView) viewResult.findViewById(R.id.img_theme_vpager),
							mThemeUrl);
			return viewResult;
		}
	}
}
