// Stand-in for ActionBarSherlock's MenuItem, which cannot be had here: ActionBarSherlock is served
// only as an apklib.
package com.actionbarsherlock.view;

public interface MenuItem {
	int getItemId();
}
