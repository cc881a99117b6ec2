/*
 * Builds the advanced settings screen from the settings_advanced XML and then adjusts it in code.
 * The widget custom-action entry gets a summary that follows its value. The guest, screened and
 * speed-dial categories get formatted titles and intents that open their manager screens. The
 * caller-name repeat list gets its labels and stored values. A change to the widget action sets a
 * flag that onDestroy reads, so widget adapters are refreshed once, when the screen is destroyed.
 */
package com.sytedor.dialer.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.subfeature.BlockListManagerActivity;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.ui.subfeature.SpeedialManagerActivity;
import com.sytedor.dialer.widgets.WidgetBaseProvider;
import com.sytedor.dialer.utils.L;

public class AdvancedFragment extends PreferenceFragment {

	/**
	 * Category handles are looked up once in onCreate, after inflation, and stay null until then.
	 */
	PreferenceCategory mSpeeddialCategory, mGuestCategory, mScreenCategory;
	CheckBoxPreference mEnableSdialCheckBox;
	/**
	 * Only the widget-action change listener sets this, so onDestroy refreshes widgets only when
	 * that value was actually changed on this screen.
	 */
	boolean mChangeFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getString(R.string.sg_T_settings, getString(R.string.sfc_advanced)));
		// This must run before every findPreference call below, because lookups only search the
		// hierarchy inflated here.
		addPreferencesFromResource(R.xml.settings_advanced);

		// Passing null makes bindData read the saved value, so the summary is correct on first
		// display.
		bindData(null);
		findPreference(getString(R.string.pk_behaviour_widget_customaction))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {

						mChangeFlag = true;
						// The listener runs before the new value is saved, so the value is passed
						// in directly instead of being read back from shared preferences.
						// Returning true lets the change be stored.
						bindData((String) newValue);
						return true;
					}
				});

		PreferenceCategory guestPreference = (PreferenceCategory) findPreference(getString(R.string.pk_feature_guest));
		guestPreference.setTitle(getString(R.string.sg_T_contacts, getString(R.string.FN_guest)));

		guestPreference.findPreference(getString(R.string.pk_feature_manageguest)).setTitle(
				getString(R.string.sgfc_manage_T_contacts, getString(R.string.FN_guest)));
		Intent guestManger = new Intent(getActivity(), GuestManagerActivity.class);
		// With CLEAR_TOP, if a guest manager is already in the task, the activities above it are
		// closed instead of a second copy being stacked.
		guestManger.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Attaching an intent makes a tap on this entry start that activity, with no click
		// listener needed.
		guestPreference.findPreference(getString(R.string.pk_feature_manageguest)).setIntent(guestManger);

		PreferenceCategory blocklistPreference = (PreferenceCategory) findPreference(getString(R.string.pk_feature_blocklist));
		Intent blockedManager = BlockListManagerActivity.getLaunchIntent(getActivity());
		blocklistPreference.findPreference(getString(R.string.pk_feature_manageblocklist)).setIntent(blockedManager);

		mSpeeddialCategory = (PreferenceCategory) findPreference(getString(R.string.pk_feature_speeddial));
		mGuestCategory = (PreferenceCategory) findPreference(getString(R.string.pk_feature_guest));
		mScreenCategory = (PreferenceCategory) findPreference(getString(R.string.pk_feature_blocklist));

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
		// Labels and values pair by index: choosing "Repeat twice" stores "2", and "Repeat till
		// call ends" stores "7".
		String[] entries = { "Do not repeat", "Repeat once", "Repeat twice", "Repeat till call ends" };
		String[] entryValues = { "0", "1", "2", "7" };
		lp.setEntries(entries);
		lp.setEntryValues(entryValues);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 22 with a non-OK result shows a toast; every other result goes
		// straight to the superclass.
		if (requestCode == 22 && resultCode != Activity.RESULT_OK)
			try {
				L.toast(getActivity(), "canceled");
			} catch (Exception e) {
				L.toast(getActivity(), "error");
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the widget-action summary from a value. Null means read the saved string, with "1" as
	 * the default when nothing is stored. "1" shows the call label and "2" the message label. Any
	 * other value leaves the current summary untouched.
	 */
	private void bindData(String newValue) {
		String txt = null;
		if (newValue == null) {
			newValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
					getString(R.string.pk_behaviour_widget_customaction), "1");
		}
		if (newValue.equals("1"))
			txt = getString(R.string.sfc_call);
		else if (newValue.equals("2"))
			txt = getString(R.string.sfc_message);
		if (txt != null) {
			findPreference(getString(R.string.pk_behaviour_widget_customaction)).setSummary(txt);
		}
	}

	@Override
	public void onDestroy() {
		// The refresh uses the activity and runs before super.onDestroy, and only if the action
		// changed.
		if (mChangeFlag)
			WidgetBaseProvider.updateAdapters(getActivity());
		super.onDestroy();

	}
}
