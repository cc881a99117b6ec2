/*
 * Shows the behaviour settings screen and keeps the widget custom-action summary in line with its
 * saved or newly chosen value. A change sets mChangeFlag, and onDestroy then refreshes widget
 * adapters once.
 */
package com.sytedor.dialer.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.sytedor.dialer.R;
import com.sytedor.dialer.widgets.WidgetBaseProvider;
import com.sytedor.dialer.utils.L;

public class BehaviorFragment extends PreferenceFragment {

	/**
	 * This stays false unless the widget action changes, so a visit with no change skips the
	 * widget refresh.
	 */
	boolean mChangeFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getString(R.string.sg_T_settings, getString(R.string.sfc_behaviour)));
		addPreferencesFromResource(R.xml.settings_behaviour);

		bindData(null);
		findPreference(getString(R.string.pk_behaviour_widget_customaction))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {

						mChangeFlag = true;
						// The value is not yet saved when this runs, so bindData receives it
						// directly; returning true accepts it.
						bindData((String) newValue);
						return true;
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 22 with any non-OK result shows a toast; other results pass to super
		// untouched.
		if (requestCode == 22 && resultCode != Activity.RESULT_OK)
			try {
				L.toast(getActivity(), "canceled");
			} catch (Exception e) {
				L.toast(getActivity(), "error");
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Null reads the saved value, defaulting to "1". "1" maps to the call label and "2" to the
	 * message label; any other value keeps the old summary.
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
		if (mChangeFlag)
			WidgetBaseProvider.updateAdapters(getActivity());
		super.onDestroy();

	}
}
