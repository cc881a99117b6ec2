// Stand-in for ActionBarSherlock's ActionBar, which cannot be had here: ActionBarSherlock is served
// only as an apklib. On API 11+ it is the framework action bar, so every call goes to the
// activity's android.app.ActionBar; without one (a theme with no action bar) calls do nothing.
package com.actionbarsherlock.app;

import android.app.Activity;

public class ActionBar {
	public static final int DISPLAY_HOME_AS_UP = android.app.ActionBar.DISPLAY_HOME_AS_UP;
	public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;

	private final Activity mActivity;

	ActionBar(Activity activity) {
		mActivity = activity;
	}

	private android.app.ActionBar bar() {
		return mActivity.getActionBar();
	}

	public void setDisplayOptions(int options) {
		android.app.ActionBar bar = bar();
		if (bar != null)
			bar.setDisplayOptions(options);
	}

	public void setTitle(int resId) {
		android.app.ActionBar bar = bar();
		if (bar != null)
			bar.setTitle(resId);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		android.app.ActionBar bar = bar();
		if (bar != null)
			bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		android.app.ActionBar bar = bar();
		if (bar != null)
			bar.setHomeButtonEnabled(enabled);
	}
}
