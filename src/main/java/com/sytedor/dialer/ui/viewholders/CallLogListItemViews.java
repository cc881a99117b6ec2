package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytedor.customviews.CallTypeIconsView;
import com.sytedor.customviews.ContactBadge;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

/**
 * Holder for one call log row. The views are found once by id so binding does not search the tree
 * again.
 */
public final class CallLogListItemViews {
	/**
	 * The quick contact badge for the contact.
	 */
	public final ContactBadge quickContactView;
	/**
	 * The primary action view of a call log entry.
	 */
	public final View primaryActionView;
	/**
	 * The secondary action icon of a call log entry.
	 */
	public final ImageButton secondaryActionView;
	/**
	 * The divider that separates entries.
	 */
	public final View dividerView;
	/**
	 * The text of the call entry, containing the name of the contact.
	 */
	public final TextView nameTextView;
	/**
	 * The text showing the phone number of the call.
	 */
	public final TextView numberTextView;
	

	/**
	 * The text for the date of the call.
	 */
	public final TextView dateTextView;
	/**
	 * The icons showing the call types.
	 */
	public final CallTypeIconsView callTypeIconsView;

	/**
	 * Each cast assumes the layout's view type. A different widget under one of these ids throws
	 * ClassCastException when the holder is built.
	 */
	private CallLogListItemViews(View quickContactView, View primaryActionView, View secondaryActionView,
			View divider,View nameTextView, View numberTextView, View dateView, View callTypeIconsView) {
		this.quickContactView = (ContactBadge) quickContactView;
		this.primaryActionView = primaryActionView;
		this.secondaryActionView = (ImageButton) secondaryActionView;
		this.dividerView = divider;
		this.nameTextView = (TextView) nameTextView;
		this.numberTextView = (TextView) numberTextView;
		this.dateTextView = (TextView) dateView;
		this.callTypeIconsView = (CallTypeIconsView) callTypeIconsView;
		LoadFonts fonts = LoadFonts.getInstance();
		// Fonts are optional. Without a LoadFonts instance all three text views keep their layout
		// typefaces.
		if(fonts != null){
			
			this.nameTextView.setTypeface(fonts.getPrimary());
			this.numberTextView.setTypeface(fonts.getSecondary());
			this.dateTextView.setTypeface(fonts.getSecondary());
		}
	}

	/**
	 * Any id missing from the row gives a null field. That field only fails later, or at once here
	 * when fonts are applied to a missing text view.
	 */
	public static CallLogListItemViews fromView(View view) {
		return new CallLogListItemViews(view.findViewById(R.id.quick_contact_photo),
				view.findViewById(R.id.primary_action_view),
				view.findViewById(R.id.secondary_action_icon), view.findViewById(R.id.divider),view.findViewById(R.id.name),
				view.findViewById(R.id.number), view.findViewById(R.id.call_count_and_date),
				view.findViewById(R.id.call_type_icons));
	}

}
