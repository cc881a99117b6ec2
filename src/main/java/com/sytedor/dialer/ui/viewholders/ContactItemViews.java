/*
 * Collects the badge, name, number, date and primary action views of a contact row. When fonts are
 * loaded it gives the name the primary font and the number and date the secondary font. Subclasses
 * add views on top, and the second constructor rebuilds a holder over another holder's views.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import com.sytedor.customviews.ContactBadge;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public class ContactItemViews {
	/**
	 * The quick contact badge for the contact.
	 */
	public final ContactBadge quickContactView;
	/**
	 * The primary action view of the entry.
	 */
	public final View primaryActionView;
	/**
	 * The text of the entry, containing the name of the contact.
	 */
	public final TextView nameTextView;
	public final TextView numberTextView;
	public final TextView dateTextView;

	protected ContactItemViews(View quickContactView, View nameTextView, View numberView, View dateView, View primaryActionView)
	{
		this.quickContactView = (ContactBadge) quickContactView;
		this.primaryActionView = primaryActionView;
		this.nameTextView = (TextView) nameTextView;
		this.numberTextView = (TextView)numberView;
		this.dateTextView = (TextView)dateView;
		// When no LoadFonts instance exists, this step is skipped and the layout's own typefaces
		// stay.
		LoadFonts fonts = LoadFonts.getInstance();
		if(fonts != null){
			
			this.nameTextView.setTypeface(fonts.getPrimary());
			this.numberTextView.setTypeface(fonts.getSecondary());
			this.dateTextView.setTypeface(fonts.getSecondary());
		}
	}
	protected ContactItemViews(ContactItemViews main, boolean singleEntry, boolean isFirstOfSection)
	{
		// Runs the main constructor on the same view objects, so the fonts are set on them once
		// more.
		this(main.quickContactView, main.nameTextView,main.numberTextView,main.dateTextView, main.primaryActionView);
	}
	public static ContactItemViews fromView(View view, boolean singleEntry, boolean isFirstOfSection)
	{
		// A missing id yields null, which fails at setTypeface when fonts are loaded.
		return new ContactItemViews(view.findViewById(R.id.quickContactBadge_cli), view.findViewById(R.id.tv_name),view.findViewById(R.id.tv_number), view.findViewById(R.id.tv_date),view.findViewById(R.id.layout_primary_action_parent));
	}
}
