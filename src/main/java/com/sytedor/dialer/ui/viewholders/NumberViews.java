/*
 * Holds a number row's name and number texts together with its primary and secondary action views.
 * When fonts are loaded, both texts get the light font.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public class NumberViews {
	
	public final TextView name;
	public final View primaryActionView;
	public final ImageButton secondaryActionView;
	public final TextView number;
	
	private NumberViews(	View name,	View numberType,final View primaryActionView,View secondaryView)
	{
		this.name = (TextView) name;
		// The numberType argument is stored as the number text; fromView passes the number view
		// for it.
		this.number = (TextView)numberType;
		this.primaryActionView = primaryActionView;
		this.secondaryActionView = (ImageButton)secondaryView;
		
		
		if(LoadFonts.getInstance() != null)
		{
			this.name.setTypeface(LoadFonts.getInstance().getLight());
			number.setTypeface(LoadFonts.getInstance().getLight());
		}
		
	}
	
	public static NumberViews fromView(View v)
	{
		return new NumberViews(v.findViewById(R.id.name), v.findViewById(R.id.number),v.findViewById(R.id.layout_primary_action_parent),v.findViewById(R.id.secondaryaction));
	}

}
