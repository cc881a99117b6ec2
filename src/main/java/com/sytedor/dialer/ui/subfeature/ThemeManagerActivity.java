package com.sytedor.dialer.ui.subfeature;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.interfaces.IThemeHelper;
import com.sytedor.dialer.utils.ThemeData;
import com.sytedor.fridaybase.billing.SkuDetails;

import java.util.ArrayList;

/**
 * Theme store: a grid of all themes (ThemeSelectionAdapter). A tap opens ThemePreviewActivity;
 * when the preview's button is pressed, a free or owned theme is applied and any other theme goes
 * to the purchase flow.
 */
public class ThemeManagerActivity extends InAppActivity {

	private static final int RC_PREVIEW = 29;

	private GridView mGridView;
	private ThemeSelectionAdapter mAdapter;

	public static Intent getLaunchIntent(Context context) {
		Intent in = new Intent(context, ThemeManagerActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return in;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(((IThemeHelper) getApplication()).getBaseTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_manager);
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.theme_store_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		mGridView = (GridView) findViewById(R.id.grid_theme_manager);
		mGridView.setEmptyView(findViewById(R.id.txt_empty_theme_manager));
		mAdapter = new ThemeSelectionAdapter(this);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onPurchaseDataGenerated(boolean isSubcribed, SkuDetails subDetails,
			ArrayList<ThemeData> thms, int focusedThemeId) {
		// changeData ignores a list holding the same theme ids as the shown one, so new purchase
		// states are shown through a fresh adapter.
		if (mAdapter.getCount() > 0) {
			mAdapter.destroy();
			mAdapter = new ThemeSelectionAdapter(this);
			mGridView.setAdapter(mAdapter);
		}
		mAdapter.changeData(thms, focusedThemeId);
	}

	/**
	 * Called by ThemeSelectionAdapter when a cell is tapped.
	 */
	public void startThemePreviewActivity(ThemeData themeData) {
		startActivityForResult(ThemePreviewActivity.getLaunchIntent(mContext, themeData), RC_PREVIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_PREVIEW) {
			if (resultCode == RESULT_OK && data != null) {
				onThemeChosen(data.getIntExtra(ThemePreviewActivity.EXTRA_DATA_ID, -1));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the eight free themes and themes the inventory reports as owned are applied; every
	 * other theme goes to the purchase flow.
	 */
	private void onThemeChosen(int id) {
		ThemeData themeData = getThemeData(id);
		if (themeData == null) {
			return;
		}
		if (Themes.isFree(id) || themeData.isPurchased) {
			if (!themeData.isCurrent(mContext)) {
				applyTheme(id);
				finish();
			}
		} else {
			buy(themeData);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
