/*
 * Supplies a list view with a short call-log summary: the missed-call item and the last-log item
 * from a loader result, or any list passed to changeData. Each row is inflated once, and its
 * primary area is wrapped in a SwipeItem. Every bind tags the primary and header views with the
 * row position. The click listener, the swipe listener and the custom context menu all read that
 * tag back and call getItem to find the item. getItem refreshes the item from the contact cache
 * and stamps its position. Calls, messages and swipe-menu hiding are routed to the hosting context
 * through IDialerAction and ISwipeCache.
 */
package com.sytedor.dialer.ui.magic;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.assist.ClickHandler;
import com.sytedor.dialer.ui.favorites.ContactViewBinder;
import com.sytedor.dialer.ui.subfeature.SpeedialManagerActivity;
import com.sytedor.dialer.ui.viewholders.CalllogSummaryItemViews;
import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.dialer.utils.DexMenus;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SummaryAdapter extends DexBaseAdapter {

    /**
     * Backing rows. Capacity 2 matches the two entries a summary result can hold. The field
     * becomes null after changeSummaryData(null) or changeData(null), which is why getCount and
     * clear check for null.
     */
    ArrayList<CallogSummaryItem> mData = new ArrayList<CallogSummaryItem>(2);

    LayoutInflater mInflater;
    ContactInfoCache mContactInfoCache;
    final boolean USECONTEXTMENU = false;
    IContactPhotoManager mContactPhotoManager;
    /**
     * When false, getCount reports zero rows, so the list is hidden without discarding mData.
     */
    public boolean mEnable = true;

    ContactViewBinder mVBinder;

    /**
     * Set only when the context implements ISwipeCache. It supplies the menu-state listener for
     * swipe items and hides all open swipe items before an action runs.
     */
    ISwipeCache mSwipeCache;
    /**
     * Created only together with mSwipeCache, so rows get the custom context menu only when the
     * host can also hide swipe items.
     */
    final CustomContextMenu mCMenu;

    public SummaryAdapter(Context context, ContactViewBinder binder) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mContactInfoCache = ContactInfoCache.getInstance(context);
        mContactPhotoManager = ContactPhotoManager.getInstance(context);
        mVBinder = binder;
        if (context instanceof ISwipeCache) {
            mSwipeCache = (ISwipeCache) context;
            mCMenu = new CustomContextMenu();
        } else {
            mCMenu = null;
        }
    }

    /**
     * Changing the flag changes getCount, so the list is told to redraw right away.
     */
    public void setEnabled(boolean enable) {
        mEnable = enable;
        notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Builds a fresh list with the missed-call item first, then the last log, skipping either if
     * null. For example, a holder with only mLastLog yields one row at position 0. A null holder
     * leaves mData null and invalidates the data set instead of reporting a change.
     */
    public void changeSummaryData(CalllogSummaryLoader.ResultHolder callData) {

        if (mData != null) {
            // The old list is emptied in place before being replaced, so any other holder of that
            // list also sees it empty.
            mData.clear();
        }

        ArrayList<CallogSummaryItem> data = null;

        if (callData != null) {
            data = new ArrayList<CallogSummaryItem>(2);
            if (callData.mMissedItem != null) {
                data.add(callData.mMissedItem);
            }
            if (callData.mLastLog != null) {
                data.add(callData.mLastLog);
            }
        }
        mData = data;
        if (callData != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    public void changeData(ArrayList<CallogSummaryItem> callData) {

        // ArrayList.equals compares element by element, so an equal list skips the update. Passing
        // the current list itself also returns here, before the clear below could empty the very
        // list being adopted.
        if (callData != null && callData.equals(mData)) {
            return;
        }
        if (mData != null) {
            mData.clear();
        }
        mData = callData;
        if (callData != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Keeps the same list object and only empties it. Nothing happens when mData is null.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Zero when disabled or when there is no data, so getView and getItem are not called in
        // those states.
        return mEnable && mData != null ? mData.size() : 0;
    }

    @Override
    public CallogSummaryItem getItem(int position) {
        CallogSummaryItem item = mData.get(position);
        item.refresh(mContactInfoCache);
        item.position = position;
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since the list holds at most a few rows and has no stable keys.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean showScroller(int currentlyDisplayedItem) {
        return false;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        if (v == null) {
            // First-time setup for this row. A recycled view skips it and reuses the holder stored
            // in its tag.
            v = mInflater.inflate(R.layout.calllog_summary_list_item, parent, false);
            CalllogSummaryItemViews vs = CalllogSummaryItemViews.fromView(v);

            // wrap the primary action view in a swipeable container
            SwipeItem sv = new SwipeItem(mContext);
            ((ViewGroup) v).removeView(vs.cvs.primaryActionView);
            // The primary view is detached from the row before being handed to the swipe item,
            // since a view can have only one parent. The swipe item is then added to the row in
            // its place.
            sv.setView(vs.cvs.primaryActionView);
            ((ViewGroup) v).addView(sv);
            if (mCMenu != null) {
                sv.setCustomContextMenu(mCMenu);
            }
            sv.setLongClickEnabled(true);
            sv.setSwipeActionEnabled(true);
            // Swipe gestures trigger call or message through mSwipeListener.
            sv.setSwipeListener(mSwipeListener);
            if (mSwipeCache != null) {
                sv.setMenuStateListener(mSwipeCache.getMenuStateListener());
            }

            // Both views share mClick, which tells them apart by view id.
            vs.cvs.primaryActionView.setOnClickListener(mClick);
            vs.hvs.headerActionView.setOnClickListener(mClick);

            v.setTag(vs);
        }

        CalllogSummaryItemViews vs = (CalllogSummaryItemViews) v.getTag();

        final CallogSummaryItem item = getItem(position);
        // The position is re-tagged on every bind because a recycled view may now show a different
        // row. The listeners rely on this tag to find the item.
        vs.cvs.primaryActionView.setTag(item.position);
        vs.hvs.headerActionView.setTag(item.position);

        mVBinder.bindCommonViews(vs.cvs.nameTextView, vs.cvs.numberTextView, item);
        vs.hvs.heading.setText(item.summary_type);

        // A call_type of -1 marks a row without a call record. INVISIBLE keeps the date's layout
        // space so the row does not shift.
        if (item.call_type != -1) {
            vs.cvs.dateTextView.setVisibility(View.VISIBLE);
            // Formats relative to now with minute resolution in abbreviated form, so times under a
            // minute old round at minute granularity.
            CharSequence dateText = DateUtils.getRelativeTimeSpanString(item.date,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE);
            vs.cvs.dateTextView.setText(dateText);
            // The call-type icon is placed to the left of the date text.
            vs.cvs.dateTextView.setCompoundDrawablesWithIntrinsicBounds(
                    DialerConstants.CALLS.getResourceId(mContext, item.call_type), 0, 0, 0);
        } else {
            vs.cvs.dateTextView.setVisibility(View.INVISIBLE);
        }
        mVBinder.setPhoto(vs.cvs.quickContactView, item);
        return v;
    }

    /**
     * Both actions first close every open swipe item. They then find the item from the position
     * tag on the swipe item's main content and pass its number to the host. Analytics failures are
     * caught and printed so they never stop the call or message.
     */
    private SwipeItem.SwipeListener mSwipeListener = new SwipeItem.SwipeListener() {
        @Override
        public void onMessageAction(SwipeItem swipeItem) {
            mSwipeCache.hideAllSwipeItems();
            CallogSummaryItem item = getItem((Integer) swipeItem.mMainContent.getTag());
            ((IDialerAction) mContext).message(item.getNumber());
            try {
                EasyTracker.getInstance().setContext(mContext);
                EasyTracker.getTracker().trackEvent(
                        DialerConstants.AnalyticsConstants.CAT_TEXT,
                        DialerConstants.AnalyticsConstants.ACT_CALL_HIST,
                        DialerConstants.AnalyticsConstants.LAB_SWIPE,
                        BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        public void onCallAction(SwipeItem swipeItem) {
            mSwipeCache.hideAllSwipeItems();
            CallogSummaryItem item = getItem((Integer) swipeItem.mMainContent.getTag());
            ((IDialerAction) mContext).call(item.getNumber());
            try {

                EasyTracker.getInstance().setContext(mContext);
                EasyTracker.getTracker().trackEvent(
                        DialerConstants.AnalyticsConstants.CAT_CALL,
                        DialerConstants.AnalyticsConstants.ACT_CALL_HIST,
                        DialerConstants.AnalyticsConstants.LAB_SWIPE,
                        BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public String getTypeLabel(final int type, final String lable) {
        // Uses the platform's localized name for the phone type. When the type is custom, the
        // given label is returned instead.
        return (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), type, lable);
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in getView to the row position.
            final CallogSummaryItem item = getItem(getfromTag(v));
            if (v.getId() == R.id.layout_primary_action_parent) {
                new ClickHandler().handleMagicClick(mContext, (IDialerAction) mContext,
                        mSwipeCache, DialerConstants.AnalyticsConstants.ACT_CALL_HIST, item.getNumber());
            } else if (v.getId() == R.id.header_action_view) {
                // The speed-dial summary opens the speed-dial manager. Every other summary opens
                // the call log, passing 1 for the missed-call summary and 0 otherwise, followed by
                // 3.
                if (item.summary_type == R.string.sgfc_speeddial) {
                    mContext.startActivity(SpeedialManagerActivity.getlaunchIntent(mContext,
                            -1));
                } else {
                    mContext.startActivity(CallLogActivity.getLaunchIntent(mContext, (item.summary_type == R.string.sfc_missed ? 1
                            : 0), 3));
                }
            }
        }
    };

    private class CustomContextMenu implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener,
            DexMenuItem.CustomMenuCallbacks {
        /**
         * Item from the most recent menu creation. onMenuItemClick acts on it, so a menu must be
         * created before one of its items is clicked.
         */
        CallogSummaryItem mItem;

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {

            mItem = getItem(getfromTag(v));

            MenuHelper.getInstance().getCallLogMenu(mItem, mContext, menu, this, true);

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            boolean handled = true;
            // Shared call-log actions are tried first. Only if none of them handles the item is
            // the clear-history id checked here. Any other id returns false so the click can be
            // handled elsewhere.
            if (!MenuHelper.getInstance().ToDoLogCommonMenu(item, mContext, mItem)) {
                switch (item.getItemId()) {
                    case R.string.sgfc_clear_history:
                        Delete(mItem.position);
                        break;
                    default:
                        handled = false;
                        break;
                }
            }
            return handled;
        }

        @Override
        public void onCreateDexMenus(DexMenus menu, View v) {
            try {
                // The swipe item's main content carries the position tag. If the lookup or menu
                // building throws, all swipe items are hidden rather than leaving one half open.
                mItem = getItem((Integer) ((SwipeItem) v).mMainContent.getTag());
                MenuHelper.getInstance().getDexMenu(mContext, mItem, menu, this, false);
            } catch (Exception e) {
                mSwipeCache.hideAllSwipeItems();
            }
        }
    }

    /**
     * Casts the view's tag to Integer. This depends on getView having tagged the view with its row
     * position.
     */
    private int getfromTag(View v) {
        return (Integer) v.getTag();
    }

    /**
     * Clearing is handed to the intent service using the item's number, with -1L and -1 as the
     * other arguments. The adapter's own rows are not changed here.
     */
    private void Delete(int position) {
        WeakReference<CallogSummaryItem> item = new WeakReference<CallogSummaryItem>(
                getItem(position));
        mContext.startService(DialappIntentService.createLogClearIntent(mContext, item.get()
                .getNumber(), -1L, -1));
    }
}
