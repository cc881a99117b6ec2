/*
 * Holds a notes row: the contact badge, name and number, the call and message buttons, two note
 * previews, and a show-more entry with dividers between them. Each preview container gets its own
 * NoteListItemViews stored as its view tag, where getTag can fetch it. adjustUi then shows only as
 * many previews as the row's note count needs.
 */
package com.sytedor.dialer.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import com.sytedor.customviews.ContactBadge;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public final class NotesListItemViews {
	/**
	 * The quick contact badge for the contact.
	 */
	public final ContactBadge quickContactView;
	/**
	 * The primary action view of the entry.
	 */
	public final View primaryActionView;
	
	public final View callButton;
	public final View smsButton;
	
	public final View firstNoteView;
	public final View secondNoteView;
	
	public final View showMoreView;
	
	public final TextView nameTextView;
	public final TextView numberTextView;
	
	public final View div_2;
	public final View div_3;

	private NotesListItemViews(View quickContactView, View primaryActionView, View callButton,View smsButton, View nameTextView, View numberTextView,View firstNoteView,View secondNoteView, View showMoreView,View div_2,View div_3) {
		this.quickContactView = (ContactBadge) quickContactView;
		this.primaryActionView = primaryActionView;
		this.callButton= callButton;// call button
		this.smsButton =smsButton;
		this.nameTextView = (TextView) nameTextView;
		this.numberTextView = (TextView) numberTextView;
		this.firstNoteView = firstNoteView;
		// The preview holder is built with fonts on, so each preview's note text and date are
		// styled once here.
		firstNoteView.setTag(NoteListItemViews.fromView(firstNoteView));
		this.secondNoteView = secondNoteView;
		secondNoteView.setTag(NoteListItemViews.fromView(secondNoteView));
		this.showMoreView= showMoreView;
		this.div_2 =div_2;
		this.div_3 =div_3;
		LoadFonts fonts = LoadFonts.getInstance();
		if (fonts != null) {
			this.nameTextView.setTypeface(fonts.getPrimary());
			this.numberTextView.setTypeface(fonts.getSecondary());
		}
	}

	/**
	 * remaining is the row's note count. With 1, only the first preview shows. With 2, the second
	 * preview and its divider are added. Any other value shows both previews, the third divider
	 * and a show-more label counting notes beyond two; for example, remaining 5 gives " show 3
	 * more".
	 */
	public void adjustUi(final int remaining)
	{
		if(remaining == 1)
		{
			div_2.setVisibility(View.GONE);
			secondNoteView.setVisibility(View.GONE);
			div_3.setVisibility(View.GONE);
			showMoreView.setVisibility(View.GONE);
		}
		else if(remaining == 2)
		{
			div_2.setVisibility(View.VISIBLE);
			secondNoteView.setVisibility(View.VISIBLE);
			div_3.setVisibility(View.GONE);
			showMoreView.setVisibility(View.GONE);
		}
		else
		{
			div_2.setVisibility(View.VISIBLE);
			secondNoteView.setVisibility(View.VISIBLE);
			div_3.setVisibility(View.VISIBLE);
			showMoreView.setVisibility(View.VISIBLE);
			((TextView)showMoreView.findViewById(R.id.tv_showmore)).setText(" show "+(remaining-2)+" more");
		}
		
	}
	
	

	public static NotesListItemViews fromView(View view) {
		// Every id must be present. The constructor dereferences both note containers at once, and
		// adjustUi uses the dividers and the show-more view.
		return new NotesListItemViews(
				view.findViewById(R.id.quick_contact_photo),
				view.findViewById(R.id.primary_action_view),
				view.findViewById(R.id.action_call),
				view.findViewById(R.id.action_message),
				view.findViewById(R.id.tv_name),
				view.findViewById(R.id.tv_number),
				view.findViewById(R.id.parent_first_note),
				view.findViewById(R.id.parent_second_note),
				view.findViewById(R.id.parent_showmore),
				view.findViewById(R.id.divider_2),
				view.findViewById(R.id.divider_3)
				);
	}

}
