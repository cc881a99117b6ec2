/*
 * A minimal MenuItem that keeps only an id, a title, an icon resource id and a click listener, so
 * menu code written against MenuItem can be fed from a plain list. Items are built by
 * DexMenus.add, and the code showing the menu calls onClick to pass a tap to the stored listener.
 * Group and order are always 0, and the other getters return null, 0 or false. Setters other than
 * setTitle(CharSequence), setIcon(int) and setOnMenuItemClickListener store nothing, and those
 * with a return value return null.
 */
package com.sytedor.dialer.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class DexMenuItem implements MenuItem {

	private final int id;
	/**
	 * Resource id of the icon, 0 when none was given; getIcon does not turn it into a Drawable.
	 */
	public int iconResId=0;
	public CharSequence title;
	/**
	 * Null until setOnMenuItemClickListener is called, which is why onClick checks it.
	 */
	private OnMenuItemClickListener menuClick;

	/**
	 * Implemented by screens that build their own menu, filling the given DexMenus for the view
	 * passed in.
	 */
	public  interface  CustomMenuCallbacks{
		/**
		 * Use {@link com.sytedor.dialer.utils.DexMenus} object to create menus
		 */
		public void onCreateDexMenus(DexMenus menu,View viewForMenu);
	}

	public DexMenuItem(int id, int iconId, String title) {
		this.id = id;
		this.iconResId = iconId;
		this.title = title;
	}

	@Override
	public int getItemId() {
		return id;
	}

	@Override
	public int getGroupId() {
		return 0;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public DexMenuItem setTitle(CharSequence charSequence) {
		this.title = charSequence;
		return this;
	}

	@Override
	public DexMenuItem setTitle(int i) {
		return null;
	}

	@Override
	public CharSequence getTitle() {
		return this.title;
	}

	@Override
	public DexMenuItem setTitleCondensed(CharSequence charSequence) {
		return null;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return null;
	}

	@Override
	public DexMenuItem setIcon(Drawable drawable) {
		return null;
	}

	@Override
	public DexMenuItem setIcon(int i) {
		this.iconResId = i;
		return this;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public DexMenuItem setIntent(Intent intent) {
		return null;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public DexMenuItem setShortcut(char c, char c1) {
		return null;
	}

	@Override
	public DexMenuItem setNumericShortcut(char c) {
		return null;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public DexMenuItem setAlphabeticShortcut(char c) {
		return null;
	}

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public DexMenuItem setCheckable(boolean b) {
		return null;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}

	@Override
	public DexMenuItem setChecked(boolean b) {
		return null;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public DexMenuItem setVisible(boolean b) {
		return null;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public DexMenuItem setEnabled(boolean b) {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public DexMenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.menuClick = onMenuItemClickListener;
		return this;
	}

	/**
	 * Calls the listener with this item when one is set and otherwise does nothing; the listener's
	 * boolean result is not used.
	 */
	public void onClick(){
		if (menuClick!=null) {
			menuClick.onMenuItemClick(this);
		}
	}
	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public void setShowAsAction(int i) {
		
	}

	@Override
	public DexMenuItem setShowAsActionFlags(int i) {
		return null;
	}

	@Override
	public DexMenuItem setActionView(View view) {
		return null;
	}

	@Override
	public DexMenuItem setActionView(int i) {
		return null;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public DexMenuItem setActionProvider(ActionProvider actionProvider) {
		return null;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public DexMenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return null;
	}

}
