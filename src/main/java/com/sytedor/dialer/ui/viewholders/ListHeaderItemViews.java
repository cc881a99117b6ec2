/*
 * Holds a list header's upper heading, its lower extra text and its action view. When fonts are
 * loaded, both texts get the primary font.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public class ListHeaderItemViews {
	/**
	 * the heading on the upper side
	 */
	public final TextView heading;
	/**
	 * extra heading on the lower side
	 */
	public final TextView extra;
	/**
	 * Kept as a plain View; this class sets neither a listener nor a style on it.
	 */
	public final  View headerActionView;

	protected ListHeaderItemViews(View heading, View extra,View headerView) {
		this.headerActionView = headerView;
		this.heading = (TextView) heading;
		this.extra= (TextView)extra;
		if(LoadFonts.getInstance() != null)
		{
			this.heading.setTypeface(LoadFonts.getInstance().getPrimary());
			this.extra.setTypeface(LoadFonts.getInstance().getPrimary());
		}
	}

	public static ListHeaderItemViews fromView(View view) {
		return new ListHeaderItemViews(view.findViewById(R.id.text_heading), view.findViewById(R.id.text_extra),view.findViewById(R.id.header_action_view));
	}

}
