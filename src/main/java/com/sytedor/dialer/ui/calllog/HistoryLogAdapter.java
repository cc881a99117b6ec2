/*
 * Adapts a call-log cursor for one number into history rows. Each row shows a call type icon and
 * label, the date and, for incoming and outgoing calls, the duration. A row click opens a
 * MenuHelper popup, and choosing an item deletes that row by starting DialappIntentService with
 * the row's date and _id. The cursor is shared: getItem and getView move it to the requested
 * position before reading.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.viewholders.LogHistoryItemViews;

public class HistoryLogAdapter extends DexCursorAdapter{
    String mNumber;
    LayoutInflater mInflater;
    Context mContext;

    public HistoryLogAdapter(Cursor c, Context context) {
        super(context, c);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setExtra(String number)
    {
        mNumber = number;
    }

    public int getCount() {
        return super.getCount();
    }

    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Returns the shared cursor positioned on the row, not a separate object. Its position changes
     * on the next getItem or getView call, so it must be read right away.
     */
    public Cursor getItem(int position) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalArgumentException("cannot move to position history adapter");
        }
        return mCursor;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The item id is simply the row position.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * One listener serves every row. The row's tag gives the cached views, and primaryAction's tag
     * gives the row position set in getView. Any menu item choice passes that position to delete.
     */
    private View.OnClickListener mPrimaryClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final LogHistoryItemViews vs = (LogHistoryItemViews)view.getTag();
            PopupMenu popup = new PopupMenu(mContext, view);
            new MenuHelper().getHistoryMenu(popup.getMenu(), false, mContext);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    delete((Integer) vs.primaryAction.getTag());
                    return true;
                }
            });
            popup.show();
        }
    };


    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalArgumentException("cannot move to position history adapter");
        }
        // The call type is read before inflation because findAndCacheViews uses it for the initial
        // duration visibility. The block below sets visibility again on every bind, since a
        // recycled row may come from another call type.
        int callType = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE));
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.call_detail_history_item, parent, false);
            findAndCacheViews(convertView, callType);
        }
        final LogHistoryItemViews views = (LogHistoryItemViews) convertView.getTag();
        // Stores the position for the popup menu's delete action.
        views.primaryAction.setTag(position);
        views.callTypeIconsView.clear();
        views.callTypeIconsView.add(callType);
        views.callTypeIconsView.refresh();
        views.callTypeText.setText(getCalltype(callType));

        long tsp = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
        CharSequence dateValue = DateUtils.formatDateRange(mContext, tsp, tsp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        views.dateText.setText(dateValue);

        if (callType == CallLog.Calls.INCOMING_TYPE || callType == CallLog.Calls.OUTGOING_TYPE) {
            views.durationText.setVisibility(View.VISIBLE);
            views.durationText.setText(formatDuration(mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DURATION))));
        } else {
            views.durationText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Splits seconds into minutes and seconds for the format string, e.g. 125 gives 2 and 5. Below
     * 60, minutes stays 0.
     */
    private String formatDuration(long elapsedSeconds) {
        long minutes = 0;
        long seconds = 0;

        if (elapsedSeconds >= 60) {
            minutes = elapsedSeconds / 60;
            elapsedSeconds -= minutes * 60;
        }
        seconds = elapsedSeconds;
        return mContext.getString(R.string.callDetailsDurationFormat, minutes, seconds);
    }

    /**
     * Label for the call type, followed by a space and the call word string.
     */
    private String getCalltype(int calltype)
    {
        return DialerConstants.CALLS.getLabel(mContext, calltype) + " " + mContext.getString(R.string.sfc_call);
    }

    private void findAndCacheViews(View view, int calltype) {
        // Get the view objects for this row
        LogHistoryItemViews views = LogHistoryItemViews.fromView(view);

        views.durationText.setVisibility(calltype == CallLog.Calls.INCOMING_TYPE || calltype == CallLog.Calls.OUTGOING_TYPE ? View.VISIBLE : View.GONE);
        view.setOnClickListener(mPrimaryClick);

        // Cache the views on the tag of the row.
        view.setTag(views);
    }

    /**
     * Reads date and _id from the row at position and puts both into a log-clear intent with a
     * null number.
     */
    public void delete(int position)
    {
        Cursor delcur = getItem(position);
        mContext.startService(DialappIntentService.createLogClearIntent(mContext, null, delcur.getLong(delcur.getColumnIndex(CallLog.Calls.DATE)), delcur.getInt(delcur.getColumnIndex("_id"))));
    }

    /**
     * Clears by number: passes mNumber with -1 for both date and id. The type argument is not
     * used.
     */
    public void deleteAll(int type)
    {
        mContext.startService(DialappIntentService.createLogClearIntent(mContext, mNumber, -1, -1));
    }

    @Override
    public boolean showScroller(int position) {
        return false;
    }
}
