/*
 * Pairs a contact row with a list header from one summary layout. The contact views are looked up
 * under the primary action parent, and the header views under the whole view.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;

import com.sytedor.dialer.R;

public class CalllogSummaryItemViews {
	public ContactItemViews cvs;
	public ListHeaderItemViews hvs;
	private CalllogSummaryItemViews(ContactItemViews cvs,ListHeaderItemViews hvs)
	{
		this.cvs=cvs;
		this.hvs=hvs;
	}
	public static CalllogSummaryItemViews fromView(View v)
	{
		return new CalllogSummaryItemViews(ContactItemViews.fromView(v.findViewById(R.id.layout_primary_action_parent),true,false),ListHeaderItemViews.fromView(v));
	}
}
