// Stand-in for ActionBarSherlock's SherlockFragmentActivity, which cannot be had here:
// ActionBarSherlock is served only as an apklib. A support FragmentActivity whose action bar and
// options menu are the framework ones, handed on through the Sherlock types: getSupportActionBar,
// getSupportMenuInflater, and onCreateOptionsMenu / onOptionsItemSelected taking Sherlock's Menu
// and MenuItem.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SherlockFragmentActivity extends FragmentActivity {
	private ActionBar mActionBar;

	public ActionBar getSupportActionBar() {
		if (mActionBar == null)
			mActionBar = new ActionBar(this);
		return mActionBar;
	}

	public MenuInflater getSupportMenuInflater() {
		return new MenuInflater(getMenuInflater());
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(new MenuBuilder(menu));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItemImpl(item)) || super.onOptionsItemSelected(item);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
