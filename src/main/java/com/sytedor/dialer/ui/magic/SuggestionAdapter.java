/*
 * Cursor-backed list of suggested numbers whose rows are SwipeItem wrappers around a contact row
 * layout. Binding stores each row's item position as the tag of its primary action view. The
 * swipe, tap and menu handlers read that tag back to find the FriListItem, then act on its number
 * through the context as IDialerAction. Swipes call or message, a tap goes to
 * ClickHandler.handleMagicClick, and CustomMenu builds and handles long-press and swipe menus
 * through MenuHelper. An analytics event is sent after each action, and a failure there is only
 * logged.
 */
package com.sytedor.dialer.ui.magic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.ui.CustomDialog;
import com.sytedor.dialer.ui.assist.ClickHandler;
import com.sytedor.dialer.ui.favorites.ContactViewBinder;
import com.sytedor.dialer.ui.viewholders.ContactListItemViews;
import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.dialer.utils.DexMenus;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.cards.CallCard;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

public class SuggestionAdapter extends FriLogCursorAdapter {

	ContactViewBinder mVBind;
	LayoutInflater mInflater;
	IContactPhotoManager mContactPhotoManager;
	/**
	 * When false, getCount reports zero, so the list hides every row while the cursor is kept.
	 */
	boolean mIsEnabled = true;

	final boolean USECONTEXTMENU = false;
	CustomMenu mCMenu;
	ISwipeCache mSwipeCache;

	public SuggestionAdapter(Context context, Cursor c,
			ContactViewBinder vbind) {
		super(context, c);
		mContext = context;
		mCMenu = new CustomMenu();
		mInflater = LayoutInflater.from(context);
		mContactPhotoManager = ContactPhotoManager.getInstance(context);
		mVBind = vbind;
		// Optional here, but newView and the handlers dereference mSwipeCache, so rows can only be
		// created when the context implements ISwipeCache.
		if (context instanceof ISwipeCache)
			mSwipeCache = (ISwipeCache) context;
	}

	public void setEnabled(boolean enabled) {
		mIsEnabled = enabled;
		// notifyDataSetChanged makes the list re-read getCount, so the rows show or hide at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mIsEnabled ? super.getCount() : 0;
	}

	@Override
	public boolean showScroller(int position) {
		return false;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor,
			FriListItem item) {
		// The view comes from newView, so the cast holds. The holder is the one findAndCacheViews
		// tagged onto the inflated row, reached here through mMainContent.
		SwipeItem bmv = (SwipeItem) view;

		ContactListItemViews views = (ContactListItemViews) bmv.mMainContent
				.getTag();

		// This position tag is how every click, swipe and menu handler finds the item for a
		// recycled row.
		views.primaryActionView.setTag(item.position);

		mVBind.bindCommonViews(views.nameTextView, views.numberTextView, item);
		mVBind.setPhoto(views.quickContactView, item);
	}

	public String getTypeLabel(int type, String label) {
		// Platform lookup that gives a localized label for standard types and the given label for
		// custom ones.
		return (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
				mContext.getResources(), type, label);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent,
			FriListItem item) {
		{
			// Wraps the row layout in a SwipeItem with swipe and long-click on, the shared
			// CustomMenu, and the menu state listener of the context.
			View fv = mInflater.inflate(R.layout.contact_list_item, parent,
					false);
			SwipeItem dv = new SwipeItem(context);
			dv.setSwipeActionEnabled(true);
			dv.setLongClickEnabled(true);
			dv.setCustomContextMenu(mCMenu);
			dv.setView(fv);
			dv.setSwipeListener(mSwipeListener);
			dv.setMenuStateListener(mSwipeCache.getMenuStateListener());
			findAndCacheViews(fv);
			return dv;
		}
	}

	@Override
	public int getViewTypeCount() {
		// A single row type lets the list recycle any row for any position.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	private void findAndCacheViews(View view) {
		// Get the views to bind to
		ContactListItemViews views = ContactListItemViews.fromView(view, true,
				false);
		// One shared listener serves all rows and tells them apart by the tag set in bindView.
		views.primaryActionView.setOnClickListener(mPrimaryActionListener);
		view.setTag(views);
	}

	private int getfromTag(View v) {
		// Unboxing throws NullPointerException if the view was never given a position tag.
		return (Integer) v.getTag();
	}

	private SwipeItem.SwipeListener mSwipeListener = new SwipeItem.SwipeListener() {

		@Override
		public void onCallAction(SwipeItem swipeItem) {
			// Closes every open swipe menu before acting, so none stays open once the call starts.
			mSwipeCache.hideAllSwipeItems();
			ContactListItemViews vs = (ContactListItemViews) swipeItem.mMainContent
					.getTag();

			FriListItem item = getItem((Integer) vs.primaryActionView.getTag());
			IDialerAction ac = (IDialerAction) mContext;
			// The context must implement IDialerAction. The call is placed before tracking, so an
			// analytics error cannot stop it.
			ac.call(item.getNumber());
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_CALL,
						DialerConstants.AnalyticsConstants.ACT_SUGGESTION,
						DialerConstants.AnalyticsConstants.LAB_SWIPE,
						BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMessageAction(SwipeItem swipeItem) {
			mSwipeCache.hideAllSwipeItems();
			ContactListItemViews vs = (ContactListItemViews) swipeItem.mMainContent
					.getTag();

			FriListItem item = getItem((Integer) vs.primaryActionView.getTag());
			IDialerAction ac = (IDialerAction) mContext;
			// Same flow as the call action, but sends a message to the number.
			ac.message(item.getNumber());
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_TEXT,
						DialerConstants.AnalyticsConstants.ACT_SUGGESTION,
						DialerConstants.AnalyticsConstants.LAB_SWIPE,
						BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {

			FriListItem item = getItem(getfromTag(view));
			// A null item does nothing.
			if (item != null)
				new ClickHandler().handleMagicClick(mContext,
						(IDialerAction) mContext, mSwipeCache,
						DialerConstants.AnalyticsConstants.ACT_SUGGESTION, item.getNumber());
		}
	};

	private class CustomMenu implements View.OnCreateContextMenuListener,
			MenuItem.OnMenuItemClickListener, DexMenuItem.CustomMenuCallbacks {
		/**
		 * Item of the last row that opened a menu. It is set in onCreateContextMenu or
		 * onCreateDexMenus and read when an entry is clicked.
		 */
		FriListItem mItem;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// MenuHelper handles the shared call-log entries first; only ids it leaves unhandled
			// reach the switch.
			if (MenuHelper.getInstance().ToDoLogCommonMenu(item, mContext,
					mItem)) {
				return true;
			}
			switch (item.getItemId()) {

			case R.string.menu_action_blacklist:
				// Blocking needs a signed-in user; otherwise a toast explains this. The analytics
				// event below is sent in both cases.
				if (((BaseApplication) mContext.getApplicationContext())
						.isSignedIn()) {
					CallCard c = new CallCard();
					try {
						// mMap maps the list position to a source and a position within it. For
						// whichData 1, friday_id and number are read from that row of the
						// adapter's cursor; any other source uses id "-1" and the item's own
						// number.
						FriLogCursorAdapter.TypeMap tm = mMap.get(mItem.position);
						if (tm.whichData == 1) {
							if (mCursor != null
									&& mCursor.moveToPosition(tm.position)) {
								c.mFridayId = mCursor.getString(mCursor
										.getColumnIndex("friday_id"));
								c.mPhoneNumber = mCursor
										.getString(mCursor
												.getColumnIndex("number"));
							}
						} else {
							c.mFridayId = "-1";
							c.mPhoneNumber = mItem.getNumber();
						}
						CustomDialog.showBlockContactDialog(mContext, c);
						mSwipeCache.hideAllSwipeItems();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.toast_unexpected_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, R.string.toast_feature_in_signin,
							Toast.LENGTH_LONG).show();
				}
				try {
					EasyTracker.getInstance().setContext(mContext);
					EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_BLOCK_CONTACT,
							DialerConstants.AnalyticsConstants.ACT_SUGGESTION,
							DialerConstants.AnalyticsConstants.LAB_MENU_LONG_CLICK,
							BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns true for the blacklist entry whatever happened; unknown ids return false
				// so other handlers may take them.
				return true;
			}
			return false;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			mItem = getItem(getfromTag(v));
			MenuHelper.getInstance().getCallLogMenu(mItem, mContext, menu,
					this, false);
		}

		@Override
		public void onCreateDexMenus(DexMenus menu, View v) {
			// Any failure, such as a view that is not a SwipeItem or has no tag, closes the swipe
			// items instead of showing a menu.
			try {
				ContactListItemViews vs = (ContactListItemViews) ((SwipeItem) v).mMainContent
						.getTag();

				FriListItem item = getItem((Integer) vs.primaryActionView.getTag());
				mItem = item;
				MenuHelper.getInstance().getDexMenu(mContext, item, menu, this,
						false);
			} catch (Exception e) {
				mSwipeCache.hideAllSwipeItems();
			}

		}
	}
}
