/*
 * Shows a cursor of guest contacts as list rows, each with a name, a number, an expiry status line
 * and a secondary action button. getView inflates a row once, caches its views and listeners in
 * findAndCacheViews, then bindView fills it from a GuestItem read at that cursor position. The
 * position is stored as a tag on both action views so the shared listeners can re-read the item,
 * and bindView also tags the secondary button with an action code (2 undo, 3 actions dialog) that
 * mSecondaryClick dispatches on. Multi-selection is a SparseBooleanArray keyed by position, and
 * cache callbacks redraw the list; the constructor registers with ContactInfoCache and destroy
 * unregisters.
 */
package com.sytedor.dialer.ui.subfeature;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.service.TinyContactIntentService;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.viewholders.CallLogListItemViews;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.provider.BaseProvider;

public class GuestAdapter extends DexCursorAdapter implements BaseContactInfoCache.ContactCacheListener {

	/**
	 * Milliseconds in an hour (3,600,000); a live row whose expiry is closer than this shows the
	 * deletion warning instead of a relative time.
	 */
	final long ONE_HOUR = 60 * 60 * 1000;

	final int TEXTCOLOR_SEC;
	final int ICON_MORE;
	final int ICON_MORE_WARN;

	AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	/**
	 * Its boolean result decides whether a row click is consumed or falls through to opening the
	 * history screen.
	 */
	AdapterView.OnItemLongClickListener mOnItemClickListener;
	/**
	 * Keys are list positions; selectView deletes a key instead of storing false, so size() is the
	 * number of selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	ColorDrawable mColorDrawable;

	ContactInfoCache mContactInfoCache;
	boolean mIsEmpty;

	private View.OnClickListener mPrimaryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Called with null views and id -1; a true result consumes the click, otherwise the
			// history screen opens for this number.
			boolean flag = mOnItemClickListener.onItemLongClick(null, null,
					position, -1);
			if (!flag) {
				GuestItem item = getItem(position);
				mContext.startActivity(HistoryActivity.getLaunchIntent(
						item.number, item.getname(mContext), false, mContext));
			}
		}
	};
	private View.OnLongClickListener mPrimarylongClick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag();
			return mOnItemLongClickListener.onItemLongClick(null, null,
					position, -1);
		}
	};

	public GuestAdapter(Context context, Cursor c,
			AdapterView.OnItemLongClickListener listener,
			AdapterView.OnItemLongClickListener onItemClickListener) {
		super(context, c);
		// Supplies the starred flag, notes flag and photo id that setPhoto reads for each row.
		mContactInfoCache = ContactInfoCache.getInstance(mContext);

		mSelectedItemsIds = new SparseBooleanArray();
		mOnItemClickListener = onItemClickListener;
		mColorDrawable = new ColorDrawable(0x9934b5e4);
		mOnItemLongClickListener = listener;
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
		// One TypedValue is reused for three lookups, and each lookup overwrites it, so each
		// resourceId is copied into a final field right after its resolveAttribute call.
		TypedValue a = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.textColorSecondary,
				a, true);
		TEXTCOLOR_SEC = mContext.getResources().getColor(a.resourceId);
		context.getTheme().resolveAttribute(R.attr.guesticon_more, a, true);
		ICON_MORE = a.resourceId;
		context.getTheme().resolveAttribute(R.attr.guesticon_more_warning, a,
				true);
		ICON_MORE_WARN = a.resourceId;

	}

	@Override
	public void destroy() {
		// Pairs with the registration in the constructor so this adapter stops receiving
		// onCacheChanged.
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	};

	@Override
	public GuestItem getItem(int position) {

		// Moves the shared cursor; item.tag keeps the position so it can serve as the selection
		// key and the view tag.
		mCursor.moveToPosition(position);

		GuestItem item = new GuestItem();
		item.tag = position;
		item.extractFromCursor(mCursor);

		return item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only newly inflated rows get listeners and the CallLogListItemViews tag; recycled rows
		// keep theirs, and bindView depends on that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.call_log_list_item, parent, false);
			findAndCacheViews(convertView);
		}
		bindView(convertView, getItem(position));
		return convertView;
	}

	private void findAndCacheViews(View view) {
		CallLogListItemViews views = CallLogListItemViews.fromView(view);
		views.secondaryActionView.setOnClickListener(mSecondaryClick);
		views.primaryActionView.setOnClickListener(mPrimaryClick);
		views.primaryActionView.findViewById(R.id.primary_action_view)
				.setOnLongClickListener(mPrimarylongClick);
		view.setTag(views);
	}

	@SuppressLint("NewApi")
	private void bindView(View convertView, GuestItem item) {

		final CallLogListItemViews views = (CallLogListItemViews) convertView
				.getTag();
		boolean isSelected = mSelectedItemsIds.get(item.tag);
		// Any stored selection puts the list in selection mode, which disables the contact badge
		// and secondary button at the end of this method.
		boolean isInSelectionMode = mSelectedItemsIds.size() > 0 ? true : false;
		final boolean isMarkedDeleted = item.isMarkedDeleted();
		final boolean isAutoDelete = item.isAutoDelete;
		final long expiryTime = item.getExpiryTime();

		// True when less than INTERVAL_FORACTION remains, including any expiry already in the
		// past, where the difference is negative.
		final boolean isExpired = expiryTime - System.currentTimeMillis() < DialerConstants.GuestConstants.INTERVAL_FORACTION;

		views.primaryActionView.setTag(item.tag);
		views.secondaryActionView.setTag(item.tag);

		views.nameTextView.setText(item.getname(mContext));
		views.numberTextView.setText(item.number);
		int datetextcolor = TEXTCOLOR_SEC;
		// Three cases: a live row, a row in its undo period, and everything else (expired, or
		// marked deleted after the undo period).
		if (!isMarkedDeleted && !isExpired) {
			// For example 30 minutes left gives 1,800,000 < 3,600,000, so the warning shows;
			// otherwise a relative span at minute resolution follows "Expires ".
			if (expiryTime - System.currentTimeMillis() < ONE_HOUR) {
				views.dateTextView.setText(R.string.guest_deletion_warning);
			} else {
				String formattedtime = "Expires "
						+ DateUtils.getRelativeTimeSpanString(expiryTime,
								System.currentTimeMillis(), 60000).toString();
				views.dateTextView.setText(formattedtime);
			}
			views.secondaryActionView.setImageResource(ICON_MORE);
			// 3: show the actions dialog
			views.secondaryActionView.setTag(R.integer.tag_guest_secaction, 3);
		} else if (item.isInUndoPeriod()) {
			// Undo period: red text and an undo icon, with action code 2 so a tap restores the
			// row.
			datetextcolor = mContext.getResources().getColor(
					R.color.Text_Red);
			views.dateTextView.setText(R.string.sgfc_moved_to_trash);
			views.secondaryActionView.setImageResource(R.drawable.dapp_action_undo_lt);
			// 2: undo the deletion
			views.secondaryActionView.setTag(R.integer.tag_guest_secaction, 2);
		} else {

			// Expired rows split on auto-delete: auto-deleting ones show a red warning, the rest
			// ask the user to act.
			if (isExpired) {
				if (isAutoDelete) {
					datetextcolor = mContext.getResources().getColor(
							R.color.Text_Red);
					views.dateTextView.setText(R.string.guest_deletion_warning);
					views.secondaryActionView.setImageResource(ICON_MORE);

				} else {

					views.dateTextView.setText(R.string.sgfc_action_needed);
					views.secondaryActionView
							.setImageResource(ICON_MORE_WARN);

				}
			} else {
				// Reached for a row marked deleted, past its undo period, but not expired.
				views.dateTextView.setText(R.string.guest_deletion_warning);
				views.secondaryActionView.setImageResource(ICON_MORE_WARN);
			}
			// All sub-cases of this branch open the actions dialog.
			views.secondaryActionView.setTag(R.integer.tag_guest_secaction, 3);

		}
		views.dateTextView.setTextColor(datetextcolor);
		// The label sits beside the button under the same parent and reads Undo only when the row
		// is both marked deleted and in its undo period.
		TextView word = (TextView) ((View) views.secondaryActionView.getParent()).findViewById(R.id.secondary_action_text);
		word.setText(item.isMarkedDeleted() && item.isInUndoPeriod() ? R.string.sfc_undo : R.string.w_more);
		word.setVisibility(View.VISIBLE);
		// setPhoto enables the contact badge, so the selection-mode check below must run after it
		// to be able to disable it again.
		setPhoto(views, item);

		views.primaryActionView.setSelected(isSelected);
		views.secondaryActionView.setSelected(false);
		if (isInSelectionMode) {
			views.quickContactView.setEnabled(false);
			views.secondaryActionView.setEnabled(false);
		} else {
			views.quickContactView.setEnabled(true);
			views.secondaryActionView.setEnabled(true);
		}
	}

	private void setPhoto(CallLogListItemViews views, GuestItem item) {
		// The photo is looked up by the row's number, while the starred flag uses its contact id.
		views.quickContactView.assignContactFromPhone(item.number, true);

		views.quickContactView.setEnabled(true);
		views.quickContactView.setData(true,
				mContactInfoCache.isStarred(item.contact_id),
				mContactInfoCache.hasNotes(item.number));
		ContactPhotoManager
				.getInstance(mContext)
				.loadPhoto(
						views.quickContactView,
						mContactInfoCache.getPhotoId(item.number),
						false, false);

	}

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

	public void toggleSelection(int position) {
		// A missing key reads as false, so an unselected position becomes selected.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void removeSelection() {
		// Replaces rather than clears the array, so a reference taken earlier through
		// getSelectedItemsIds keeps the old selection.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedItemsIds() {
		return mSelectedItemsIds;
	}

	public void setSelectedItemsIds(SparseBooleanArray mSelectedItemsIds2) {
		// Does not call notifyDataSetChanged; the caller must refresh for rows to show the new
		// selection.
		mSelectedItemsIds = mSelectedItemsIds2;

	}

	@Override
	public void onCacheChanged() {
		// Rebinding re-reads star, notes and photo data for every visible row.
		notifyDataSetChanged();
	}

	private View.OnClickListener mSecondaryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both tags were set in bindView; getItem re-reads the cursor so the item matches the
			// current data.
			int position = (Integer) v.getTag();
			final GuestItem item = getItem(position);
			int clicktype = (Integer) v
					.getTag(R.integer.tag_guest_secaction);

			// Code 4 saves the guest as a permanent contact; this and the Save option cast the
			// context, so the adapter must be hosted by a GuestManagerActivity.
			if (clicktype == 4) {
				((GuestManagerActivity) mContext).getAddAsPermanaent(mContext,
						item);
			} else if (clicktype == 2) {
				ContentValues values = new ContentValues();
				// Writes deleted = -1 for this row only; with _ID 42 the selection becomes "_id IN
				// (42)".
				values.put("deleted", -1);
				mContext.getContentResolver()
						.update(((BaseApplication) mContext
								.getApplicationContext())
								.getContentUri(BaseProvider.TINY_CONTACTS),
								values,
								String.format(
										"_id IN (%s)",
										TextUtils.join(", ",
												new String[] { "" + item._ID })),
								null);
			} else if (clicktype == 3) {

				// Option indices 0 Save, 1 Decide later and 2 Delete permanently match the which
				// values tested below.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.sfc_actions);
				String[] opt = { mContext.getString(R.string.sfc_save),
						mContext.getString(R.string.sgfc_decide_later),
						mContext.getString(R.string.sgfc_delete_permanently) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_list_item_1,
						android.R.id.text1, opt);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							// Save
							((GuestManagerActivity) mContext)
									.getAddAsPermanaent(mContext, item);
						} else if (which == 1) {
							// Decide Later
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle(mContext
									.getString(R.string.guest_deleteinterval_title));
							// Builds "1 week" through "5 weeks", using the singular string only
							// for the first entry.
							String[] weeks = new String[5];
							for (int i = 0; i < weeks.length; i++) {
								weeks[i] = String.format(

										"%d "
												+ (i == 0 ? mContext
														.getString(R.string.sfc_week)
														: mContext
																.getString(R.string.sfc_weeks)),
										(i + 1));
							}

							builder.setItems(weeks,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The chosen index maps to weeks: which = 2 extends
											// the guest by 3 × ONE_WEEK.
											TinyContactIntentService
													.extendGuestLifetime(
															mContext,
															new GuestItem[] { item },

															DialerConstants.GuestConstants.ONE_WEEK
																	* (which + 1));
										}
									});
							builder.setCancelable(true);
							builder.create().show();

						} else if (which == 2) {
							TinyContactIntentService.deleteGuest(mContext,
									true, new GuestItem[] { item });
						}
					}
				});
				builder.create().show();
			}

		}
	};
}
