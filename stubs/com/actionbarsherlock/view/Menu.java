// Stand-in for ActionBarSherlock's Menu, which cannot be had here: ActionBarSherlock is served
// only as an apklib. The app only hands a menu on to the menu inflater, so it declares no members.
package com.actionbarsherlock.view;

public interface Menu {
}
