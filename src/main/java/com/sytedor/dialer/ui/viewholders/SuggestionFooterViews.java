/*
 * Holds a footer row's text view and its action view, both found by id. The text gets the primary
 * font only when the LoadFonts singleton exists; otherwise it keeps the layout's typeface.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public class SuggestionFooterViews {

	public final View actionView;
	public final TextView text;

	private SuggestionFooterViews(View view,View actionview) {
		text = (TextView)view;
		this.actionView = actionview;
		if (LoadFonts.getInstance()!=null) {
			text.setTypeface(LoadFonts.getInstance().getPrimary());
		}
	}
	public static SuggestionFooterViews fromView(final View view) {
		return new SuggestionFooterViews(view.findViewById(R.id.text),view.findViewById(R.id.primary_action_view));
	}
	
	
}
