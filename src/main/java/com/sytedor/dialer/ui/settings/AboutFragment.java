/*
 * Fills the About settings screen from its preference XML and wires up each entry. The version
 * entry shows the version name and code and opens a changelog dialog when tapped. The rate entry
 * opens the review activity, and the feedback entry sends a mail intent built by
 * getFeedBackIntent. The privacy entry opens a web view with url and title extras, and the chat
 * entry opens the feedback screen of the chat library. getFeedBackIntent is static and needs only
 * a Context.
 */
package com.sytedor.dialer.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.tordemex.konotor.Konotor;
import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.PlayStoreReviewActivity;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.utils.AppUtils;

public class AboutFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getString(R.string.sfc_about));
		addPreferencesFromResource(R.xml.settings_about);

        // The title is the version label followed by the name and code. For example, name 2.1 and
        // code 45 give the label then "2.1 (45)".
        findPreference(getString(R.string.pk_about_version_info)).setTitle(
                getString(R.string.sfc_version) + " " + AppUtils.getVersion(getActivity()) + " ("
                        + AppUtils.getVersionCode(getActivity(), getActivity().getPackageName())
                        + ")");
		findPreference(getString(R.string.pk_about_version_info)).setSummary(getString(R.string.tap_to_see_changelog));
        findPreference(getString(R.string.pk_about_version_info)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The message comes from DialerUtils.getChangelog. The neutral button only
                        // dismisses the dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setMessage(DialerUtils.getChangelog(getActivity()))
                                .setNeutralButton(R.string.sfc_done, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                }).setTitle(R.string.sfc_changelog).create();
                        dialog.show();

                        // True marks the tap as handled.
                        return true;
                    }
                });
		Intent rateIntent = new Intent(getActivity(), PlayStoreReviewActivity.class);
        // A preference with an intent and no click listener launches that intent when tapped.
        findPreference(getString(R.string.pk_about_rateus)).setIntent(rateIntent);
		findPreference(getString(R.string.pk_about_rateus)).setTitle(
        		getString(R.string.sgfc_rate_T, getString(R.string.app_name_dialer)));
        findPreference(getString(R.string.pk_about_mailfeedback))
                .setIntent(getFeedBackIntent(getActivity()));
		Intent privacyintent = new Intent(getActivity(),
				WebviewActivity.class);
		// If a WebviewActivity is already in the task, the activities above it are cleared instead
		// of stacking another copy.
		privacyintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		privacyintent.putExtra("url", "http://vendor.example/dialapp/privacy.html");
		privacyintent.putExtra("title",
				getString(R.string.privacy_policy));
		findPreference(getString(R.string.pk_about_privacy)).setIntent(
				privacyintent);
        findPreference(getString(R.string.pk_about_chatwithus))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Konotor.getInstance(getActivity().getApplicationContext())
                                .launchFeedbackScreen(getActivity());
                        // False leaves the click unconsumed, so the preference's default handling
                        // still runs after the feedback screen is launched.
                        return false;
                    }
                });
    }
    /**
     * Builds an ACTION_SEND plain-text mail with one fixed recipient. The body carries the device
     * model and SDK level, and the subject adds the version name in parentheses to the feedback
     * label. No chooser is wrapped around the intent, so callers launch it as they see fit.
     */
    public static Intent getFeedBackIntent(Context c) {
        final Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.setType("text/plain");
        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] {
                    "dialer@vendor.example"
                }
        );
        mailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "model : " + Build.MODEL + " OS version : "
                        + android.os.Build.VERSION.SDK_INT);
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                c.getString(R.string.dialer_feedback) + " ("
                        + AppUtils.getVersion(c) + ")");
        return mailIntent;
    }
}
