/*
 * Shows note groups as list rows, each with contact photo, display name, number and up to two
 * notes, plus call, SMS and history actions. getView inflates a row only when none is recycled;
 * findAndCacheViews attaches the view holder and the three click listeners once per inflated row;
 * bindView then fills the row from a NotesItem that getItem builds fresh on every call. bindView
 * stores the row position as the tag of nameTextView, and each click listener reads it back to
 * rebuild the item. The constructor registers the adapter with the shared ContactInfoCache so
 * cache changes redraw the list, and destroy() must be called to unregister it.
 */
package com.sytedor.dialer.ui.subfeature;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.assist.HighLighter;
import com.sytedor.dialer.ui.viewholders.NoteListItemViews;
import com.sytedor.dialer.ui.viewholders.NotesListItemViews;

import java.util.List;

public class NotesAdapter extends DexBaseAdapter implements
		BaseContactInfoCache.ContactCacheListener {

	/**
	 * Stays null until changeData supplies a list; getCount reports zero while it is null, but
	 * getItem would throw.
	 */
	List<NoteGroup> mNotes = null;

	private String mCurentFilter;

	private boolean mIsSearchMode;

	ContactInfoCache mContactInfoCache;

	private HighLighter mHighLighter;
	
	/**
	 * SPANNABLE in search mode so bindView can cast the TextView text to Spannable for
	 * highlighting; NORMAL otherwise, where that cast is never reached.
	 */
	private final TextView.BufferType spannabletype;

	private View.OnClickListener mPrimaryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from the nameTextView tag that bindView sets, so a recycled row
			// always maps to the item it currently shows.
			NotesListItemViews vs = (NotesListItemViews) v.getTag();
			int pos = (Integer) vs.nameTextView.getTag();
			NotesItem item = getItem(pos);
			mContext.startActivity(HistoryActivity.getLaunchIntent(
					item.number, item.info != null ? item.getDisplayName()
							: null, true, mContext));
		}
	};

	private View.OnClickListener mCallButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expects the button's grandparent to carry the NotesListItemViews tag that
			// findAndCacheViews sets on the row.
			NotesListItemViews vs = (NotesListItemViews) ((View) v.getParent()
					.getParent()).getTag();

			int pos = (Integer) vs.nameTextView.getTag();
			NotesItem item = getItem(pos);
			((IDialerAction) mContext).call(item.number);
		}
	};

	private View.OnClickListener mSmsButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NotesListItemViews vs = (NotesListItemViews) ((View) v.getParent()
					.getParent()).getTag();

			int pos = (Integer) vs.nameTextView.getTag();
			NotesItem item = getItem(pos);
			((IDialerAction) mContext).message(item.number);

		}
	};

	/**
	 * Registers with the contact cache here; destroy() must undo it or the cache keeps a reference
	 * to this adapter.
	 */
	public NotesAdapter(final Context context, boolean isSearchMode) {
		super(context);
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		mContactInfoCache.registerCacheListeners(this);
		mHighLighter = HighLighter.getIntance(context);
		mIsSearchMode = isSearchMode;
		spannabletype = mIsSearchMode ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL;
	}

	@Override
	public int getCount() {
		return mNotes == null ? 0 : mNotes.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	}

	/**
	 * Builds a new wrapper on every call with no caching; info is the contact cache result for the
	 * number, and a null result makes the item count as unknown.
	 */
	@Override
	public NotesItem getItem(int position) {
		NotesItem item = new NotesItem(mNotes.get(position));
		item.pos = position;
		item.info = mContactInfoCache.getContactInfo(item.number, false);
		return item;
	}

	/**
	 * Ignores null and equal lists. When a different list arrives, the previous one is cleared in
	 * place, so whoever passed the old list must not rely on its contents afterwards.
	 */
	public void changeData(List<NoteGroup> thenotes) {
		if (thenotes != null && !thenotes.equals(mNotes)) {

			if (mNotes != null) {
				mNotes.clear();
			}

			mNotes = thenotes;

			if (thenotes != null) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public void setCurrentFilter(String filter) {
		mCurentFilter = filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.note_list_item, parent, false);
			// Listeners and the holder tag are attached only here, on inflation; recycled rows
			// keep them and only get rebound.
			findAndCacheViews(convertView);
		}

		bindView((NotesListItemViews) convertView.getTag(), getItem(position));
		return convertView;
	}

	private void findAndCacheViews(View view) {
		NotesListItemViews vs = NotesListItemViews.fromView(view);
		vs.primaryActionView.setOnClickListener(mPrimaryClick);
		vs.callButton.setOnClickListener(mCallButtonClick);
		vs.smsButton.setOnClickListener(mSmsButtonClick);
		view.setTag(vs);
	}

	private void bindView(NotesListItemViews vs, NotesItem item) {
		
		// Keeps the position reachable from the click listeners, which look it up through this
		// tag.
		vs.nameTextView.setTag(Integer.valueOf(item.pos));
		setPhoto(vs, item);

		vs.nameTextView.setText(item.getDisplayName(),spannabletype);

		vs.numberTextView.setText(item.number,spannabletype);
		// Unknown numbers already appear as the display name, so the separate number line is
		// hidden for them.
		vs.numberTextView.setVisibility(item.isKnown() ? View.VISIBLE : View.GONE);

		int count = item.getNoteCount();
		vs.adjustUi(count);

		NoteListItemViews nvs = (NoteListItemViews) vs.firstNoteView.getTag();
		// Assumes every group holds at least one note; an empty group would throw here.
		DappNote note = item.getNotes().get(0);

		nvs.setDate(note.lastEditedTsp);
		nvs.noteTextView.setText(note.note,spannabletype);

		// Highlights the first note now because nvs is reassigned to the second note below; when
		// count is 1, the later block highlights this same note again.
		if (mIsSearchMode && mCurentFilter != null) {
			mHighLighter.highlightNameFromName(
					(Spannable) nvs.noteTextView.getText(), mCurentFilter);
		}

		// With any count other than 1, the note at index 1 fills the second view; a group of 3
		// notes shows indexes 0 and 1 in list order.
		if (count != 1) {
			nvs = (NoteListItemViews) vs.secondNoteView.getTag();
			note = item.getNotes().get(1);
			nvs.setDate(note.lastEditedTsp);
			nvs.noteTextView.setText(note.note,spannabletype);
		}

		if (mIsSearchMode && mCurentFilter != null) {
			mHighLighter.highlightNameFromName(
					(Spannable) vs.nameTextView.getText(), mCurentFilter);
			mHighLighter.highlightNameFromName(
					(Spannable) vs.numberTextView.getText(), mCurentFilter);
			mHighLighter.highlightNameFromName(
					(Spannable) nvs.noteTextView.getText(), mCurentFilter);
		}
	}

	/**
	 * Binds the quick-contact badge to the number, then loads the photo using the photo id the
	 * contact cache holds for that number.
	 */
	private void setPhoto(NotesListItemViews vs, NotesItem item) {
		vs.quickContactView.assignContactFromPhone(item.number, true);
		vs.quickContactView.setEnabled(true);
		vs.quickContactView.setData(mContactInfoCache, item.number);

		ContactPhotoManager.getInstance(mContext).loadPhoto(
				vs.quickContactView,
				mContactInfoCache.getPhotoId(item.number), false, false);
	}

	/**
	 * Wraps a group with its list position and cached contact info, built from the group's number
	 * and notes.
	 */
	private class NotesItem extends NoteGroup {

		public int pos;

		ContactInfo info;

		public NotesItem(NoteGroup data) {
			super(data.number, data.getNotes());
		}

		public boolean isKnown() {
			return info != null;
		}

		public String getDisplayName() {
			// Falls back to the raw number when no contact info was found.
			return info != null ? info.name : number;
		}

	}

	/**
	 * Determine whether or not the scroller should be visible.
	 */
	@Override
	public boolean showScroller(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public void onCacheChanged() {
		notifyDataSetChanged();
	}

}
