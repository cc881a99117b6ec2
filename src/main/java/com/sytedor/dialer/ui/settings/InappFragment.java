/*
 * Base class for settings fragments with paid features. It reads the pro flag from local
 * preferences and starts the subscription screen for a result. When that result returns, it calls
 * the subclass's refreshUI. appendPro adds a pro marker to an entry's title through the host
 * SettingsActivity.
 */
package com.sytedor.dialer.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.SpannableStringBuilder;

import com.sytedor.dialer.ui.subfeature.InAppActivity;
import com.sytedor.dialer.ui.subfeature.SubcriptionActivity;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.dialer.constants.DialerConstants;

public abstract class InappFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	public boolean isProUser() {
		// Returns false unless the pro flag has been stored as true.
		return PreferenceLocal.getInstance(getActivity()).getBoolean(InAppActivity.SUB_PRO, false);
	}

	public abstract void refreshUI();

	public void startSubcriptionActivity(boolean ischeck) {
		startActivityForResult(SubcriptionActivity.getLaunchIntent(getActivity(), ischeck), DialerConstants.ActivityRequestConstants.ACTIVITY_SUBSCRIPTION_CHECK);
	}

	protected void appendPro(int keyResId) {

		// The key must already be inflated, and the host must be a SettingsActivity for the cast
		// below to succeed.
		SpannableStringBuilder sbr = new SpannableStringBuilder(findPreference(getString(keyResId)).getTitle());
		findPreference(getString(keyResId)).setTitle(
				((SettingsActivity) getActivity()).appendPro(sbr));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// refreshUI runs for any result code, including cancel, so a subclass can re-read
		// isProUser after every return from the subscription screen.
		if (requestCode == DialerConstants.ActivityRequestConstants.ACTIVITY_SUBSCRIPTION_CHECK)
			refreshUI();

		super.onActivityResult(requestCode, resultCode, data);
	}
}
