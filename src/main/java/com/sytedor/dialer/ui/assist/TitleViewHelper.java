/*
 * Builds the footer rows shown under suggestions, one for each of three features: guest contacts,
 * screened contacts and notes. Each method inflates the same footer layout, sets an icon resolved
 * from the theme and a label, and attaches a click listener. That listener opens the feature's
 * manager activity and then logs an analytics event. The row's view holder is stored as its tag,
 * and the helper keeps no state of its own.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.ui.subfeature.BlockListManagerActivity;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.ui.subfeature.NotesManagerActivity;
import com.sytedor.dialer.ui.viewholders.SuggestionFooterViews;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

public class TitleViewHelper {

	public View createTiny(final Context c){
		View v= View.inflate(c, R.layout.listitem_suggestion_footer, null);
		SuggestionFooterViews vs=SuggestionFooterViews.fromView(v);
		View.OnClickListener click=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity starts before tracking, so a tracking failure cannot stop
				// navigation.
				v.getContext().startActivity(GuestManagerActivity.getLaunchIntent(v.getContext()));
				// Tracking errors are swallowed because the click has already done its work.
				try {
					EasyTracker.getInstance().setContext(v.getContext());
					EasyTracker.getTracker().trackEvent(
							DialerConstants.AnalyticsConstants.CAT_TINY_CONTACT,
							DialerConstants.AnalyticsConstants.ACT_SOURCE,
							DialerConstants.AnalyticsConstants.LAB_SUGG_FOOTER,
							BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				} catch (Exception e) {
					
				}
			}
		};
		// The label fills the sg_T_contacts format with the guest feature name.
		vs.text.setText(c.getString(R.string.sg_T_contacts,c.getString(R.string.FN_guest)));
		TypedValue typedValue= new TypedValue();
		// Resolving through the theme lets each theme supply its own icon; a resourceId of 0
		// passed to the int overload shows no icon.
		c.getTheme().resolveAttribute(R.attr.ic_tinycontacts, typedValue, true);
    	vs.text.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
		vs.actionView.setOnClickListener(click);
		// Callers get the holder back through getTag without looking the views up again.
		v.setTag(vs);
		return v;
	}
	
	public View createBlock(final Context c) {
		View v = View.inflate(c, R.layout.listitem_suggestion_footer, null);
		SuggestionFooterViews vs = SuggestionFooterViews.fromView(v);
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same order as createTiny: it opens BlockListManagerActivity first, then logs a
				// CAT_BLACK_LIST event.
				v.getContext().startActivity(BlockListManagerActivity.getLaunchIntent(v.getContext()));
				try {
					EasyTracker.getInstance().setContext(v.getContext());
					EasyTracker.getTracker().trackEvent(
							DialerConstants.AnalyticsConstants.CAT_BLACK_LIST,
							DialerConstants.AnalyticsConstants.ACT_SOURCE,
							DialerConstants.AnalyticsConstants.LAB_SUGG_FOOTER,
							BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				} catch (Exception e) {

				}
			}
		};
		
		TypedValue typedValue = new TypedValue();
		c.getTheme().resolveAttribute(R.attr.ic_blockedcontacts, typedValue, true);
		// This call passes a Drawable, so if the attribute is unresolved and gives id 0,
		// getDrawable throws Resources.NotFoundException instead of showing no icon.
		vs.text.setCompoundDrawablesWithIntrinsicBounds(c.getResources().getDrawable(typedValue.resourceId), null, null, null);
		vs.text.setText(c.getString(R.string.sg_T_contacts,c.getString(R.string.sfc_screened)));
		vs.actionView.setOnClickListener(click);
		v.setTag(vs);
		return v;
	}
	
	public View createNotes(final Context c) {
		View v = View.inflate(c, R.layout.listitem_suggestion_footer, null);
		SuggestionFooterViews vs = SuggestionFooterViews.fromView(v);
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens NotesManagerActivity first, then logs under CAT_NOTES.
				v.getContext().startActivity(NotesManagerActivity.getLaunchIntent(v.getContext()));
				try {
					EasyTracker.getInstance().setContext(v.getContext());
					EasyTracker.getTracker().trackEvent(
							DialerConstants.AnalyticsConstants.CAT_NOTES,
							DialerConstants.AnalyticsConstants.ACT_SOURCE,
							DialerConstants.AnalyticsConstants.LAB_SUGG_FOOTER,
							BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				} catch (Exception e) {

				}
			}
		};
		TypedValue typedValue = new TypedValue();
		c.getTheme().resolveAttribute(R.attr.ic_notes, typedValue, true);
		vs.text.setCompoundDrawablesWithIntrinsicBounds(c.getResources().getDrawable(typedValue.resourceId), null, null, null);
		// The notes label is a plain string and is not filled into sg_T_contacts like the other
		// two.
		vs.text.setText(R.string.sfc_notes);
		vs.actionView.setOnClickListener(click);
		v.setTag(vs);
		return v;
	}

}
