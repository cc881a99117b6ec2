/*
 * Builds the feature settings screen from settings_feature, then sets titles from format strings
 * and wires manager entries to intents. The guest, screened and speed-dial entries each start
 * their manager activity when tapped. It ends by setting the labels and stored values of the
 * caller-name repeat list. All of this happens once in onCreate, and each lookup relies on its key
 * existing in the inflated XML.
 */
package com.sytedor.dialer.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.subfeature.BlockListManagerActivity;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.ui.subfeature.SpeedialManagerActivity;

public class FeatureFragment extends PreferenceFragment {

	PreferenceCategory mSpeeddialCategory, mGuestCategory, mScreenCategory;
	CheckBoxPreference mEnableSdialCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getString(R.string.sg_T_settings, getString(R.string.sfc_feature)));
		// Inflation must come first, because findPreference only searches the hierarchy added
		// here.
		addPreferencesFromResource(R.xml.settings_feature);

		PreferenceCategory guestPreference = (PreferenceCategory) findPreference(getString(R.string.pk_feature_guest));
		guestPreference.setTitle(getString(R.string.sg_T_contacts, getString(R.string.FN_guest)));

		guestPreference.findPreference(getString(R.string.pk_feature_manageguest)).setTitle(
				getString(R.string.sgfc_manage_T_contacts, getString(R.string.FN_guest)));
		Intent guestManger = new Intent(getActivity(), GuestManagerActivity.class);
		// CLEAR_TOP reuses a guest manager already in the task and closes the activities above it.
		guestManger.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		guestPreference.findPreference(getString(R.string.pk_feature_manageguest)).setIntent(guestManger);

		PreferenceCategory blocklistPreference = (PreferenceCategory) findPreference(getString(R.string.pk_feature_blocklist));
		Intent blockedManager = BlockListManagerActivity.getLaunchIntent(getActivity());
		blocklistPreference.findPreference(getString(R.string.pk_feature_manageblocklist)).setIntent(blockedManager);

		mSpeeddialCategory = (PreferenceCategory) findPreference(getString(R.string.pk_feature_speeddial));
		mGuestCategory = (PreferenceCategory) findPreference(getString(R.string.pk_feature_guest));
		mScreenCategory = (PreferenceCategory) findPreference(getString(R.string.pk_feature_blocklist));

		// The speed-dial name fills the placeholder of the sg_T_settings format string.
		mSpeeddialCategory.setTitle(getString(R.string.sg_T_settings, getString(R.string.sgfc_speeddial)));
		mSpeeddialCategory.findPreference(getString(R.string.pk_feature_managespeedial)).setIntent(
				SpeedialManagerActivity.getlaunchIntent(getActivity(), -1));
		mSpeeddialCategory.findPreference(getString(R.string.pk_feature_managespeedial)).setTitle(
				getString(R.string.sgfc_manage_T, getString(R.string.sgfc_speeddial)));

		mScreenCategory.setTitle(getString(R.string.sg_T_contacts, getString(R.string.sfc_screened)));
		mScreenCategory.findPreference(getString(R.string.pk_feature_manageblocklist)).setTitle(
				getString(R.string.sgfc_manage_T, getString(R.string.sg_T_contacts, getString(R.string.sfc_screened))));

		mEnableSdialCheckBox = (CheckBoxPreference) mSpeeddialCategory.findPreference(getString(R.string.pk_feature_enablespeeddial));

		ListPreference lp = (ListPreference) findPreference(getString(R.string.pk_feature_incall_callername_repeat_count));
		String[] entries = { "Do not repeat", "Repeat once", "Repeat twice", "Repeat till call ends" };
		// Labels and values match by index, so "Repeat once" stores "1" and "Repeat till call
		// ends" stores "7".
		String[] entryValues = { "0", "1", "2", "7" };
		lp.setEntries(entries);
		lp.setEntryValues(entryValues);

	}
}
