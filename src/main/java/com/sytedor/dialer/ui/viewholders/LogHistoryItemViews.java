/*
 * Holds the views of one call-history entry: the call type icons, the type label, the date, the
 * duration and the clickable container. When fonts are loaded, the type label gets the primary
 * font and the date and duration get the secondary font.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import com.sytedor.customviews.CallTypeIconsView;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public final class LogHistoryItemViews
{
	public final CallTypeIconsView callTypeIconsView;
	public final TextView callTypeText;
	public final TextView dateText;
	public final TextView durationText;
	public final View primaryAction;
	
	private LogHistoryItemViews(View callTypeIcon, View callTypeText,View date, View duration,View primary)
	{
		this.callTypeIconsView = (CallTypeIconsView) callTypeIcon;
		this.callTypeText = (TextView) callTypeText;
		this.dateText = (TextView) date;
		this.durationText = (TextView) duration;
		this.primaryAction = primary;
		// Unlike the other holders, this uses the context overload of getInstance with the type
		// label's context. The null check still guards the whole font step.
		if(LoadFonts.getInstance(callTypeText.getContext()) != null)
		{
			this.callTypeText.setTypeface(LoadFonts.getInstance(callTypeText.getContext()).getPrimary());
			
			this.dateText.setTypeface(LoadFonts.getInstance(callTypeText.getContext()).getSecondary());
			this.durationText.setTypeface(LoadFonts.getInstance(callTypeText.getContext()).getSecondary());
		}
	}
	
	public static LogHistoryItemViews fromView(View v)
	{
		return new LogHistoryItemViews(v.findViewById(R.id.call_type_icon), v.findViewById(R.id.call_type_text),v.findViewById(R.id.date_text),v.findViewById(R.id.duration_text),v.findViewById(R.id.lin_hist_item));
	}
}
