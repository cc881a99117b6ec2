/*
 * Holds the views of a place result: its icon, name, number and address, the row's primary action
 * and a navigate button. The icon is tinted with the theme's default icon color. When fonts are
 * loaded, the name gets the primary font and the number, address and button get the secondary
 * font.
 */
package com.sytedor.dialer.ui.viewholders;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.utils.LoadFonts;

public class PlaceViews {
	public final ImageView image;
	public final View primaryActionView;
	public final TextView name;
	public final TextView address;
	
	public final TextView number;
	public final Button secondaryActionView;

	private PlaceViews(View quickContactView,  View name,View numberView, View address,final View primaryActionView,View navigateView) {
		image = (ImageView) quickContactView;
		this.name = (TextView) name;
		this.number = (TextView)numberView;
		this.primaryActionView = primaryActionView;
		// Here the secondaryaction id must be a Button, while NumberViews casts the same id to
		// ImageButton, so each layout decides the type.
		this.secondaryActionView = (Button)navigateView;
		this.address = (TextView)address;
		// SRC_IN recolors the icon's pixels while keeping its shape and alpha. Only the image is
		// tinted, not its background.
		image.setColorFilter(image.getResources().getColor(TRes.getInstance(image.getContext()).COLOR_ICON_DEF), PorterDuff.Mode.SRC_IN);
		if(LoadFonts.getInstance() != null)
		{
			this.name.setTypeface(LoadFonts.getInstance().getPrimary());
			number.setTypeface(LoadFonts.getInstance().getSecondary());
			this.address.setTypeface(LoadFonts.getInstance().getSecondary());
			this.secondaryActionView.setTypeface(LoadFonts.getInstance().getSecondary());
		}
	}

	public static PlaceViews fromView(View v) {
		return new PlaceViews(v.findViewById(R.id.image_place_icon), v.findViewById(R.id.name),v.findViewById(R.id.number), v.findViewById(R.id.address),v.findViewById(R.id.layout_primary_action_parent),v.findViewById(R.id.secondaryaction));
	}

}
