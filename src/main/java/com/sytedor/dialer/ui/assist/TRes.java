/*
 * Resolves a fixed set of theme attributes to resource ids and caches them in one shared instance.
 * Views can then fetch colours, backgrounds and text sizes for the current theme without resolving
 * them each time. getInstance(Context) builds the instance from the first caller's theme, and
 * refresh rebuilds it after a theme change.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.sytedor.dialer.R;

public class TRes {

	/**
	 * Each field holds a resource id, not a colour or size, and callers pass it to getColor or
	 * similar. An attribute whose theme value is a literal rather than a resource reference yields
	 * 0.
	 */
	public final int TC_PRIMARY,TC_SECONDARY,BG_AB,COLOR_ICON_DEF,TS_PRIMARY,TS_SECONDARY,TS_AB_TITLE ;
	
	
	public TRes(Resources.Theme t) {
		// One TypedValue is reused, so each resourceId is read right after its resolve call,
		// before the next call overwrites it.
		TypedValue value=new TypedValue();
		t.resolveAttribute(android.R.attr.textColorPrimary, value, true);
		TC_PRIMARY=value.resourceId;
		
		t.resolveAttribute(android.R.attr.textColorSecondary, value, true);
		TC_SECONDARY=value.resourceId;
		
		t.resolveAttribute(R.attr.bg_actionbar, value, true);
		BG_AB=value.resourceId;
		
		
		t.resolveAttribute(R.attr.color_defaulticons, value, true);
		COLOR_ICON_DEF=value.resourceId;
		
		t.resolveAttribute(R.attr.dim_ts_primary, value, true);
		TS_PRIMARY=value.resourceId;
		
		t.resolveAttribute(R.attr.dim_ts_secondary, value, true);
		TS_SECONDARY=value.resourceId;
		
		t.resolveAttribute(R.attr.dim_ts_listheader_title, value, true);
		TS_AB_TITLE=value.resourceId;
		
	}
	
	static TRes instance;
	
	public final static TRes getInstance(Context c){
		if(instance==null){
			// Later calls ignore their context and keep the first theme until refresh runs.
			instance=new TRes(c.getTheme());
		}
		return instance;
	}
	
	/**
	 * Returns null until getInstance(Context) or refresh has run.
	 */
	public final static TRes getInstance(){
		return instance;
	}
	
	public static void refresh(Context mContext) {
		instance=new TRes(mContext.getTheme());
	}
}
