/*
 * Adapts a call log cursor into a list whose position 0 is a fixed header, and whose later
 * positions show the cursor row one lower. Each history row shows the call type icon and text, a
 * full date and time, and a minutes-and-seconds duration for incoming or outgoing calls. Tapping a
 * row opens a popup menu, and any selection starts a service request to delete that entry. The
 * request is keyed by the number from setExtra and the row's date, so setExtra must run before any
 * delete.
 */
package com.sytedor.dialer.ui.history;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ErrandsIntentService;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants;

public class HistoryAdapter extends DexCursorAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * Length in milliseconds of the slide and fade used by animateRemoval.
	 */
	private static int MOVE_DURATION = 500;
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_HISTORY_ITEM = VIEW_TYPE_HEADER + 1;
	/**
	 * Focus that lands on the header is passed on to the controls view supplied by the activity.
	 */
	private View.OnFocusChangeListener mHeaderFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mControls.requestFocus();
			}
		}
	};
	String mNumber;
	Context mContext;
	LayoutInflater mInflater;
	View mControls;

	public HistoryAdapter(Cursor c, Context context, View controls) {
		super(context, c);
		mContext = context;
		mControls = controls;
		mInflater = LayoutInflater.from(context);
	}

	public void setExtra(String number) {
		mNumber = number;
	}

	@Override
	public int getCount() {
		// One extra slot holds the header: a null cursor gives 1 and a 5-row cursor gives 6.
		return mCursor == null ? 1 : super.getCount() + 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Cursor getItem(int position) {
		// Position 0 has no row and returns null; position 3 moves the cursor to row 2 and returns
		// the shared cursor positioned there.
		if (position == 0) {
			return null;
		}

		if (!mCursor.moveToPosition(position - 1)) {
			throw new IllegalArgumentException(
					"cannot move to position history adapter");
		}
		return mCursor;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled header and history views from being handed to the wrong
		// position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_HISTORY_ITEM;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View result;

		if (position == 0) {
			if (convertView == null) {
				result = mInflater.inflate(
						R.layout.call_detail_history_header, parent, false);
			} else {
				result = convertView;
			}

			// The header always hides the voicemail part and shows the call and SMS part.
			View voicemailContainer = result
					.findViewById(R.id.header_voicemail_container);
			voicemailContainer.setVisibility(View.GONE);

			View callAndSmsContainer = result
					.findViewById(R.id.header_call_and_sms_container);
			callAndSmsContainer.setVisibility(View.VISIBLE);
			result.setFocusable(true);

			result.setOnFocusChangeListener(mHeaderFocusChangeListener);
		} else {

			if (!mCursor.moveToPosition(position - 1)) {
				throw new IllegalArgumentException(
						"cannot move to position history adapter");
			}

			final int type = mCursor.getInt(mCursor
					.getColumnIndex("type"));
			// The view holder is built only on inflate; recycled history views keep the one
			// already stored in their tag.
			if (convertView == null) {
				result = mInflater.inflate(R.layout.call_detail_history_item,
						parent, false);
				findAndCacheViews(result, type);
			} else {
				result = convertView;
			}
			LogHistoryItemViews views = (LogHistoryItemViews) result.getTag();
			// primaryAction's tag carries this row's list position.
			views.primaryAction.setTag(position);
			views.callTypeIconsView.clear();
			views.callTypeIconsView.add(type);

			views.callTypeIconsView.refresh();

			views.CallTypeText.setText(getCalltype(type));
			final long tsp = mCursor.getLong(mCursor
					.getColumnIndex("date"));
			// Show weekday, date, year and time.
			int flags = DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_WEEKDAY
					| DateUtils.FORMAT_SHOW_YEAR
					| DateUtils.FORMAT_SHOW_DATE;

			final CharSequence dateValue = DateUtils.formatDateRange(mContext,
					tsp, tsp, flags);
			views.DateText.setText(dateValue);

			// Only incoming and outgoing calls show a duration; setting visibility here also
			// resets recycled views left in either state by an earlier row.
			if (type == Calls.OUTGOING_TYPE || type == Calls.INCOMING_TYPE) {
				views.DurationText.setVisibility(View.VISIBLE);
				views.DurationText.setText(
						formatDuration(mCursor.getLong(mCursor
								.getColumnIndex("duration"))));
			} else {
				views.DurationText.setVisibility(View.GONE);
			}
		}
		return result;
	}

	/**
	 * Splits seconds into minutes and seconds for the format string, so 125 becomes 2 and 5, while
	 * 45 stays 0 and 45.
	 */
	private String formatDuration(long elapsedSeconds) {
		long minutes = 0;
		long seconds = elapsedSeconds;
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds -= minutes * 60;
		}
		return mContext.getString(R.string.callDetailsDurationFormat, minutes,
				seconds);
	}

	private String getCalltype(int calltype) {
		return DialerConstants.CALLS.getLabel(mContext, calltype) + " "
				+ mContext.getString(R.string.sfc_call);
	}

	/**
	 * Stores the found child views as the tag so getView does not search again when the row is
	 * recycled.
	 */
	private void findAndCacheViews(View view, int calltype) {
		LogHistoryItemViews views = LogHistoryItemViews.fromView(view);
		views.DurationText.setVisibility(calltype == Calls.OUTGOING_TYPE
				|| calltype == Calls.INCOMING_TYPE ? View.VISIBLE : View.GONE);
		view.setTag(views);
	}

	/**
	 * Asks the service to clear this number's entry with the same date as the row; position must
	 * be a history row, since getItem returns null for 0.
	 */
	public void delete(int position) {
		final Cursor c = getItem(position);
		final long starTime = c.getLong(c.getColumnIndex("date"));
		mContext.startService(ErrandsIntentService.createLogClearIntent(
				mContext, mNumber, starTime));
	}

	/**
	 * Sends the same clear request as delete, but with -1 in place of a row date.
	 */
	public void DeleteAll(int position) {

		mContext.startService(ErrandsIntentService.createLogClearIntent(
				mContext, mNumber, -1));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The header row has no menu.
		if (position == 0) {
			return;
		}
		PopupMenu popup = new PopupMenu(mContext, view);
		MenuHelper helper = new MenuHelper();
		helper.getHistoryMenu(popup.getMenu(), mContext);
		// Any chosen menu item deletes this row's entry.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				delete(position);
				return true;

			}
		});
		popup.show();

	}

	@Override
	public boolean showScroller(int position) {
		return false;
	}

	boolean mNeedRefresh = false;

	/**
	 * Disables the list, slides the row left by its own width while fading it out, and deletes its
	 * entry when the animation ends. A layout listener then waits for the first layout pass after
	 * that point and removes itself. It then snaps the view back to its old position and opacity
	 * and enables the list again.
	 */
	private void animateRemoval(final ListView listview,
			final View viewToRemove, final int positionToRemove) {
		listview.setEnabled(false);
		final int viewSize = viewToRemove.getWidth();
		mNeedRefresh = false;

		viewToRemove.animate().alpha(0).setDuration(MOVE_DURATION)
				.translationXBy(-viewSize)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Drop the listener to avoid further callbacks, then
						// delete the entry.
						viewToRemove.animate().setListener(null);
						mNeedRefresh = true;
						delete(positionToRemove);

					}
				});
		final ViewTreeObserver observer = listview.getViewTreeObserver();

		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				// Layout passes that happen before the animation ends are ignored.
				if (mNeedRefresh) {
					// The removeOnGlobalLayoutListener name exists from API 16 on; older platforms
					// use the earlier method name.
					if (Build.VERSION.SDK_INT >= 16)
						observer.removeOnGlobalLayoutListener(this);
					else
						observer.removeGlobalOnLayoutListener(this);
					if (viewToRemove != null)
						viewToRemove.animate().setDuration(0)
								.translationXBy(viewSize).alpha(1);
					listview.setEnabled(true);
				}
			}
		});
	}

}
