/*
 * Extends the contact row with a section header made of a divider and a starting-letter label.
 * refresh switches visibility from the row's flags; the constructor runs it once, and it can be
 * called again when the holder is bound to another row.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import com.sytedor.dialer.R;

public class ContactListItemViews extends ContactItemViews {
	/**
	 * The divider shown above the first entry of a section.
	 */
	public final View dividerView;
	
	public final TextView alphabetTextView;
	
	/**
	 * True only when the layout has the special divider. Without it, refresh never touches the
	 * divider or the letter label.
	 */
	boolean hasHeader;
	

	protected ContactListItemViews(View quickContactView,View dividerView, View nameTextView, View numberView, View dateView,
			 View alphabetView,View primaryActionView, boolean singleEntry, boolean isFirstOfSection) {
		super(quickContactView, nameTextView,numberView,dateView,primaryActionView);
		this.alphabetTextView = (TextView) alphabetView;
		this.dividerView = dividerView;
		hasHeader = dividerView != null;
		refresh(singleEntry, isFirstOfSection);
	}
	
	
	public void refresh(boolean singleEntry, boolean isFirstOfSection) {
		// A non-single entry keeps the badge's space with INVISIBLE but drops the name entirely
		// with GONE.
		if (singleEntry) {
			quickContactView.setVisibility(View.VISIBLE);
			nameTextView.setVisibility(View.VISIBLE);
		} else {
			quickContactView.setVisibility(View.INVISIBLE);
			nameTextView.setVisibility(View.GONE);
		}
		
		// Example: with hasHeader true and isFirstOfSection false, both divider and letter are
		// hidden. With hasHeader false, both keep their inflated state.
		if(hasHeader){
				if(isFirstOfSection){
					dividerView.setVisibility(View.VISIBLE);
					alphabetTextView.setVisibility(View.VISIBLE);
				} else{
					dividerView.setVisibility(View.GONE);
					alphabetTextView.setVisibility(View.GONE);
				}
		}
	}

	public static ContactListItemViews fromView(View view, boolean singleEntry, boolean isFirstOfSection) {
		return new ContactListItemViews(view.findViewById(R.id.quickContactBadge_cli), view.findViewById(R.id.divider_special), view.findViewById(R.id.tv_name),view.findViewById(R.id.tv_number), view.findViewById(R.id.tv_date), view.findViewById(R.id.tv_starting_alpha),view.findViewById(R.id.layout_primary_action_parent),
				singleEntry, isFirstOfSection);
	}

}
