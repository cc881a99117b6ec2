/*
 * Fills the About settings screen: it loads the preferences from settings_about, then sets titles
 * and intents on the version, rate, feedback and privacy entries so that tapping one opens the
 * matching screen or app. getFeedBackIntent is static and builds the feedback mail intent from any
 * Context.
 */
package com.sytedor.dialer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.sytedor.dialer.R;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.utils.AppUtils;

public class SettingsAboutFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs a hosting activity with an action bar, because the title is set on it directly.
		getActivity().getActionBar().setTitle(getString(R.string.sfc_about));
		addPreferencesFromResource(R.xml.settings_about);

		// The title joins the version label, the version name from AppUtils and, in parentheses,
		// the version code looked up for this app's package.
		findPreference(getString(R.string.prefkey_about_version_info))
				.setTitle(
						getString(R.string.sfc_version)
								+ " "
								+ AppUtils.getVersion(getActivity())
								+ " ("
								+ AppUtils.getVersionCode(getActivity(),
										getActivity().getPackageName()) + ")");

		 Intent rateusInetnt = new Intent(getActivity(),
		 PlayStoreReviewActivity.class);
		 findPreference(getString(R.string.prefkey_about_rateus)).setIntent(
		 rateusInetnt);
		 findPreference(getString(R.string.prefkey_about_rateus)).setTitle(getString(R.string.sgfc_rate_T,getString(R.string.app_name_dialer)));
		findPreference(getString(R.string.prefkey_about_mailfeedback))
				.setIntent(getFeedBackIntent(getActivity()));

		Intent privacyintent = new Intent(getActivity(), WebviewActivity.class);
		// CLEAR_TOP means that if a WebviewActivity is already in the task, the activities above
		// it are closed rather than a new one being stacked on top.
		privacyintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		privacyintent.putExtra("url",
				"http://app.example/privacy.html");
		privacyintent.putExtra("title",
				getString(R.string.privacy_policy));

		findPreference(getString(R.string.prefkey_about_privacy)).setIntent(
				privacyintent);
	}

	public static Intent getFeedBackIntent(Context context) {

		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("text/plain");
		mailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@mail.example" });
		// The body carries the device model and the numeric SDK level, and the subject adds the
		// app version, so each mail identifies the device and build it came from.
		mailIntent.putExtra(
				Intent.EXTRA_TEXT,
				"model : " + Build.MODEL + " OS version : "
						+ Build.VERSION.SDK_INT);
		mailIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				context.getString(R.string.dialer_feedback) + " ("
						+ AppUtils.getVersion(context) + ")");

		return mailIntent;
	}

}
