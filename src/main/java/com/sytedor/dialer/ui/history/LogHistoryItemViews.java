/*
 * Holds one history row's child views, found once by fromView, so getView can refill recycled rows
 * without searching again.
 */
package com.sytedor.dialer.ui.history;

import android.view.View;
import android.widget.TextView;

import com.sytedor.customviews.CallTypeIconsView;
import com.sytedor.dialer.R;

/**
 * Views for a call log entry in the call history list.
 */
public final class LogHistoryItemViews {

	public final CallTypeIconsView callTypeIconsView;
	public final TextView CallTypeText;
	public final TextView DateText;
	public final TextView DurationText; // duration
	public final View primaryAction;

	/**
	 * Casts each view to its field type; a child of another type fails here with
	 * ClassCastException.
	 */
	private LogHistoryItemViews(final View callTypeIconsView,
			final View CallTypeText, final View DateText,
			final View DurationText, final View PrimaryAction) {
		this.callTypeIconsView = (CallTypeIconsView) callTypeIconsView;
		this.CallTypeText = (TextView) CallTypeText;
		this.DateText = (TextView) DateText;
		this.DurationText = (TextView) DurationText;
		this.primaryAction = PrimaryAction;
	}

	/**
	 * Finds the icon, type text, date, duration and clickable row children by id inside one
	 * inflated history row.
	 */
	public static LogHistoryItemViews fromView(final View historyItemView) {
		return new LogHistoryItemViews(
				historyItemView.findViewById(R.id.call_type_icon),
				historyItemView.findViewById(R.id.call_type_text),
				historyItemView.findViewById(R.id.date_text),
				historyItemView.findViewById(R.id.duration_text),
				historyItemView.findViewById(R.id.lin_hist_item));
	}
}
