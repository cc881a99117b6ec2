package com.sytedor.dialer.ui.calllog;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.viewholders.LogHistoryItemViews;

/**
 * Adapter class to fill in data for the Call History List.
 */
public class HistoryAdapter extends DexCursorAdapter implements AdapterView.OnItemClickListener
{
	/**
	 * Row 0 is always the header, so cursor row n is shown at adapter position n + 1.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	
	private static final int VIEW_TYPE_HISTORY_ITEM = 1;
	
	private static int MOVE_DURATION = 500;
	
	String mNumber;
	
	private View.OnFocusChangeListener mHeaderFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
				mControls.requestFocus();
		}
	};
	
	Context mContext;
	
	/**
	 * Layout inflater for the header and history rows
	 */
	LayoutInflater mInflater;
	
	View mControls;
	
	boolean mNeedRefresh = false;
	
	public HistoryAdapter(Cursor cursor, Context context, View controls)
	{
		super(context, cursor);
		
		mContext = context;
		mControls = controls;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setExtra(String mNumber)
	{
		this.mNumber = mNumber;
	}
	
	@Override
	public int getCount()
	{
		// The header is counted even without a cursor, so the count is never below 1; 3 calls give
		// 4 rows.
		return (mCursor == null ? 1 : (super.getCount() + 1));
	}
	
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public Cursor getItem(int position)
	{
		final Cursor cursor;
		// The header has no cursor row, so position 0 yields null.
		if (position == 0)
		{
			cursor = null;
			
		} else if (mCursor.moveToPosition(position - 1))
		{
			// This is the shared cursor moved to the row, so read it before another position is
			// requested.
			cursor = mCursor;
			
		} else
		{
			throw new IllegalArgumentException("cannot move to position history adapter");
		}
		return cursor;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_HISTORY_ITEM;
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are plain row positions, with the header included.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;
		if (position == 0)
		{
			// Header and item rows have separate view types, so a recycled view here is always a
			// header.
			if (convertView == null)
			{
				result = mInflater.inflate(R.layout.call_detail_history_header, parent, false);
			}
			// Every header bind hides voicemail and shows the call and SMS controls.
			final View voicemailContainer = result.findViewById(R.id.header_voicemail_container);
			voicemailContainer.setVisibility(View.GONE);
			final View controlsContainer = result.findViewById(R.id.header_call_and_sms_container);
			controlsContainer.setVisibility(View.VISIBLE);
			result.setFocusable(true);
			// Focus that lands on the header is passed on to the controls view.
			result.setOnFocusChangeListener(mHeaderFocusChangeListener);
		} else if (mCursor.moveToPosition(position - 1))
		{
			final int callType = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE));
			
			// The tag is cached only on inflation; recycled rows keep the holder they were created
			// with.
			if (convertView == null)
			{
				result = mInflater.inflate(R.layout.call_detail_history_item, parent, false);
				findAndCacheViews(result, callType);
			}
			
			final LogHistoryItemViews views = (LogHistoryItemViews) result.getTag();
			
			// The tag is the adapter position, which includes the header offset.
			views.primaryAction.setTag(Integer.valueOf(position));
			
			// Cleared first because a recycled row may still show another call's type.
			views.callTypeIconsView.clear();
			views.callTypeIconsView.add(callType);
			views.callTypeIconsView.refresh();
			views.callTypeText.setText(getCalltype(callType));
			
			final long date = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
			final CharSequence dateText = DateUtils.formatDateRange(mContext, date, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
					| DateUtils.FORMAT_SHOW_TIME);
			
			views.dateText.setText(dateText);
			
			// Visibility is set on every bind because recycled rows keep their previous state.
			if (callType == CallLog.Calls.INCOMING_TYPE || callType == CallLog.Calls.OUTGOING_TYPE)
			{
				views.durationText.setVisibility(View.VISIBLE);
				views.durationText.setText(formatDuration(mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DURATION))));
				
			} else
			{
				views.durationText.setVisibility(View.GONE);
			}
		} else
		{
			throw new IllegalArgumentException("cannot move to position history adapter");
		}
		
		return result;
	}
	
	/**
	 * Splits seconds into minutes and seconds: 125 gives 2 and 5, and 45 gives 0 and 45.
	 */
	private String formatDuration(long elapsedSeconds)
	{
		long minutes = 0;
		long seconds = elapsedSeconds;
		if (seconds >= 60)
		{
			minutes = seconds / 60;
			seconds -= minutes * 60;
		}
		return mContext.getString(R.string.callDetailsDurationFormat, minutes, seconds);
	}
	
	private String getCalltype(int calltype)
	{
		return DialerConstants.CALLS.getLabel(mContext, calltype) + ' ' + mContext.getString(R.string.sfc_call);
	}
	
	private void findAndCacheViews(View view, int calltype)
	{
		final LogHistoryItemViews views = LogHistoryItemViews.fromView(view);
		// Sets the first visibility only; getView sets it again on every bind.
		views.durationText.setVisibility(calltype == CallLog.Calls.INCOMING_TYPE || calltype == CallLog.Calls.OUTGOING_TYPE ? View.VISIBLE : View.GONE);
		view.setTag(views);
	}
	
	public void delete(int pos)
	{
		// pos is an adapter position; the entry to clear is named by mNumber and the call's date.
		Cursor cursor = getItem(pos);
		if (cursor == null)
			return;
		mContext.startService(DialappIntentService.createLogClearIntent(mContext, mNumber, cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))));
	}
	
	public void DeleteAll(int pos)
	{
		// Same clear intent as delete, with -1 in place of a call date.
		mContext.startService(DialappIntentService.createLogClearIntent(mContext, mNumber, -1));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		PopupMenu p = new PopupMenu(mContext, view);
		Menu menu = p.getMenu();
		// Any item chosen from this menu deletes the clicked row.
		new MenuHelper().getHistoryMenu(menu, mContext);
		p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				delete(position);
				return true;
				
			}
		});
		p.show();
	}
	
	@Override
	public boolean showScroller(int position)
	{
		return false;
	}
	
	private void animateRemoval(final ListView listview, final View viewToRemove, final int positionToRemove)
	{
		// The list stays disabled until the first layout after the delete.
		listview.setEnabled(false);
		final int viewSize = viewToRemove.getWidth();
		// Layout passes are ignored until the slide-out animation ends.
		mNeedRefresh = false;
		viewToRemove.animate().alpha(0.0f).setDuration(MOVE_DURATION).translationXBy(-viewSize).setListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The listener is cleared so a later animation on this view cannot trigger another
				// delete.
				viewToRemove.animate().setListener(null);
				mNeedRefresh = true;
				delete(positionToRemove);
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
		
		final ViewTreeObserver observer = listview.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onGlobalLayout()
			{
				// Only the first layout after the animation removes the listener and restores the
				// view.
				if (mNeedRefresh)
				{
					// removeOnGlobalLayoutListener exists only from API 16; older releases use the
					// earlier name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						observer.removeOnGlobalLayoutListener(this);
					} else
					{
						observer.removeGlobalOnLayoutListener(this);
					}
					if (viewToRemove != null)
						viewToRemove.animate().setDuration(0).translationXBy(viewSize).alpha(1.0f);
					listview.setEnabled(true);
				}
				
			}
		});
	}
}
