/*
 * Builds the feature settings page. It retitles the guest and speed-dial categories from formatted
 * strings and points their manage entries at GuestManagerActivity and SpeedialManagerActivity. The
 * speed-dial sub-entries stay enabled only while the enable checkbox is checked. bindSpeedialData
 * applies that rule once in onCreate and again from a listener on every change to the default
 * shared preferences; the listener is registered in onCreate and removed in onDestroy.
 */
package com.sytedor.dialer.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.ui.subfeature.SpeedialManagerActivity;

import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

public class SettingsFeatureFragment extends PreferenceFragment implements PreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getString(R.string.sg_T_settings, getString(R.string.sfc_feature)));
		addPreferencesFromResource(R.xml.settings_feature);
		PreferenceCategory guestPreference = (PreferenceCategory) findPreference(getString(R.string.prefkey_feature_guest));
		guestPreference.setTitle(getString(R.string.sg_T_contacts, getString(R.string.FN_guest)));
		guestPreference.findPreference(getString(R.string.prefkey_feature_manageguest)).setTitle(
				getString(R.string.sgfc_manage_T_contacts, getString(R.string.FN_guest)));
		Intent guestManger = new Intent(getActivity(), GuestManagerActivity.class);
		guestManger.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		guestPreference.findPreference(getString(R.string.prefkey_feature_manageguest)).setIntent(guestManger);
		mSpeeddialCategory = (PreferenceCategory) findPreference(getString(R.string.prefkey_feature_speeddial));
		mGuestCategory = (PreferenceCategory) findPreference(getString(R.string.prefkey_feature_guest));
		mSpeeddialCategory.setTitle(getString(R.string.sg_T_settings, getString(R.string.sgfc_speeddial)));
		mSpeeddialCategory.findPreference(getString(R.string.prefkey_feature_managespeedial)).setIntent(
				SpeedialManagerActivity.getlaunchIntent(getActivity(), -1));
		mSpeeddialCategory.findPreference(getString(R.string.prefkey_feature_managespeedial)).setTitle(getString(R.string.sgfc_manage_T, getString(R.string.sgfc_speeddial)));
		// Both checkbox fields must be set before bindSpeedialData runs, because it reads the
		// first and toggles the second.
		mEnableSdialCheckBox = (CheckBoxPreference) mSpeeddialCategory.findPreference(getString(R.string.prefkey_feature_enablespeeddial));
		mSdAnimationCheckBox = (CheckBoxPreference) mSpeeddialCategory.findPreference(getString(R.string.prefkey_feature_sd_animation));
		bindSpeedialData();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(mListener);
	}

	/**
	 * Held in a field because SharedPreferences keeps only weak references to its listeners, so an
	 * unreferenced listener could be collected and stop firing. Any key change triggers a rebind,
	 * not only the enable checkbox.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			bindSpeedialData();
		}
	};

	PreferenceCategory mGuestCategory, mSpeeddialCategory;
	CheckBoxPreference mEnableSdialCheckBox ,mSdAnimationCheckBox;
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so no rebinding happens against a destroyed
		// fragment.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(mListener);
		super.onDestroy();
	}

	private void bindSpeedialData() {
		// Checked enables both the manage speed dial entry and the animation option, and unchecked
		// disables both. Toggling the checkbox updates them at once through the listener.
		if (mEnableSdialCheckBox.isChecked()) {
			mSpeeddialCategory.findPreference(getString(R.string.prefkey_feature_managespeedial)).setEnabled(true);
			mSdAnimationCheckBox.setEnabled(true);
		} else {
			mSpeeddialCategory.findPreference(getString(R.string.prefkey_feature_managespeedial)).setEnabled(false);
			mSdAnimationCheckBox.setEnabled(false);
		}
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent hPreferenceChangeEvent) {

	}

}
