/*
 * Shows the merged call-log list from FriLogCursorAdapter, and shows nothing until
 * setEnabled(true). newView inflates a call_log_list_item row, and findAndCacheViews attaches
 * shared listeners and a shared context menu. bindView stores the list position as a tag on the
 * primary and secondary views. Every listener reads that tag back and calls getItem to rebuild the
 * item. A primary click opens the number's history. A secondary click starts a call, and a long
 * click on it opens messaging, both reporting an analytics event.
 */
package com.sytedor.dialer.ui.calllog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.ErrandsIntentService;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.ref.WeakReference;

public class FriLogAdapter extends FriLogCursorAdapter {

	public FriLogAdapter(Context context, Cursor c, ViewBinder rBinder) {
		super(context, c);
		mContext = context;
		
		// A null binder gets a new ViewBinder, so mVGen is never null in bindView.
		if(rBinder == null) {
			mVGen = new ViewBinder(context);
		}else {
			mVGen = rBinder;
		}
		
		mCMenu = new CustomContextMenu();
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * False by default, so getCount reports 0 until setEnabled(true). setEnabled notifies the list
	 * so the count is read again.
	 */
	boolean mIsEnabled = false;
	
	public void setEnabled(boolean enabled) {
		mIsEnabled = enabled;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {	
		return mIsEnabled ?  super.getCount() :  0;
	}

	ViewBinder mVGen;
	@Override
	public void bindView(View view, Context context, Cursor cursor, FriListItem item) {
		final CallLogListItemViews views = (CallLogListItemViews) view.getTag();
		final ContactInfoCache.ContactInfo info = mContactInfoCache.getContactInfo(item.getNumber());
		final boolean isKnown = item.isKnown(mContactInfoCache);

		views.primaryActionView.setVisibility(View.VISIBLE);
		
		
		views.bottomDivider.setVisibility(isLastOfSection() ? View.GONE : View.VISIBLE);
		views.listHeaderTextView.setVisibility(View.GONE);
		// item.position is the merged list position from getItem, not a cursor position.
		// getfromTag reads it back for getItem.
		views.primaryActionView.setTag(item.position);
		views.secondaryActionView.setTag(item.position);
		
		mVGen.bindDateText(views.dateTextView,null,item.date,item.isFriday,info);
		mVGen.bindCommonViews(views.nameTextView,views.numberTextView, views.secondaryActionView, isKnown, item,info);
		mVGen.bindPhoto(views.quickContactView, item, info, isKnown);
		
		// The -10 icon is always shown. The call type is added only for items whose isFriday is
		// false, so those rows show two icons and isFriday rows show one.
		views.callTypeIconsView.clear();
	    views.callTypeIconsView.add(-10);
	    if(!item.isFriday) {
	    	 views.callTypeIconsView.add(item.type);
	    }
	    views.callTypeIconsView.refresh();
	}


	private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final WeakReference<FriListItem> item = new WeakReference<FriListItem>(getItem(getfromTag(view)));
            if (item.get()  != null) {
            	// The contact name is passed only for known numbers, and unknown numbers pass
            	// null.
            	mContext.startActivity(IntentHelper.createHistoryIntent(item.get().getNumber(),item.get().isKnown(mContext) ? item.get().getName(mContext) : null,
            			mContext));
            }
            
        }
    };
    
    private final View.OnClickListener mSecondaryActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final WeakReference<FriListItem> item = new WeakReference<FriListItem>(getItem(getfromTag(view)));
            if (item.get()  != null) {
            	mContext.startActivity(IntentHelper.call(item.get().getNumber()));
            	// Tracking runs after the call intent has started, and any exception from it is
            	// only printed.
            	try {
        			EasyTracker.getInstance().setContext(mContext);
        			EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_CALL,
        					DialerConstants.AnalyticsConstants.ACT_CALL_LOG, DialerConstants.AnalyticsConstants.LAB_CALL_SUGG,
        					BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            }
        }
    };
    
    private final View.OnLongClickListener mSecondaryLongActionListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			 final WeakReference<FriListItem> item = new WeakReference<FriListItem>(getItem(getfromTag(v)));
	            if (item.get()  != null) {
	            	mContext.startActivity(IntentHelper.message(item.get().getNumber()));
	            	try {
	        			EasyTracker.getInstance().setContext(mContext);
	        			EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_TEXT,
	        					DialerConstants.AnalyticsConstants.ACT_CALL_LOG, DialerConstants.AnalyticsConstants.LAB_CALL_SUGG,
	        					BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	            	
	            }
			// Returning true consumes the long click, so no ordinary click follows it.
			return true;
		}
	};
	

	/**
	 * One instance serves every row. mItem holds the item of the row whose menu was opened last,
	 * set in onCreateContextMenu and read in onMenuItemClick.
	 */
	private class CustomContextMenu implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        FriListItem mItem;
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
        	
        	// Shared call-log actions get the first chance. Only when MenuHelper returns false is
        	// the clear-interaction item checked, with menu ids being string resource ids here.
        	boolean flag = MenuHelper.getInstance().ToDoLogCommonMenu(item, mContext, mItem);
        	
        	if(!flag) {
        		switch (item.getItemId()) {
            	case R.string.menu_clear_interaction:
            		Delete(mItem.position);
            		flag = true;
                break;
	            default:
	            	flag =  false;
	            break;
            	}
        	}
        	return flag;
        }

		
        @Override
        public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
            mItem = getItem(getfromTag(v));
            MenuHelper.getInstance().getCallLogMenu(mItem, mContext, menu, this,false);
        }
    }
	
	CustomContextMenu mCMenu;	
	LayoutInflater mInflater;

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent,FriListItem item) {
		View rView;
		rView = mInflater.inflate(R.layout.call_log_list_item,parent, false);
		// Get the views to bind to
		findAndCacheViews(rView);
		return rView;
	}
	
	@Override
	public int getViewTypeCount() {
		// With a single view type, every convertView handed back is a call_log_list_item row with
		// the expected tag.
		return 1;
	}
	
	@Override
	public int getItemViewType(final int position) {
	
		return 0;
	}
	
	/**
	 * API 16 and above uses setBackground with the suggestion background. Older versions use
	 * setBackgroundDrawable with the dialpad background instead.
	 */
	@SuppressLint("NewApi")
	private void findAndCacheViews(View view) {
		final CallLogListItemViews views = CallLogListItemViews.fromView(view);
		views.primaryActionView.setOnCreateContextMenuListener(mCMenu);
		views.primaryActionView.setOnClickListener(mPrimaryActionListener);
		views.secondaryActionView.setOnClickListener(mSecondaryActionListener);
		views.secondaryActionView.setOnLongClickListener(mSecondaryLongActionListener);
		views.quickContactView.setBackgroundResource(com.sytedor.dialer.R.drawable.ic_contact_picture_holo_light);
		
		if (Build.VERSION.SDK_INT >= 16) {
            views.primaryActionView.setBackground(mContext.getResources().getDrawable(R.drawable.selectable_background_transparent));
            view.setBackground(mContext.getResources().getDrawable(R.drawable.suggestion_background));
        } else {
        	views.primaryActionView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selectable_background_transparent));
        	view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialpad_background));
        }
		view.setTag(views);
	}
	
	private boolean isLastOfSection() {
		// Always false, so every row's bottom divider stays visible.
		return false;
	}

	/**
	 * Expects the Integer position that bindView sets as the tag. A view without it fails here.
	 */
	private int getfromTag(View v) {
	    return ((Integer) v.getTag()).intValue();
    }
	
	/**
	 * Clears the log through a service, using the number of the item at this list position. The
	 * list itself is not changed here.
	 */
	public void Delete(final int mPosition) {
	    final FriListItem mItem = getItem(mPosition);
    	mContext.startService(ErrandsIntentService.createLogClearIntent(mContext, mItem.getNumber(), -1));
    }



	@Override
	public boolean showScroller(int position) {
		return false;
	}

}
