/*
 * Describes one theme by id, with its purchase state and billing details. Equality compares ids
 * only, and isCurrent checks the id against the application's base theme id.
 */
package com.sytedor.dialer.utils;

import android.content.Context;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.fridaybase.billing.SkuDetails;

public class ThemeData {
	public final int id;
	public boolean isPurchasable = false;
	public boolean isPurchased = false;
	public SkuDetails mSkuDetails;
	public int theme_name;
	public ThemeData(int id){
		this.id = id;
	}
	public boolean isCurrent(Context c) {
		// Requires the application context to be a DialerApplication.
		int cid =((DialerApplication)c.getApplicationContext()).getBaseThemeId();
		return id == cid;
	}

	public boolean isFree(){
		return  ((!isPurchasable) && (!isPurchased));
	}
	public String getDisplayName(){
		return Themes.getName(id);
	}

	@Override
	public boolean equals(Object o) {
		// Two entries match whenever their ids match, whatever their purchase fields hold.
		return o != null && (o instanceof  ThemeData) && ((ThemeData)o).id == id;
	}
}
