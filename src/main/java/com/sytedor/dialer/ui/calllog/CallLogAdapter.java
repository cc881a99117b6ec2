/*
 * Binds call-log rows from a cursor into swipeable list items. newView wraps the inflated row in a
 * SwipeItem and caches its child views as a tag, and bindView fills them from a CallogListItem and
 * reads call types back from the cursor. Each row's position is stored as a tag on its primary and
 * secondary action views, so the click listeners and the menus look the item up through getItem. A
 * primary tap opens the number's history unless it closed an open swipe item instead. A secondary
 * tap places a call through the hosting context, and setEnable can hide all rows.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.viewholders.CallLogListItemViews;
import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.dialer.utils.DexMenus;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.dialer.utils.L;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.ref.WeakReference;

public class CallLogAdapter extends CallLogCursorAdapter{
	/**
	 * Both swipe actions only close the open swipe items and show a toast.
	 */
	@Deprecated private SwipeItem.SwipeListener mSwipeListener = new SwipeItem.SwipeListener() {
		
		@Override
		public void onMessageAction(SwipeItem swipeItem)
		{
			mSwipeCache.hideAllSwipeItems();
			L.toast(mContext, "onMessageAction");
		}
		
		@Override
		public void onCallAction(SwipeItem swipeItem)
		{
			mSwipeCache.hideAllSwipeItems();
			L.toast(mContext, "onCallAction");
		}
	};
	final boolean USECONTEXTMENU = false;
	private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			// The tag holds the item position set in bindView, and the history screen gets a name
			// only for known contacts.
			final WeakReference<CallogListItem> item = new WeakReference<CallogListItem>(getItem(getfromTag(view)));
			// hideAllSwipeItems returning true means the tap only closed a swipe item, so no
			// activity is started.
			if(item.get() != null)
				if(!mSwipeCache.hideAllSwipeItems())
					mContext.startActivity(HistoryActivity.getLaunchIntent(item.get().getNumber(), (item.get().isKnown())?item.get().getName(mContext):null , false, mContext));
		}
	};
	
	private final View.OnClickListener mSecondaryActionListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			final WeakReference<CallogListItem> item = new WeakReference<CallogListItem>(getItem(getfromTag(view)));
			// The context must implement IDialerAction. Analytics errors are caught and printed,
			// so they do not stop the call that was already placed.
			if(item.get() != null)
			{
				((IDialerAction) mContext).call(item.get().getNumber());
				try{
					EasyTracker.getInstance().setContext(mContext);
					EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_CALL, DialerConstants.AnalyticsConstants.ACT_CALL_HIST, 
							DialerConstants.AnalyticsConstants.LAB_CLICK, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	LayoutInflater mInflater;
	CustomContextMenu mCMenu;
	

	CallLogViewBinder mVGen;
	ISwipeCache mSwipeCache;
	boolean mEnable;
	public CallLogAdapter(Context context, Cursor c, CallLogViewBinder vgen)
	{
		this(context, c, vgen, false);
	}
	
	public CallLogAdapter(Context context, Cursor c, CallLogViewBinder vgen, boolean group) 
	{
		this(context, c, vgen, group, true);
	}
	
	public CallLogAdapter(Context context, Cursor c, CallLogViewBinder vgen, boolean group, boolean enabled) 
	{
		super(context,c,group);
		mEnable = enabled;
		// A null binder is replaced by a default CallLogViewBinder.
		if (vgen == null)
		{
			mVGen = new CallLogViewBinder(context, false);
		}
		else
			mVGen = vgen;
		
		
		mCMenu = new CustomContextMenu();
		mInflater = LayoutInflater.from(context);
		
		// mSwipeCache is set only here, yet newView and the listeners call it, so the context is
		// expected to implement ISwipeCache.
		if (context instanceof ISwipeCache)
		{
			mSwipeCache = (ISwipeCache) context;
		}
	}
	
	/**
	 * Disabling makes getCount report zero, so the list shows no rows while the cursor stays as it
	 * is.
	 */
	public void setEnable (boolean enable)
	{
		mEnable = enable;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (mEnable)
		{
			return super.getCount();
		}
		else {
			return 0;
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor, CallogListItem item) 
	{
		final SwipeItem bmv = (SwipeItem) view;
		final CallLogListItemViews vs = (CallLogListItemViews) bmv.mMainContent.getTag();
		
		final boolean isKnown = item.isKnown();
		vs.primaryActionView.setVisibility(View.VISIBLE);
		// These position tags are read back by the click listeners and the menus.
		vs.primaryActionView.setTag(Integer.valueOf(item.position));
		vs.secondaryActionView.setTag(Integer.valueOf(item.position));
		mVGen.bindCommonViews(vs.nameTextView, vs.numberTextView, vs.secondaryActionView, isKnown, item ,item.info);
		// The call button's word shows and hides with the button (hidden for private numbers).
		bmv.mMainContent.findViewById(R.id.secondary_action_text).setVisibility(vs.secondaryActionView.getVisibility());
		mVGen.bindPhoto(vs.quickContactView, item, item.info);

		vs.callTypeIconsView.clear();
		
		// In grouped mode an item covers noOfItems rows ending at lastPostion. The loop walks
		// backwards from there, adding one call-type icon per row and leaving item.date at the
		// lowest-index row read. For example, lastPostion 7 and noOfItems 3 read rows 7, 6 and 5.
		if (mGroup)
		{	
			if(mCursor.moveToPosition(item.lastPostion))
			{
				for (int i = 0; i < item.noOfItems; i++) 
				{
					vs.callTypeIconsView.add(mCursor.getInt(INDEX_TYPE));
					item.date = mCursor.getLong(INDEX_DATE);
					mCursor.moveToPrevious();
				}
			}
		}
		else
		{
	
			// The ungrouped path first checks that the cursor is open and then shows a single
			// icon.
			if ((mCursor != null) && (!(mCursor.isClosed())) && mCursor.moveToPosition(item.lastPostion))
			{
				vs.callTypeIconsView.add(mCursor.getInt(INDEX_TYPE));
			}
		}
		vs.callTypeIconsView.refresh();
		mVGen.bindDateText(vs.dateTextView, vs.nameTextView, item.date, false, item.info,item.noOfItems);
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent, CallogListItem item) 
	{
		// The row is inflated without being attached and is then wrapped in a SwipeItem, which is
		// what the list receives. bindView casts to SwipeItem and reads the cached views through
		// its mMainContent tag.
		final View fv = mInflater.inflate(R.layout.call_log_list_item, parent, false);

		final SwipeItem dv = new SwipeItem(context);		
		dv.setCustomContextMenu(mCMenu);
		dv.setView(fv);
		dv.setLongClickEnabled(true);
		dv.setSwipeListener(mSwipeListener);
		dv.setMenuStateListener(mSwipeCache.getMenuStateListener());
		findAndCacheViews(fv);
		return dv;
	}

	/**
	 * There is one row layout, so every position reports view type 0.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	private void findAndCacheViews(View v) {
		// Get the views to bind to
		final CallLogListItemViews vs = CallLogListItemViews.fromView(v);
		vs.primaryActionView.setOnClickListener(mPrimaryActionListener);	

		vs.secondaryActionView.setOnClickListener(mSecondaryActionListener);
		
		v.setTag(vs);
	}

	private boolean isLastOfSection(Cursor c) 
	{

		if (c.isClosed()) 
		{
			return false;
		}
		return c.isLast();
	}	
	
	/**
	 * The view's tag must be an Integer position, as bindView sets on the action views.
	 */
	private int getfromTag(View v)
	{
		return (Integer) v.getTag();
	}
	
	@Override
	public boolean showScroller(int position) 
	{
		return false;
	}

	/**
	 * Serves both the long-press context menu and the custom menu. The item found while building a
	 * menu is kept in mItem for the later click handler.
	 */
	private class CustomContextMenu implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, DexMenuItem.CustomMenuCallbacks 
	{
		CallogListItem mItem;
		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{
			return MenuHelper.getInstance().ToDoLogCommonMenu  (item, mContext, mItem);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) 
		{
			mItem = getItem(getfromTag(v));
			MenuHelper.getInstance().getCallLogMenu(mItem ,mContext, menu, this, true);
		}

		@Override
		public void onCreateDexMenus(DexMenus menu, View v) 
		{
			// Here the position is read from the primary action view inside the SwipeItem. Any
			// failure while building the menu closes the open swipe items instead.
			try 
			{
				final CallLogListItemViews vs = (CallLogListItemViews) ((SwipeItem)v).mMainContent.getTag();
				mItem = getItem((Integer) vs.primaryActionView.getTag());
				MenuHelper.getInstance().getDexMenu(mContext, mItem, menu, this, true);
			}
			catch (Exception e)
			{
				mSwipeCache.hideAllSwipeItems();
			}
		}
	}
	
	/**
	 * Starts DialappIntentService with a log-clear intent for the number at the given position.
	 */
	public void Delete(int postion)
	{
		final WeakReference<CallogListItem> item = new WeakReference<CallogListItem>(getItem(postion));
		mContext.startService(DialappIntentService.createLogClearIntent(mContext, item.get().getNumber(), -1L, -1));
	}
}
