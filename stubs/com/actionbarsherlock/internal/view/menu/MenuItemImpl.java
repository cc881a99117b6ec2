// Stand-in for ActionBarSherlock's menu item, which cannot be had here: ActionBarSherlock is served
// only as an apklib. The Sherlock menu item over a framework menu item.
package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.MenuItem;

public class MenuItemImpl implements MenuItem {
	private final android.view.MenuItem mItem;

	public MenuItemImpl(android.view.MenuItem item) {
		mItem = item;
	}

	@Override
	public int getItemId() {
		return mItem.getItemId();
	}
}
