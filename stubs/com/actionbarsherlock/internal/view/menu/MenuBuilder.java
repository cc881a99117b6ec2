// Stand-in for ActionBarSherlock's MenuBuilder, which cannot be had here: ActionBarSherlock is
// served only as an apklib. The Sherlock menu over a framework menu.
package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.Menu;

public class MenuBuilder implements Menu {
	private final android.view.Menu mMenu;

	public MenuBuilder(android.view.Menu menu) {
		mMenu = menu;
	}

	public android.view.Menu getNativeMenu() {
		return mMenu;
	}
}
