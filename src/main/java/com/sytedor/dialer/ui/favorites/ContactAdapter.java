/*
 * Turns phone-number rows into list items whose clickable part sits inside a SwipeItem, and dials
 * the number on tap. Constructors chain down to one taking a ContactViewBinder, which fills each
 * row in bindView. That constructor also takes the context as an ISwipeCache for swipe-menu state.
 * Each row's clickable view carries its list position as a tag, which the click handler and both
 * menu callbacks turn back into a PhoneBookItem through getItem. Two theme attributes can give
 * first entries and the other entries different backgrounds.
 */
package com.sytedor.dialer.ui.favorites;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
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
import com.sytedor.dialer.ui.viewholders.ContactListItemViews;
import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.dialer.utils.DexMenus;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

public class ContactAdapter extends PhoneCursorAdapter {

	LayoutInflater mInflater;
	ContactViewBinder mVBind;
	/**
	 * This is null when the context is not an ISwipeCache, yet newView and the click handler
	 * dereference it, so the adapter needs such a context.
	 */
	ISwipeCache mSwipeCache;
	final CustomMenu mCMenu;
	/**
	 * Optional: when set, it sees each click first, and returning true stops the call.
	 */
	final PhoneCursorAdapter.SelectionCallback mSelectionCallback;

	public ContactAdapter(Context context, Cursor cursor, ContactViewBinder.Mode searchMode) {
		this(context, cursor, searchMode, true, null);
	}

	public ContactAdapter(Context context, Cursor cursor, ContactViewBinder.Mode searchMode,
			boolean isCmenuEnabled,
			PhoneCursorAdapter.SelectionCallback callback) {
		this(context, cursor, new ContactViewBinder(context, searchMode), isCmenuEnabled, callback);
	}

	final int RES_BG_EXTRA;
	final int RES_BG_MAIN;

	public ContactAdapter(Context context, Cursor cursor,
			ContactViewBinder b, boolean isCmenuEnabled,
			PhoneCursorAdapter.SelectionCallback callback) {
		super(context, cursor);
		mInflater = LayoutInflater.from(context);
		mSelectionCallback = callback;
		mVBind = b;
		if (context instanceof ISwipeCache) {
			mSwipeCache = (ISwipeCache) context;
			mCMenu = isCmenuEnabled ? new CustomMenu() : null;
		} else {
			mCMenu = null;
		}
		final TypedValue a = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.sbg_contact_list_sub, a, true);
		RES_BG_EXTRA = a.resourceId;
		context.getTheme().resolveAttribute(R.attr.sbg_contact_list_main, a, true);
		RES_BG_MAIN = a.resourceId;
		// Alternating backgrounds apply only when both attributes resolve to nonzero, different
		// resources. Otherwise bindView leaves the row background alone.
		BGDOUBLE = RES_BG_EXTRA != 0 && RES_BG_MAIN != 0 && RES_BG_EXTRA != RES_BG_MAIN;
	}

	public ContactAdapter(Context context, Cursor cursor) {
		this(context, cursor, ContactViewBinder.Mode.NORMAL);
	}

	final boolean BGDOUBLE;
	final boolean USECONTEXTMENU = false;

	/**
	 * A position the cursor cannot reach, such as a stale tag, yields a placeholder instead of an
	 * exception. The placeholder has contact id -1, name "-" and an empty number, but keeps the
	 * requested position.
	 */
	@Override
	public PhoneBookItem getItem(int position) {
		PhoneBookItem item;
		try {
			item = super.getItem(position);
		} catch (Exception e) {
			item = getDummy(position);
		}
		return item;
	}

	private PhoneBookItem getDummy(int pos) {
		PhoneBookItem p = new PhoneBookItem();
		p.contact_id = -1;
		p.name = "-";
		p.number = "";
		p.setFirstOfSection(false);
		p.isFirstEntry = false;
		p.position = pos;
		p.number_type = -1;
		return p;
	}

	/**
	 * Remembers the item whose menu was last built, so onMenuItemClick acts on that item.
	 * MenuHelper builds and handles both the platform context menu and the DexMenus.
	 */
	private class CustomMenu implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener,
			DexMenuItem.CustomMenuCallbacks {
		PhoneBookItem mItem;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return MenuHelper.getInstance().toDoContactMenu(item, mContext, mItem);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			mItem = getItem(getfromTag(v));
			MenuHelper.getInstance().getContactMenu(mContext, mItem, menu, this);
		}

		@Override
		public void onCreateDexMenus(DexMenus menu, View v) {
			try {
				// Here the position tag sits on the SwipeItem's main content. If v is not a
				// SwipeItem or the tag is missing, the open swipe menus are closed instead of
				// building a menu.
				mItem = getItem((Integer) (((SwipeItem) v).mMainContent.getTag()));
				MenuHelper.getInstance().getContactMenu(mContext, mItem, menu, this);
			} catch (Exception e) {
				mSwipeCache.hideAllSwipeItems();
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent, PhoneBookItem item) {
		// The primary action layout is detached from the inflated row before it goes into the
		// SwipeItem, because a view can have only one parent. The wrapper is then appended back to
		// the row root.
		final View v = mInflater.inflate(R.layout.contact_list_item, parent, false);
		SwipeItem dv = new SwipeItem(context);
		if (mCMenu != null)
			dv.setCustomContextMenu(mCMenu);
		dv.setMenuStateListener(mSwipeCache.getMenuStateListener());
		dv.setSwipeActionEnabled(false);
		dv.setLongClickEnabled(true);
		View t = v.findViewById(R.id.layout_primary_action_parent);
		((ViewGroup) v).removeView(t);
		dv.setView(t);
		((ViewGroup) v).addView(dv);
		findAndCacheViews(v, item.isFirstEntry, item.isFirstOfSection());
		return v;
	}

	private void findAndCacheViews(View v, boolean isFirstEntry, boolean isFirstOfSection) {
		final ContactListItemViews vs = ContactListItemViews.fromView(v, isFirstEntry,
				isFirstOfSection);
		// One shared listener serves every row; it finds the item through the position tag that
		// bindView rewrites on each bind, so recycled views resolve to their current position.
		vs.primaryActionView.setOnClickListener(mPrimaryActionListener);
		v.setTag(vs);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor, PhoneBookItem item) {
		final ContactListItemViews vs = (ContactListItemViews) view.getTag();
		vs.primaryActionView.setTag(item.position);
		mVBind.configureHeader(vs, item);
		mVBind.bindCommonViews(vs, item, mCursor);
		mVBind.setPhoto(vs, item);
		mVBind.highLight(vs);
		if (BGDOUBLE) {
			vs.primaryActionView.setBackgroundResource(item.isFirstEntry ? RES_BG_MAIN
					: RES_BG_EXTRA);
		}

	}

	private int getfromTag(View v) {
		return (Integer) v.getTag();
	}

	private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
		public void onClick(View view) {
			final PhoneBookItem item = getItem(getfromTag(view));
			if (item != null) {
				// The callback gets the first say. Only if it is absent or returns false does the
				// tap go on, and analytics then records it whether or not a call was placed,
				// printing and ignoring tracking errors. Dialing needs the context to be an
				// IDialerAction.
				if (mSelectionCallback == null || !mSelectionCallback.onClicked(item)) {
					// Tapping while swipe menus are open only closes them.
					if (!mSwipeCache.hideAllSwipeItems())
						((IDialerAction) mContext).call(item.number);
					try {
						EasyTracker.getInstance().setContext(mContext);
						EasyTracker.getTracker().trackEvent(
								DialerConstants.AnalyticsConstants.CAT_CALL,
								DialerConstants.AnalyticsConstants.ACT_CONTACT,
								DialerConstants.AnalyticsConstants.LAB_CLICK,
								BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	/**
	 * There is a single view type, so any recycled row may be rebound at any position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean showScroller(int position) {
		return true;
	}
}
