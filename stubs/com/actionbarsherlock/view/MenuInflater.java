// Stand-in for ActionBarSherlock's MenuInflater, which cannot be had here: ActionBarSherlock is
// served only as an apklib. Inflates into the framework menu behind a Sherlock menu.
package com.actionbarsherlock.view;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

public class MenuInflater {
	private final android.view.MenuInflater mInflater;

	public MenuInflater(android.view.MenuInflater inflater) {
		mInflater = inflater;
	}

	public void inflate(int menuRes, Menu menu) {
		mInflater.inflate(menuRes, ((MenuBuilder) menu).getNativeMenu());
	}
}
