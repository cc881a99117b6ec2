/*
 * Hosts a three-page dialer: action bar tabs and a ViewPager backed by DialerPager are kept in
 * step, and refresh redraws the bottom buttons for whichever page is current. The selected tab is
 * saved to the "tabmemory" preference in onDestroy and restored in onCreate. mTaskHandler delays
 * showing the popup menu and runs the unread-count icon refresh. In onStart a background task asks
 * for a location fix when the newest stored one is more than an hour old, adds a sync account,
 * updates the call-log badge, sends analytics and runs ProblemHelper. Issue counts from
 * UiNotificationHelper reach the bottom bar through a delayed refresh.
 */
package com.sytedor.dialer.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.assist.IntentHandler;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.assist.ProblemHelper;
import com.sytedor.dialer.assist.TextOverlayDrawable;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.service.StartService;
import com.sytedor.dialer.ui.assist.UiNotificationHelper;
import com.sytedor.dialer.ui.calllog.CallLogFragment;
import com.sytedor.dialer.ui.favorites.PhoneBookFragment;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.location.PlacesUpdateService;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.io.IOException;
import java.util.Locale;

public class DialerActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLongClickListener, ActionBar.TabListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, UiNotificationHelper.NotificationCountListener {

	/**
	 * Its loaders are started in onStart and destroyed in onStop, with this activity as the count
	 * listener.
	 */
	public UiNotificationHelper mUiNotificationHelper;

	/**
	 * These cached fragments are filled either lazily by getFragmentInstance or by
	 * onAttachFragment when the framework reattaches fragments.
	 */
	private DialpadFragment mDialpadFragment;
	private CallLogFragment mCallLogFragment;
	private PhoneBookFragment mPhoneBookFragment;

	/**
	 * The {@link ViewPager} that will display the Tabs
	 */
	private ViewPager mViewPager;
	private DialerPager mAdapter;

	Context mContext;

	public static final String CALL_ORIGIN_DIALTACTS = "com.sytedor.dialer.DialerActivity";

	public static final String EXTRA_CALL_ORIGIN = "com.sytedor.dialer.CALL_ORIGIN";
	private ImageButton mActionButton;
	private ImageButton mExtraRight;
	private ImageButton mExtraLeft;

	public IntentHandler mIntenthandler;

	/**
	 * The handler is created along with the activity, so its messages run on the main thread.
	 * Message 1 opens the popup menu. Message 2 starts an icon refresh.
	 */
	public Handler mTaskHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 1) {
				showMenu(findViewById(R.id.softmenu));
			} else if (msg.what == 2) {
				// Any other queued message 2 is dropped first, so each delivery starts only one
				// refresher thread.
				mTaskHandler.removeMessages(2);
				new Thread(mIconRefresher).start();
			}
			return true;
		}
	});
	/**
	 * Started on its own thread in onStart because it runs provider queries and a blocking token
	 * fetch.
	 */
	Runnable mOnStartTask = new Runnable() {

		@Override
		public void run() {
			// Rows come back newest first, so the first row holds the latest stored location time.
			Cursor cr = getContentResolver().query(((DialerApplication) getApplicationContext()).getContentUri(BaseProvider.LOCATION), null, "timestamp", null,
					"timestamp" + " DESC");
			if (cr != null && cr.moveToFirst()) {
				// Example: a fix stored 90 minutes ago gives 5,400,000 ms, which is more than
				// 3,600,000, so the client connects and onConnected forwards a new location.
				if (System.currentTimeMillis() - cr.getLong(cr.getColumnIndex("timestamp")) > DateUtils.HOUR_IN_MILLIS) {
					if (mLocationClient != null)
						mLocationClient.connect();
				}
			} else if (!(cr != null && cr.moveToFirst())) {
				if (mLocationClient != null)
					mLocationClient.connect();
			}
			if (cr != null)
				cr.close();

			// Runs only when a primary email is known and sync is not already added and enabled.
			// Auth and security errors are printed, and auto sync is still turned on.
			if (((DialerApplication) mContext.getApplicationContext()).getPrimaryEmail() != null && !StartSync.isSyncAddedAndEnabled(mContext)) {
				try {
					StartSync.addSyncAccount(mContext, AppUtils.getIdToken(mContext, ((DialerApplication) mContext.getApplicationContext()).getPrimaryEmail()));
				} catch (UserRecoverableAuthException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (SecurityException ex) {
					ex.printStackTrace();
				}
				StartSync.setAutoSync(mContext);
			}
			// Called directly on this background thread, because the refresher hands its UI work
			// back through runOnUiThread.
			mIconRefresher.run();
			try {
				// Sends the row count of the dialer logs table as the event value, or "false" with
				// 0 when the table is empty.
				Cursor c5 = getContentResolver().query(((DialerApplication) getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS), null, null, null, null);
				EasyTracker.getInstance().setContext(mContext);
				if (c5 != null && c5.moveToFirst()) {
					EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_SUGG, "true", null, (long) c5.getCount());
				} else {
					EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_SUGG, "false", null, 0l);
				}
				if (c5 != null)
					c5.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Any failure here is printed and swallowed, so onStart itself is never affected.
				ProblemHelper.findIssues(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	IconRefresher mIconRefresher = new IconRefresher();
	/**
	 * Reads the unread count off the UI thread, then updates the call-log tab icon and the action
	 * button overlay on the UI thread.
	 */
	class IconRefresher implements Runnable {

		@Override
		public void run() {
			Cursor c3 = null;
			try {
				c3 = CursorBuilder.getUnreadCursor(mContext);
			} catch (Exception e2) {
			}

			// A null cursor, an empty cursor or a failed query all give -1, so "0" is never shown
			// as a count.
			final int unreadCount = (c3 != null && c3.moveToFirst()) ? c3.getCount() : -1;

			if (c3 != null)
				c3.close();
			final boolean isCallogShown = mViewPager.getCurrentItem() != 1 ? false : true;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Example: with 4 unread rows and the dialer page shown, the tab icon gets
					// "!". With the call-log page shown, the tab mark is cleared and "4" is drawn
					// on the action button drawable instead.
					String otxt = unreadCount == -1 ? null : String.format(Locale.getDefault(), "%d", unreadCount);
					((TextOverlayDrawable) (getActionBar().getTabAt(1).getIcon())).setValue(!isCallogShown && otxt != null ? "!" : null, 1.0f, 0.0f, 3);
					if (isCallogShown) {
						mActionShowCallLogDrawable.setValue(otxt, 1.0f, 0.0f, 3);
					}
				}
			});
		}
	}
	/**
	 * Serves a fixed three pages. Their indexes match the tab tags and positions made in setUpView
	 * and the tab numbers used by refresh.
	 */
	public class DialerPager extends FragmentPagerAdapter {

		private static final int TAB_INDEX_COUNT = 3;

		public static final int TAB_INDEX_DIALER = 0;

		public static final int TAB_INDEX_CALL_LOG = 1;

		public static final int TAB_INDEX_FAVORITES = 2;

		public DialerPager(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch (position) {
				case TAB_INDEX_DIALER:
					f = DialpadFragment.getInstance((DialerActivity) mContext);
					break;
				case TAB_INDEX_CALL_LOG:
					f = CallLogFragment.getInstance((DialerActivity) mContext);
					break;
				case TAB_INDEX_FAVORITES:
					f = PhoneBookFragment.getInstance((DialerActivity) mContext);
					break;
				default:
					// Only positions 0 to 2 exist; any other position is an error.
					throw new IllegalStateException("No fragment at position " + position);
			}
			return f;
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}
	}
	/**
	 * Redraws the bottom bar for the tab selected at the time it runs. It is posted with a delay
	 * from onNotificationCountUpdated.
	 */
	Runnable mRefreshBottomBar = new Runnable() {

		@Override
		public void run() {
			refresh(getActionBar().getSelectedNavigationIndex());

		}
	};

	/**
	 * Request code 11 makes onActivityResult refresh the call log list when login returns.
	 */
	public void startLoginActivity() {
		Intent loginIntent = new Intent(mContext, LoginActivity.class);
		startActivityForResult(loginIntent, 11);
	}
	/**
	 * initVariables has to run before setUpView, refresh and initListener, because all three use
	 * the views, adapter and drawables it creates. The saved tab defaults to 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_dialer);
		initVariables();
		setUpView(PreferenceLocal.getInstance(mContext).getInt("tabmemory", 0));
		refresh(PreferenceLocal.getInstance(mContext).getInt("tabmemory", 0));
		initListener();
		// The launch intent is handled only on a fresh start, so it is not handled again when the
		// activity is recreated from saved state.
		if (savedInstanceState == null)
			mIntenthandler.onIntent(getIntent(), null);
		Intent i = new Intent();
		i.setAction("com.sytedor.friday.location.FETCH");
		sendBroadcast(i);
		// Stores the install time once. The first launch with no primary email opens login once,
		// because the flag is cleared before the login screen starts.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (PreferenceLocal.getInstance(mContext).getLong("installtsp", -1L) == -1L)
					PreferenceLocal.getInstance(mContext).addPreference("installtsp", System.currentTimeMillis());
				if (PreferenceLocal.getInstance(mContext).getBoolean("newfirsttime", true) && ((DialerApplication) getApplication()).getPrimaryEmail() == null) {
					PreferenceLocal.getInstance(mContext).addPreference("newfirsttime", false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							startLoginActivity();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Saves the current tab for the next onCreate. Removing pending messages stops a delayed
		// menu or refresh from running after destroy.
		PreferenceLocal.getInstance(mContext).addPreference("tabmemory", getActionBar().getSelectedTab().getPosition());
		mTaskHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * The popup menu is anchored on the softmenu view. The location client uses this activity for
	 * both its connection and its failure callbacks.
	 */
	private void initVariables() {
		mIntenthandler = new IntentHandler(this);
		mActionButton = (ImageButton) findViewById(R.id.action_button);
		mExtraRight = (ImageButton) findViewById(R.id.action_extra_right);
		mExtraLeft = (ImageButton) findViewById(R.id.action_extra_left);
		mMenu = new PopupMenu(mContext, findViewById(R.id.softmenu));
		getMenuInflater().inflate(R.menu.dialtacts_options, mMenu.getMenu());
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new DialerPager(getSupportFragmentManager());
		mUiNotificationHelper = new UiNotificationHelper(this);
		mLocationClient = new LocationClient(mContext, this, this);
		mActionShowCallLogDrawable = new TextOverlayDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.ic_action_history_dark));
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new intent before it is passed to the handler.
		setIntent(intent);
		if (mIntenthandler != null)
			mIntenthandler.onIntent(getIntent(), null);
		super.onNewIntent(intent);
	}
	@Override
	protected void onStart() {
		StartService.startDialerService(mContext);// starts dialer service
		new Thread(mOnStartTask).start();
		mUiNotificationHelper.initLoaders(getSupportLoaderManager(), this);
		super.onStart();
	}
	/**
	 * mLocationClient is null after onConnected has run. It is only created in initVariables, so
	 * later starts of this activity never reconnect it.
	 */
	@Override
	protected void onStop() {
		if (mLocationClient != null)
			mLocationClient.disconnect();
		mUiNotificationHelper.destroyLoaders(getSupportLoaderManager());
		super.onStop();
	}
	/**
	 * On the dialpad page, the fragment gets the first chance to consume back. Otherwise
	 * speed-dial mode is stopped, and a root task is moved to the background instead of finishing.
	 * The default back action is used only if that move fails.
	 */
	@Override
	public void onBackPressed() {
		if (!(mViewPager.getCurrentItem() == 0 && DialpadFragment.getInstance(this).onBackPressed())) {
			DialpadFragment.getInstance(this).stopSpeedialMode(false);
			if (isTaskRoot()) {
				if (!moveTaskToBack(false)) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}
	/**
	 * Creates each fragment once per class name and returns the cached one after that. An unknown
	 * class name returns null.
	 */
	@Override
	public Fragment getFragmentInstance(String fragclass) {
		Fragment f = null;
		if (fragclass.equals(DialpadFragment.class.getName())) {
			if (mDialpadFragment == null) {
				mDialpadFragment = DialpadFragment.createInstance(mContext);
			}
			f = mDialpadFragment;
		} else if (fragclass.equals(CallLogFragment.class.getName())) {
			if (mCallLogFragment == null) {
				mCallLogFragment = CallLogFragment.createInstance(mContext);
			}
			f = mCallLogFragment;
		} else if (fragclass.equals(PhoneBookFragment.class.getName())) {
			if (mPhoneBookFragment == null) {
				mPhoneBookFragment = PhoneBookFragment.createInstance(mContext);
			}
			f = mPhoneBookFragment;
		}

		return f;
	}
	/**
	 * Tab 0 hides all three buttons. The other tabs show the action button, show the left button
	 * only while unread issues exist, and show the right button when
	 * PlayStoreReviewActivity.showButton allows it and the button has no tag.
	 */
	private void refresh(int whichtab) {
		if (whichtab == 0) {
			mExtraRight.setVisibility(View.INVISIBLE);
			mExtraLeft.setVisibility(View.INVISIBLE);
			mActionButton.setVisibility(View.INVISIBLE);
		} else {
			boolean show = false;
			if (PlayStoreReviewActivity.showButton(mContext) && (mExtraRight.getTag() == null)) {
				show = true;
			} else {
				show = false;
			}
			if (show)
				mExtraRight.setVisibility(View.VISIBLE);
			mExtraLeft.setVisibility(mUnreadIssues ? View.VISIBLE : View.INVISIBLE);
			mActionButton.setVisibility(View.VISIBLE);
			// On the call-log tab the count overlay drawable is used, and a refresher thread is
			// started to fill it in.
			if (whichtab == 1) {
				mActionButton.setImageDrawable(mActionShowCallLogDrawable);
				new Thread(mIconRefresher).start();
			} else {
				mActionButton.setImageResource(R.drawable.ic_add_contact_holo_dark);
			}
			DialpadFragment.getInstance(this).stopSpeedialMode(false);

		}
		// The tab number is kept as the button's tag, and onClick and onLongClick read it back.
		mActionButton.setTag(whichtab);
	}
	/**
	 * Works only in tab navigation mode. from 2 with tab 1 opens the call log. from 3 with tab 0
	 * loads the "editthis" preference into the dialpad.
	 */
	public void goToTab(int tabid, int from) {
		if (getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {

			if (!(getActionBar().getSelectedNavigationIndex() == tabid))
				getActionBar().setSelectedNavigationItem(tabid);
			if (tabid == 1 && from == 2)
				CallLogFragment.getInstance((DialerActivity) mContext).showCallLog();
			else if (tabid == 0 && from == 3)
				DialpadFragment.getInstance(this).configureScreenFromIntent(PreferenceLocal.getInstance(mContext).getString("editthis", null));
		} else {
			L.w("illegalstate", "cant go to tab now");
		}

	}
	/**
	 * Keeps the cached references pointing at fragments the framework reattaches after recreation,
	 * so getFragmentInstance returns those and not new copies.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof DialpadFragment)
			mDialpadFragment = (DialpadFragment) fragment;
		else if (fragment instanceof CallLogFragment)
			mCallLogFragment = (CallLogFragment) fragment;
		else if (fragment instanceof PhoneBookFragment)
			mPhoneBookFragment = (PhoneBookFragment) fragment;
	}

	/***
	 * SETUP THE ACTION BAR
	 */
	private void setUpView(int which) {
		mViewPager.setAdapter(mAdapter);
		// All tabs are removed first, so calling this again does not add duplicates.
		getActionBar().removeAllTabs();
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ActionBar.Tab mdialerTab;
		ActionBar.Tab mRecentTab;
		ActionBar.Tab mFavoritesTab;

		mdialerTab = getActionBar().newTab().setTag(0);
		mRecentTab = getActionBar().newTab().setTag(1);
		mFavoritesTab = getActionBar().newTab().setTag(2);

		mdialerTab.setIcon(R.drawable.tab_phone);
		// The call-log tab icon must be a TextOverlayDrawable, because IconRefresher casts tab 1's
		// icon to that type.
		mRecentTab.setIcon(new TextOverlayDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.tab_magic_dark)));
		mFavoritesTab.setIcon(R.drawable.tab_person);

		mdialerTab.setTabListener(this);
		mRecentTab.setTabListener(this);
		mFavoritesTab.setTabListener(this);

		// Only the tab that matches the restored index is added as selected.
		getActionBar().addTab(mdialerTab, 0, which == 0);
		getActionBar().addTab(mRecentTab, 1, which == 1);
		getActionBar().addTab(mFavoritesTab, 2, which == 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code is passed on. The menu key opens the popup after 100 ms through message
		// 1. super still handles each key.
		DialerConstants.DeviceConstants.update(keyCode);
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				startSearchActivity();
				break;
			case KeyEvent.KEYCODE_MENU:
				mTaskHandler.sendEmptyMessageDelayed(1, 100L);
				break;
		}
		L.d("ONKEYDOWN", keyCode + "==" + KeyEvent.KEYCODE_MENU + "           " + event.getAction());
		return super.onKeyDown(keyCode, event);
	}
	private void initListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// A swipe selects the matching tab. Both this listener and onTabSelected check that
			// the target differs before setting it, which stops them from calling each other in a
			// loop.
			@Override
			public void onPageSelected(int position) {
				refresh(position);
				if (getActionBar().getSelectedNavigationIndex() != position)
					getActionBar().setSelectedNavigationItem(position);
				try {
					EasyTracker.getInstance().setContext(mContext);
					switch (position) {
						case 0:
							EasyTracker.getTracker().trackView(DialpadFragment.class.getName());
							break;
						case 1:
							EasyTracker.getTracker().trackView(CallLogFragment.class.getName());
							break;
						case 2:
							EasyTracker.getTracker().trackView(PhoneBookFragment.class.getName());
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mActionButton.setOnClickListener(this);
		mExtraRight.setOnClickListener(this);
		mExtraLeft.setOnClickListener(this);
		mActionButton.setOnLongClickListener(this);
		findViewById(R.id.softsearch).setOnClickListener(this);
		findViewById(R.id.softsearch).setOnLongClickListener(this);
		findViewById(R.id.softmenu).setOnClickListener(this);
		// Item clicks are passed to MenuHelper, and the menu always reports them as handled.
		mMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MenuHelper.getInstance().toDoMainMenu(item, DialerActivity.this);
				return true;
			}
		});
	}

	public void startPlaystoreActivity() {
		Intent pintent = new Intent(mContext, PlayStoreReviewActivity.class);
		// Request code 14 makes onActivityResult redraw the bottom bar, so the review button state
		// is updated.
		startActivityForResult(pintent, 14);
	}
	@Override
	public void onClick(View v) {
		Integer whichTab;
		switch (v.getId()) {
			case R.id.softsearch:
				startSearchActivity();
				break;
			case R.id.softmenu:
				showMenu(v);
				break;
			case R.id.action_button:
				// The tag set by refresh says which tab is current. Tab 0 does nothing, and the
				// button is hidden there anyway.
				whichTab = ((Integer) v.getTag()).intValue();
				if (whichTab == 1) {
					CallLogFragment.getInstance((DialerActivity) mContext).showCallLog();
				} else if (whichTab == 2) {
					CustomDialog.getAddContactDialog(mContext, null).show();
				}
				break;
			case R.id.action_extra_right:
				// The button is hidden and its tag cleared before the review screen opens.
				v.setVisibility(View.INVISIBLE);
				v.setTag(null);
				startPlaystoreActivity();
				break;
			case R.id.action_extra_left:
				if (mUiNotificationHelper != null) {
					mUiNotificationHelper.show();
				}

				break;
			default:
				break;
		}
	}
	/**
	 * On the dialpad page, text longer than two characters, for example "12+3", is passed to
	 * calculateUsingBODMAS. A non-null result is shown as a long toast half the screen height down
	 * from the top, the hint toast is skipped, and the event is returned as not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean success = true;
		Integer whichTab = 0;
		switch (v.getId()) {
			case R.id.softsearch:

				try {
					String data = DialpadFragment.getInstance(this).getEditbox().getText().toString();
					if (data != null && data.length() > 2 && mViewPager.getCurrentItem() == 0) {
						String result = DialerUtils.calculateUsingBODMAS(data);
						if (result != null) {
							Toast t1 = Toast.makeText(mContext, result, Toast.LENGTH_LONG);
							try {
								t1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDisplayMetrics().heightPixels / 2);
							} catch (Exception e) {
							}
							t1.show();
							success = false;
							break;
						}

					}

				} catch (Exception e) {
				}
				// Reached when there is no result or an error occurs; a short hint toast is shown.
				Toast.makeText(mContext, getString(R.string.sfc_search), Toast.LENGTH_SHORT).show();
				break;
			case R.id.action_button:
				whichTab = ((Integer) v.getTag()).intValue();
				if (whichTab == 1) {
					Toast.makeText(mContext, getString(R.string.sgfc_show_callog), Toast.LENGTH_SHORT).show();
				} else if (whichTab == 2) {
					Toast.makeText(mContext, getString(R.string.recentCalls_addToContact), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				// Long presses on other views are returned as not consumed.
				success = false;
		}
		return success;
	}
	private PopupMenu mMenu;
	private LocationClient mLocationClient;
	private void showMenu(View v) {
		// The menu items are rebuilt for the current tab each time before it is shown.
		MenuHelper.getInstance().refreshMainMenu(mMenu.getMenu(), getActionBar().getSelectedNavigationIndex(), mContext);
		mMenu.show();
	}
	public void startSearchActivity() {
		Intent sintent = SearchActivity.getlaunchIntent(mContext, 1);
		startActivity(sintent);
	}
	/**
	 * Any existing "dialog" fragment is removed in the same transaction. The transaction is added
	 * to the back stack, so back closes the new dialog.
	 */
	public void show(int which, String extra) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
		// Create and show the dialog.
		CustomDialogFragment newFragment = CustomDialogFragment.newInstance(which, extra);
		newFragment.show(ft, "dialog");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 14:
				refresh(getActionBar().getSelectedNavigationIndex());
				break;
			case 11:
				CallLogFragment.getInstance(this).refreshListUI();
				break;
			case 13:
				CallLogFragment.getInstance(this).refreshListUI();
				// Result codes 4001 and 4002 finish the activity and end the process. Request 2005
				// does this only for 4002.
				if (resultCode == 4001) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else if (resultCode == 4002) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			case 2005:
				if (resultCode == 4002) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The action button image on the call-log tab. IconRefresher writes the unread count onto it.
	 */
	TextOverlayDrawable mActionShowCallLogDrawable;
	public void showAddContactDialog() {
	}
	/**
	 * Reselecting the call-log or phonebook tab scrolls that fragment back to its beginning.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		if (mViewPager.getCurrentItem() != tab.getPosition()) {
			mViewPager.setCurrentItem(tab.getPosition(), true);
		}
		if (tab.getPosition() == 1) {
			CallLogFragment.getInstance((DialerActivity) mContext).showBeginning();
		}
		if (tab.getPosition() == 2) {
			PhoneBookFragment.getInstance((DialerActivity) mContext).showBeginning();
		}
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		if (mViewPager.getCurrentItem() != tab.getPosition()) {
			mViewPager.setCurrentItem(tab.getPosition(), true);
		}

	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

	}

	int mWhich;
	int mem = 0;
	/**
	 * Set by onNotificationCountUpdated and read by refresh to show or hide the left button.
	 */
	boolean mUnreadIssues = false;
	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}
	/**
	 * A one-time fix: the last location is sent to PlacesUpdateService, then the client is
	 * disconnected and released.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (mLocationClient != null && mLocationClient.isConnected()) {
			Intent locationintent = new Intent(mContext, PlacesUpdateService.class);
			locationintent.putExtra("com.google.android.location.LOCATION", mLocationClient.getLastLocation());
			mContext.startService(locationintent);
			mLocationClient.disconnect();
			mLocationClient = null;
		}
	}
	@Override
	public void onDisconnected() {

	}
	/**
	 * Repeated updates are merged into one redraw. Example: counts of 3 and then 0, arriving 500
	 * ms apart, give a single refresh 2000 ms after the second, with mUnreadIssues false.
	 */
	@Override
	public void onNotificationCountUpdated(int unreadIssuesCount, int totalIssuesCount) {
		mUnreadIssues = unreadIssuesCount > 0;
		mTaskHandler.removeCallbacks(mRefreshBottomBar);
		mTaskHandler.postDelayed(mRefreshBottomBar, 2000L);
	}
}
