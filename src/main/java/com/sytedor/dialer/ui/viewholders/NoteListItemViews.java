/*
 * Holds a note row's container, note text, date and divider, and formats a timestamp into the date
 * text. A constructor flag decides whether the fonts are applied.
 */
package com.sytedor.dialer.ui.viewholders;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public final class NoteListItemViews {

	public final View primaryActionView;
	public final TextView noteTextView;
	public final TextView dateTextView;
	public final View divider;
	
	private NoteListItemViews(View primaryActionView, View noteTextView,View dateTextView,View divider,final boolean showFonts)
	{
		this.primaryActionView = primaryActionView;
		this.noteTextView = (TextView) noteTextView;
		this.dateTextView = (TextView) dateTextView;
		this.divider = divider;
		if(showFonts)
		{
			LoadFonts fonts = LoadFonts.getInstance();
			if(fonts != null){
				this.dateTextView.setTypeface(fonts.getSecondary());
				this.noteTextView.setTypeface(fonts.getPrimary());
			}
		}
	}
	
	/**
	 * timeStamp is in epoch milliseconds. The flags give the date with an abbreviated month and no
	 * time, in the device's locale and time zone.
	 */
	public void setDate(final long timeStamp)
	{
		dateTextView.setText(DateUtils.formatDateTime(dateTextView.getContext(), timeStamp, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE));
	}
	
	public static NoteListItemViews fromView(View v)
	{
		return new NoteListItemViews(v.findViewById(R.id.main), v.findViewById(R.id.tv_note), v.findViewById(R.id.tv_date),v.findViewById(R.id.divider),true);
	}
	/**
	 * The one-argument overload above is this method with showfont set to true.
	 */
	public static NoteListItemViews fromView(View v,final boolean showfont)
	{
		return new NoteListItemViews(v.findViewById(R.id.main), v.findViewById(R.id.tv_note), v.findViewById(R.id.tv_date),v.findViewById(R.id.divider),showfont);
	}
}
