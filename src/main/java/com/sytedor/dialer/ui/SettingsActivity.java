/*
 * Hosts the settings headers and opens a given header when launched through getLaunchIntent with a
 * "type" extra holding a header id. configureFromIntent handles that extra in both onCreate and
 * onNewIntent, using getPositionof over the header list kept by onBuildHeaders. Each onStart runs
 * a problem scan on a new thread, and clicking the advanced header shows issues through
 * UiNotificationHelper or a toast. Two specific child results are passed to the caller and end the
 * activity.
 */
package com.sytedor.dialer.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ProblemHelper;
import com.sytedor.dialer.ui.assist.UiNotificationHelper;

import java.util.List;

/**
 * Activity for changing ui settings.
 */
public final class SettingsActivity extends PreferenceActivity {

	Context mContext;

	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		mContext = this;
		mUiNotificationHelper = new UiNotificationHelper(this);
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
					ActionBar.DISPLAY_HOME_AS_UP);
		}
		configureFromIntent(getIntent());
	}

	@Override
	protected void onStart() {
		// ProblemHelper.findIssues runs off the main thread at every start, and the activity does
		// not wait for it to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProblemHelper.findIssues(mContext);
			}
		})	.start();
		super.onStart();
	}


	@Override
	protected void onNewIntent(Intent newIntet) {
		configureFromIntent(newIntet);
		super.onNewIntent(newIntet);
	}

	public void configureFromIntent(Intent intent) {
		if (intent != null) {
			try {
				int id = intent.getIntExtra("type", -1);
				if (id != -1) {
					int pos = getPositionof(id);
					// getPositionof falls back to 0 when no header matches, so this id comparison
					// is what stops an unknown id from opening the first header. Exceptions are
					// swallowed, which leaves the header list shown as is.
					if (pos != -1 && mHeaders!=null && mHeaders.get(pos).id == id) {
						onHeaderClick(mHeaders.get(pos), pos);
					}

				}
			} catch (Exception e) {

			}
		}

	}

	public int getPositionof(int id) {
		if(mHeaders!=null){
			for (int i = 0; i < mHeaders.size(); i++) {
				if (mHeaders.get(i).id == id) {
					return i;
				}
			}
		}

		return 0;
	}

	public static Intent getLaunchIntent(Context context, int which) {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The header id goes under "type", the key configureFromIntent reads; when the key is
		// missing, -1 is read and no header is opened.
		intent.putExtra("type", which);
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
		mHeaders = target;
		// The list is kept so that later lookups by id work. The feature header's title is rebuilt
		// with the same formatted string that SettingsFeatureFragment uses for its action bar.
		mHeaders.get(getPositionof(PAGE_FEATURE)).title = getString(
				R.string.sg_T_settings, getString(R.string.sfc_feature));
	}

	List<Header> mHeaders;

	UiNotificationHelper mUiNotificationHelper;

	@Override
	public void onHeaderClick(Header header, int position) {
		if (header.id == R.id.header_advance) {
			if (mUiNotificationHelper != null && mUiNotificationHelper.hasIssues()) {
				mUiNotificationHelper.show();
			} else {
				Toast.makeText(mContext, "no Issues", Toast.LENGTH_SHORT).show();
			}
		}
		super.onHeaderClick(header, position);
	}

	public static final int PAGE_ACCOUNTS = R.id.header_accounts;
	public static final int PAGE_FEATURE = R.id.header_feature;
	public static final int PAGE_ABOUT = R.id.header_about;

	/**
	 * True only when neither sort order nor display order is configured as user changeable.
	 */
	public static boolean isEmpty(Context context) {
		return !context.getResources().getBoolean(
				R.bool.config_sort_order_user_changeable)
				&& !context.getResources().getBoolean(
				R.bool.config_display_order_user_changeable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 2005 with result 4002, or request 2002 with result 4001, is passed to this
			// activity's caller and closes settings; any other pair is ignored.
			case 2005:
				if (resultCode == 4002) {
					setResult(4002);
					finish();
				}
				break;
			case 2002:
				if (resultCode == 4001) {
					setResult(4001);
					finish();
				}
				break;
		}

	}

}
