/*
 * Shows the appearance settings and handles clicks on four entries: change or reset the wallpaper,
 * and change or reset the theme. Changing the wallpaper is gated by isProUser from InappFragment;
 * other users are sent to the subscription screen. The wallpaper pick comes back through
 * onActivityResult. Wallpaper reset, theme reset and a successful pick each end in goToApp, which
 * starts the app's launch activity and adds a wallpaper extra only when the wallpaper was
 * involved.
 */
package com.sytedor.dialer.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.subfeature.ThemeManagerActivity;
import com.sytedor.dialer.ui.subfeature.WallpaperPickerActivity;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.dialer.constants.DialerConstants;

public class AppearanceFragment extends InappFragment implements Preference.OnPreferenceClickListener {

	PreferenceGroup mWallPaperGroup;
	PreferenceGroup mThemeGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getString(R.string.sfc_appearance));
		addPreferencesFromResource(R.xml.settings_appearance);

		mWallPaperGroup = (PreferenceGroup) getPreferenceScreen().findPreference(getString(R.string.pk_appearance_wallpaper));
		mThemeGroup = (PreferenceGroup) getPreferenceScreen().findPreference(getString(R.string.pk_appearance_themes));
		// All four entries share this fragment as their click listener, and onPreferenceClick
		// tells them apart by key.
		mWallPaperGroup.findPreference(getString(R.string.pk_appearance_wallpaper_change)).setOnPreferenceClickListener(this);
		mWallPaperGroup.findPreference(getString(R.string.pk_appearance_wallpaper_def)).setOnPreferenceClickListener(this);
		mThemeGroup.findPreference(getString(R.string.pk_appearance_themes_change)).setOnPreferenceClickListener(this);
		mThemeGroup.findPreference(getString(R.string.pk_appearance_themes_def)).setOnPreferenceClickListener(this);
		// This is called after inflation because appendPro looks the entry up by key. It marks the
		// wallpaper-change title through the host SettingsActivity.
		appendPro(R.string.pk_appearance_wallpaper_change);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful wallpaper pick relaunches the app. Super still runs, so a subscription
		// result reaches InappFragment and triggers refreshUI.
		if (requestCode == DialerConstants.ActivityRequestConstants.ACTIVITY_WALLPAPER_CHANGED && resultCode == Activity.RESULT_OK) {
			goToApp(true);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		((SettingsActivity) getActivity()).WALLPAPER_CHANGED = true;

		// The host activity's flag has already been set for this click, whichever entry it was. A
		// key matching none of the branches falls through to return false with only that flag
		// changed.
		if (preference.getKey().equals(getString(R.string.pk_appearance_wallpaper_change))) {
			if (isProUser())
				startActivityForResult(WallpaperPickerActivity.getLaunchIntent(getActivity()), DialerConstants.ActivityRequestConstants.ACTIVITY_WALLPAPER_CHANGED);
			else {
				// Non-pro users get the subscription screen; its result reaches
				// InappFragment.onActivityResult, which calls refreshUI.
				startSubcriptionActivity(false);
			}

		} else if (preference.getKey().equals(getString(R.string.pk_appearance_wallpaper_def))) {
			// Removing the stored entry and relaunching with the wallpaper extra happen at once,
			// with no activity result involved.
			PreferenceApp.getInstance(getActivity()).removePreference("walpaploc");
			Toast.makeText(getActivity(), R.string.sfc_done, Toast.LENGTH_SHORT).show();
			goToApp(true);

		} else if (preference.getKey().equals(getString(R.string.pk_appearance_themes_change))) {
			startActivity(ThemeManagerActivity.getLaunchIntent(getActivity()));

		} else if (preference.getKey().equals(getString(R.string.pk_appearance_themes_def))) {

			((DialerApplication) getActivity().getApplication()).changeTheme(1);
			Toast.makeText(getActivity(), R.string.toast_theme_applied, Toast.LENGTH_SHORT).show();
			goToApp(false);
		}

		// Returning false leaves the click unconsumed, so default handling, such as an entry's own
		// intent, can still run.
		return false;
	}

	@Override
	public void refreshUI() {

	}

	/**
	 * isWallpaper only decides whether the boolean extra is added; the launch intent comes from
	 * the package manager for the app's own package name.
	 */
	public void goToApp(boolean isWallpaper) {
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.sytedor.dialer");
		if (isWallpaper)
			intent.putExtra("extswpcng", true);
		getActivity().startActivity(intent);
	}
}
