package com.sytedor.dialer.ui.subfeature;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.interfaces.IThemeHelper;
import com.sytedor.dialer.utils.ThemeData;
import com.sytedor.fridaybase.billing.SkuDetails;

import java.util.ArrayList;

/**
 * The "go pro" screen: what pro gives, its price, and a button that starts the subscription
 * purchase. Launched as a check (ischeck true) it shows no screen: it only refreshes the stored
 * pro state from the store and closes, with RESULT_OK when the user is subscribed.
 */
public class SubcriptionActivity extends InAppActivity implements View.OnClickListener {

	public static final String EXTRA_ISCHECK = "ischeck";

	private boolean mIsCheck;
	private Button mBuyButton;
	private TextView mStatusText;

	public static Intent getLaunchIntent(Context context, boolean ischeck) {
		Intent in = new Intent(context, SubcriptionActivity.class);
		in.putExtra(EXTRA_ISCHECK, ischeck);
		return in;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsCheck = getIntent().getBooleanExtra(EXTRA_ISCHECK, false);
		setTheme(((IThemeHelper) getApplication()).getBaseTheme());
		super.onCreate(savedInstanceState);
		if (mIsCheck) {
			return;
		}
		setContentView(R.layout.activity_subcription);
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.dialapp_pro_heading,
					getString(R.string.app_name_dialer) + " " + getString(R.string.sfc_pro)));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		((TextView) findViewById(R.id.txt_title_subcription)).setText(getString(
				R.string.app_name_dialer) + " " + getString(R.string.sfc_pro));
		mStatusText = (TextView) findViewById(R.id.txt_status_subcription);
		mBuyButton = (Button) findViewById(R.id.btn_subcription);
		mBuyButton.setOnClickListener(this);
		// Nothing can be bought until the store has answered.
		mBuyButton.setEnabled(false);
		mStatusText.setText(R.string.sfc_loading);
	}

	@Override
	public void onPurchaseDataGenerated(boolean isSubcribed, SkuDetails subDetails,
			ArrayList<ThemeData> thms, int focusedThemeId) {
		final boolean isPro = isSubcribed || isProUser();
		setResult(isPro ? RESULT_OK : RESULT_CANCELED);
		if (mIsCheck) {
			finish();
			return;
		}
		if (isPro) {
			mStatusText.setText(getString(R.string.subcription_status_pro,
					getString(R.string.app_name_dialer) + " " + getString(R.string.sfc_pro)));
			mBuyButton.setText(R.string.subcription_active);
			mBuyButton.setEnabled(false);
		} else if (subDetails != null) {
			mStatusText.setText(R.string.subcription_status_free);
			mBuyButton.setText(getString(R.string.subcription_buy_T, subDetails.getPrice()));
			mBuyButton.setEnabled(true);
		} else {
			mStatusText.setText(R.string.subcription_status_unavailable);
			mBuyButton.setText(R.string.subcription_buy);
			mBuyButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_subcription) {
			buySubcription();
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
