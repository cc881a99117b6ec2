/*
 * Runs the main dialer screen. On first creation it adds a dialpad fragment to R.id.frame and a
 * suggestion fragment to R.id.frame_content. Text typed into mSearchView, or pushed there by the
 * dialpad through onDialpadQueryChanged, reaches mPhoneSearchQueryTextListener, which swaps
 * frame_content between the suggestion, dummy, smart-dial and regular search fragments. The flags
 * mInDialpadSearch, mInRegularSearch and mInDummySearch record which search fragment is current,
 * and at most one of them is true. Every search transaction goes on the back stack, so
 * exitSearchUi can pop them all and return to the suggestions. Open swipe menus are tracked in
 * mSwipeViews, and most user actions collapse them first.
 */
package com.sytedor.dialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.tordemex.konotor.Konotor;
import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.assist.TelephonyInfo;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.ui.assist.UiNotificationHelper;
import com.sytedor.dialer.ui.magic.DialpadFragmentKK;
import com.sytedor.dialer.ui.magic.DummySearchFragment;
import com.sytedor.dialer.ui.magic.RegularSearchFragment;
import com.sytedor.dialer.ui.magic.SearchFragment;
import com.sytedor.dialer.ui.magic.SmartSearchFragment;
import com.sytedor.dialer.ui.magic.SuggestionBaseFragment;
import com.sytedor.dialer.ui.magic.SuggestionFragmentKK;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Main dialer screen. Hosts the dialpad together with the suggestion and
 * search fragments, and swaps the content fragment as the search query
 * changes.
 */
public class KitkatActivity extends DialerBaseActivity implements View.OnClickListener,
		DialpadFragmentKK.OnDialpadQueryChangedListener, DialpadFragmentKK.OnDialpadFragmentStartedListener,
		OnListFragmentScrolledListener, UiNotificationHelper.NotificationCountListener, ISwipeCache {

	/**
	 * True on API 19 and later; gates the withLayer() animations and the
	 * getFragmentManager().isDestroyed() checks below.
	 */
	public static final boolean KITKATABOVE = Build.VERSION.SDK_INT >= 19;

	private static final String TAG = "KITKAT";

	/**
	 * Tags let enterSearchUi and showDummySearchUI find an existing fragment with
	 * findFragmentByTag and reuse it instead of creating a new one.
	 */
	private static final String TAG_DIALPAD_FRAGMENT = "dialppad";
	private static final String TAG_SMARTDIAL_SEARCH_FRAGMENT = "smartsfrag";
	private static final String TAG_REGULAR_SEARCH_FRAGMENT = "regulrsearch";
	private static final String TAG_DUMMY_SEARCH_FRAGMENT = "dummyfrag";

	/**
	 * Matched in onActivityResult to pick out the speech recognizer's reply.
	 */
	private static final int REQUEST_CODE_VOICE_SEARCH = 21;

	/**
	 * Shown while the search field has focus but is still empty; set through onAttachFragment.
	 */
	DummySearchFragment mDummySearchFragment;
	/**
	 * Fragment for searching phone numbers using the alphanumeric keyboard.
	 */
	RegularSearchFragment mRegularSearchFragment;

	/**
	 * Fragment for searching phone numbers using the dialpad.
	 */
	SmartSearchFragment mSmartSearchFragment;

	/**
	 * Default content of frame_content when no search UI is active; filled either lazily by
	 * getFragmentInstance or by onAttachFragment.
	 */
	SuggestionFragmentKK mSuggestionFragment;
	/**
	 * The main dialpad fragment which can display the dialpad.
	 */
	DialpadFragmentKK mDialpadFragment;
	/**
	 * Whether or not we are currently in search mode
	 */
	private boolean mInDialpadSearch;
	/**
	 * Together with mInDialpadSearch and mInDummySearch, this names the fragment that
	 * enterSearchUi or showDummySearchUI must remove next; all false means the suggestion fragment
	 * is showing.
	 */
	private boolean mInRegularSearch;
	private boolean mInDummySearch;
	/**
	 * Last query pushed from the dialpad into the search view.
	 */
	String mDialpadQuery;
	/**
	 * Last text seen by the text watcher; an identical callback is ignored, and the value is saved
	 * across recreation under KEY_SEARCH_QUERY.
	 */
	private String mSearchQuery;

	/**
	 * Read from preferences in onResume only, so it holds the last resumed value and is false on a
	 * freshly constructed activity; it decides whether the dialpad stays visible when attached and
	 * whether onRestart reopens it.
	 */
	public boolean DIALPADMODE = false;
	private final boolean mResetSearchUI = false;
	private View mSearchViewContainer;
	private View mVoiceSearchButton;
	private EditText mSearchView;
	private View mSearchViewCloseButton;

	private View mFragmentsFrame;
	private View mBottomPaddingView;
	private View mActionBar;

	/**
	 * Bundle keys for the three search-mode flags and the query, written in onSaveInstanceState
	 * and read in onCreate and onRestoreInstanceState.
	 */
	private static final String KEY_IN_REGULAR_SEARCH_UI = "in_regular_search_ui";
	private static final String KEY_IN_DUMMY_SEARCH_UI = "in_dummy_search_ui";
	private static final String KEY_IN_DIALPAD_SEARCH_UI = "in_dialpad_search_ui";
	private static final String KEY_SEARCH_QUERY = "search_query";

	private Button mExtraRight;
	private Button mExtraLeft;
	private PopupMenu mMenu;

	public UiNotificationHelper mUiNotificationHelper;

	/**
	 * Set from the weekly missed count in onNotificationCountUpdated; refresh uses it to show or
	 * hide the left extra button.
	 */
	boolean mUnreadIssues = false;

	public KitkatActivity() {
		mInRegularSearch = false;
		mInDialpadSearch = false;
		mDialpadQuery = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// On first creation the fragments are added here; after recreation the FragmentManager
		// restores them itself, so only the search-mode flags are read back.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.add(R.id.frame, new DialpadFragmentKK(),
					TAG_DIALPAD_FRAGMENT);
			transaction.replace(R.id.frame_content,
					SuggestionBaseFragment.getInstance(this));
			transaction.commit();
		} else {
			mInRegularSearch = savedInstanceState
					.getBoolean(KEY_IN_REGULAR_SEARCH_UI);
			mInDialpadSearch = savedInstanceState
					.getBoolean(KEY_IN_DIALPAD_SEARCH_UI);
			mInDummySearch = savedInstanceState
					.getBoolean(KEY_IN_DUMMY_SEARCH_UI);
		}
	}

	@Override
	protected void onNewIntent(final Intent newIntent) {

		try {
			// The "extswpcng" extra asks for the wallpaper to be reapplied; any exception is
			// swallowed so super.onNewIntent still runs.
			boolean cng = newIntent.getBooleanExtra("extswpcng", false);
			if (cng) {
				applyWallpaper(getWallPaperPath(PreferenceApp
						.getInstance(KitkatActivity.this)));
			}
		} catch (Exception e) {
		}

		super.onNewIntent(newIntent);
	}

	@Override
	protected void onRestart() {
		// Reopens the dialpad without animation when the preference read at the last onResume asks
		// for dialpad mode.
		if (DIALPADMODE) {
			showDialpadFragment(false);
		}
		super.onRestart();
	}

	@Override
	protected void onStart() {
		// Needs mUiNotificationHelper, created in initVariables; the loaders started here are
		// destroyed again in onStop.
		mUiNotificationHelper.initLoaders(getLoaderManager(), this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Read on every resume, so a change in settings takes effect the next time the screen
		// returns.
		DIALPADMODE = pref.getBoolean(
				getString(R.string.pk_behaviour_dialpad_show), false);
		hideAllSwipeItems();

		initKonotor();

		super.onResume();
	}

	private void initKonotor() {

		// Runs on a new thread because GoogleCloudMessaging.register blocks on the network; a
		// thread is started on every resume. Both branches configure Konotor the same way and
		// differ only in identity: a user with a primary email is identified by user name and
		// email, anyone else as "Guest" with the device's ANDROID_ID. Any failure is only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					if (((DialerApplication) mContext.getApplicationContext())
							.getPrimaryEmail() != null) {

						Konotor.getInstance(getApplicationContext())
								.withUserName(
										((DialerApplication) mContext
												.getApplicationContext())
												.getUserName())
								.withIdentifier(
										((DialerApplication) mContext
												.getApplicationContext())
												.getPrimaryEmail())
								.withFeedbackScreenTitle(
										getString(R.string.app_name_dialer))
								.withSupportName(
										getString(R.string.konotor_support_name))
								.withUsesCustomSupportImage(true)
								.withNoGcmRegistration(true)
								.withGcmProjectId(
										"YOUR_GCM_SENDER_ID")
								.withUsesCustomNotificationImage(true)
								.withWelcomeMessage(
										getString(R.string.konotor_welcome_message))
								.withUserEmail(
										((DialerApplication) mContext
												.getApplicationContext())
												.getPrimaryEmail())
								.init(
										"YOUR_KONOTOR_APP_ID", // App ID
										"YOUR_KONOTOR_APP_KEY"); // App key

						GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(mContext);
						// The registration id returned here is handed to Konotor so it can deliver
						// push messages.
						String regid = gcm.register("YOUR_GCM_SENDER_ID");
						Konotor.getInstance(getApplicationContext())
								.updateGcmRegistrationId(regid);

					} else {
						Konotor.getInstance(getApplicationContext())
								.withUserName("Guest")
								.withIdentifier(
										Settings.Secure.getString(mContext
												.getContentResolver(),
												Settings.Secure.ANDROID_ID))
								.withFeedbackScreenTitle(
										getString(R.string.app_name_dialer))
								.withSupportName(
										getString(R.string.konotor_support_name))
								.withUsesCustomSupportImage(true)
								.withNoGcmRegistration(true)
								.withGcmProjectId(
										"YOUR_GCM_SENDER_ID")
								.withUsesCustomNotificationImage(true)
								.withWelcomeMessage(
										getString(R.string.konotor_welcome_message))
								.init(
										"YOUR_KONOTOR_APP_ID", // App ID
										"YOUR_KONOTOR_APP_KEY"); // App key

						GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(mContext);
						String regid = gcm.register("YOUR_GCM_SENDER_ID");
						Konotor.getInstance(getApplicationContext())
								.updateGcmRegistrationId(regid);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onStop() {
		mUiNotificationHelper.destroyLoaders(getLoaderManager());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Detaches the watcher so text changes during teardown don't drive fragment transactions.
		mSearchView.removeTextChangedListener(mPhoneSearchQueryTextListener);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The query is put back through onRestoreInstanceState, and the search-mode flags through
		// onCreate.
		outState.putString(KEY_SEARCH_QUERY, mSearchQuery);
		outState.putBoolean(KEY_IN_REGULAR_SEARCH_UI, mInRegularSearch);
		outState.putBoolean(KEY_IN_DIALPAD_SEARCH_UI, mInDialpadSearch);
		outState.putBoolean(KEY_IN_DUMMY_SEARCH_UI, mInDummySearch);
	}

	/**
	 * Restores the search query after rotation
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// setText fires mPhoneSearchQueryTextListener, so a non-empty saved query re-enters the
		// matching search UI.
		mSearchView.setText(savedInstanceState.getString(KEY_SEARCH_QUERY));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected Runnable onCreateRunnable() {
		return mOnCreateRunnable;
	}

	@Override
	protected int getContentViewid() {
		return R.layout.activity_kitkat;
	}

	@Override
	protected void initVariables() {
		super.initVariables();
		mSearchView = (EditText) findViewById(R.id.search_view);
		mSearchViewContainer = findViewById(R.id.search_view_container);
		mSearchViewCloseButton = findViewById(R.id.search_close_button);
		mFragmentsFrame = findViewById(R.id.frame_content);
		mActionBar = findViewById(R.id.fake_action_bar);
		mBottomPaddingView = findViewById(R.id.dialtacts_bottom_padding);

		mExtraRight = (Button) findViewById(R.id.action_extra_right);
		mExtraLeft = (Button) findViewById(R.id.action_extra_left);
		// Popup anchored on the soft menu view; its items are inflated right below, before any
		// showMenu call.
		mMenu = new PopupMenu(mContext, findViewById(R.id.softmenu));
		// Inflated here, on the UI thread, so the menu is filled before the first showMenu().
		getMenuInflater().inflate(R.menu.dialtacts_options,
				mMenu.getMenu());
		// Created here, before onStart uses it to start loaders.
		mUiNotificationHelper = new UiNotificationHelper(this);
	}

	Runnable mStartRunnable = new Runnable() {

		@Override
		public void run() {
		}
	};

	@Override
	protected void initListener() {
		findViewById(R.id.button_calllog).setOnClickListener(this);
		findViewById(R.id.button_dialpad).setOnClickListener(this);
		findViewById(R.id.softmenu).setOnClickListener(this);
		mExtraRight.setOnClickListener(this);
		mExtraLeft.setOnClickListener(this);
		mMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Every item is handed to MenuHelper, and returning true marks the click as
				// consumed.
				MenuHelper.getInstance().toDoMainMenu(item, KitkatActivity.this);
				return true;
			}
		});
	}

	Runnable mOnCreateRunnable = new Runnable() {
		@Override
		public void run() {
			DialerApplication.initPaths();
		}
	};

	Runnable mRefreshBottomBar = new Runnable() {
		@Override
		public void run() {
			// Posted with a delay by onNotificationCountUpdated; refresh ignores its argument.
			refresh(getActionBar().getSelectedNavigationIndex());
		}
	};

	@Override
	protected void setUpView(int which) {
		ActionBar bar = getActionBar();
		// The platform action bar is hidden; the view fake_action_bar stands in for it and is
		// toggled by the search-bar animations.
		bar.hide();
		prepareSearchView();
	}

	private void prepareSearchView() {
		mSearchViewCloseButton.setOnClickListener(this);
		mVoiceSearchButton = findViewById(R.id.voice_search_button);
		mVoiceSearchButton.setOnClickListener(this);
		// Removing before adding keeps exactly one watcher registered even if this setup runs more
		// than once.
		mSearchView.removeTextChangedListener(mPhoneSearchQueryTextListener);
		mSearchView.addTextChangedListener(mPhoneSearchQueryTextListener);
		mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Gaining focus shows the dummy search fragment; showDummySearchUI itself checks
				// that the text is empty.
				if (hasFocus) {
					showDummySearchUI();
				}
			}
		});
		mSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					EasyTracker.getInstance().setContext(mContext);
					EasyTracker
							.getTracker()
							.trackEvent(
									DialerConstants.AnalyticsConstants.CAT_SEARCH,
									DialerConstants.AnalyticsConstants.ACT_SEARCH_BAR,
									null,
									BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showDummySearchUI();
			}
		});
		String hintText = getString(R.string.dialer_hint_find_contact);
		Drawable searchIcon = null;

		try {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(R.attr.ic_ab_search, typedValue, true);
			searchIcon = getResources().getDrawable(typedValue.resourceId);
		} catch (Resources.NotFoundException e) {
		}

		if (searchIcon != null) { // add the search icon to the SearchView
			// The icon is a square 1.2 times the text size; for example, 40px text gives a 48x48
			// icon.
			int textSize = (int) (mSearchView.getTextSize() * 1.2);
			searchIcon.setBounds(0, 0, textSize, textSize);

			// The ImageSpan covers only the middle of the three spaces (index 1 to 2), leaving one
			// space on each side of the icon; the fallback hint keeps the same indent without it.
			SpannableStringBuilder ssb = new SpannableStringBuilder("   "); // for the icon
			ssb.append(hintText);
			ssb.setSpan(new ImageSpan(searchIcon), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSearchView.setHint(ssb);
		} else {
			mSearchView.setHint("   " + hintText);
		}
	}

	@Override
	public void setTypeFace(LoadFonts font) {
		mSearchView.setTypeface(font.getSecondary());
	}

	public EditText getSearchView() {
		return mSearchView;
	}

	@Override
	protected Runnable onStartRunnable() {
		return null;
	}

	@Override
	protected void refresh(int which) {

		// INVISIBLE rather than GONE keeps both buttons' space in the layout while hidden.
		mExtraRight
				.setVisibility(PlayStoreReviewActivity.showButton(mContext) ? View.VISIBLE
						: View.INVISIBLE);
		mExtraLeft.setVisibility(mUnreadIssues ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void showMenu() {

		// The popup is refreshed, styled and shown only when the inflated menu has at least one
		// visible item.
		if (mMenu.getMenu().hasVisibleItems()) {
			MenuHelper.getInstance().refreshMainMenu(mMenu.getMenu(), 2,
					mContext);
			MenuHelper.getInstance().setTypeFace(mMenu.getMenu(), null, this);
			mMenu.show();
		}
		TelephonyInfo.getInstance(mContext).toString();
	}

	@Override
	public void startSearchActivity() {

	}

	@Override
	public Fragment getFragmentInstance(String name) {
		// Only the suggestion fragment's class name is recognised; any other name returns null,
		// and the first instance created is cached for later calls.
		if (name.equals(SuggestionBaseFragment.class.getName())) {
			if (mSuggestionFragment == null) {
				mSuggestionFragment = (SuggestionFragmentKK) SuggestionBaseFragment
						.createInstance(mContext);
			}
			return mSuggestionFragment;
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		// Any click first collapses open swipe menus before it is handled.
		hideAllSwipeItems();
		switch (view.getId()) {
		case R.id.search_close_button:
			// Clearing the text makes the watcher leave the search UI; nothing happens when the
			// field is already empty.
			if (!TextUtils.isEmpty(mSearchView.getText())) {
				mDialpadFragment.clearDialpad();
				mSearchView.setText("");
			}
			break;
		case R.id.voice_search_button:
			// If no activity handles speech recognition, the launch throws and a toast is shown
			// instead; the analytics event below is still sent.
			try {
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				startActivityForResult(intent, REQUEST_CODE_VOICE_SEARCH);
			} catch (Exception e) {
				Toast.makeText(mContext, R.string.toast_unspported_action,
						Toast.LENGTH_SHORT).show();
			}
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker
						.getTracker()
						.trackEvent(
								DialerConstants.AnalyticsConstants.CAT_SEARCH,
								DialerConstants.AnalyticsConstants.ACT_VOICE_SEARCH,
								null,
								BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.button_calllog:
			showContacts();

			break;

		case R.id.softmenu:
			showMenu();
			break;

		case R.id.button_dialpad:
			showDialpadFragment(true);
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker
						.getTracker()
						.trackEvent(
								DialerConstants.AnalyticsConstants.CAT_SEARCH,
								DialerConstants.AnalyticsConstants.ACT_CALL_DIALPAD,
								null,
								BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.action_extra_right:
			// The button hides itself before the review screen opens; refresh decides later
			// whether it comes back.
			view.setVisibility(View.INVISIBLE);
			startPlaystoreActivity();
			break;

		case R.id.action_extra_left:
			if (mUiNotificationHelper != null)
				mUiNotificationHelper.show();
			break;
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on menu focuses the search view and opens the keyboard,
		// unless the dialpad is showing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Both branches consume the long press, so with the dialpad showing it does nothing.
			if (!isDialpadShowing()) {

				// Posted so that focus and the keyboard request run after the current key event
				// has been dispatched.
				mSearchView.post(new Runnable() {

					@Override
					public void run() {
						mSearchView.requestFocusFromTouch();
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mSearchView, 0);
						try {
							mSearchView.setSelection(mSearchView.getText()
									.length());
						} catch (Exception e) {
						}
					}
				});
				return true;
			} else {
				return true;
			}
		}

		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Tracking the down event lets the framework report a long press to onKeyLongPress and
			// mark the matching up event as tracked, which onKeyUp requires before it shows the
			// menu.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isTracking()
				&& !event.isCanceled()) {
			showMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onAttachFragment(Fragment frag) {
		// Besides storing the reference, a dialpad attached while DIALPADMODE is false is hidden
		// straight away in a separate transaction.
		if (frag instanceof DialpadFragmentKK) {
			mDialpadFragment = (DialpadFragmentKK) frag;
			if (!DIALPADMODE) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.hide(mDialpadFragment);
				transaction.commit();
			}
		} else if (frag instanceof SuggestionFragmentKK) {
			mSuggestionFragment = (SuggestionFragmentKK) frag;
		} else if (frag instanceof SmartSearchFragment) {
			mSmartSearchFragment = (SmartSearchFragment) frag;
		} else if (frag instanceof RegularSearchFragment) {
			mRegularSearchFragment = (RegularSearchFragment) frag;
		} else if (frag instanceof DummySearchFragment) {
			mDummySearchFragment = (DummySearchFragment) frag;
		}
		super.onAttachFragment(frag);
	}

	/**
	 * Shows the dialpad fragment.
	 */
	public void showDialpadFragment(boolean animate) {
		// Expects mDialpadFragment to be attached already. Animated, it slides in; without
		// animation, setYFraction(0) puts it straight at its resting position. Commit errors, such
		// as committing after state was saved, are swallowed.
		mDialpadFragment.setAdjustTranslationForAnimation(animate);
		mDialpadFragment.onShowCalled();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (animate)
			ft.setCustomAnimations(R.anim.slide_in, 0);
		else
			mDialpadFragment.setYFraction(0);
		ft.show(mDialpadFragment);
		try {
			ft.commit();
		} catch (Exception ignore) {
		}
		try {
			EasyTracker.getInstance().setContext(mContext);
			EasyTracker.getTracker().trackView(
					DialpadFragmentKK.class.getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		hideAllSwipeItems();
	}

	/**
	 * Hides the dialpad fragment.
	 */
	public void hideDialpadFragment(boolean animate, boolean clearDialpad) {
		// Digits are cleared before the visibility check, so clearDialpad takes effect even when
		// the dialpad is already hidden.
		if (mDialpadFragment == null) {
			return;
		}
		if (clearDialpad) {
			mDialpadFragment.clearDialpad();
		}
		if (!mDialpadFragment.isVisible()) {
			// Dialpad is already hidden, so there is nothing to do.
			return;
		}
		// When animated, only an exit animation (slide_out) is set, because the fragment is being
		// hidden.
		mDialpadFragment.setAdjustTranslationForAnimation(animate);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (animate)
			ft.setCustomAnimations(0, R.anim.slide_out);
		ft.hide(mDialpadFragment);
		try {
			ft.commit();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Hides the search bar, optionally sliding it and the content up.
	 */
	@SuppressLint("NewApi")
	public void hideSearchBar(boolean animate) {
		// Any running animation is cancelled and the container reset to fully shown, so the hide
		// always starts from the same place. The container fades and rises by the search view's
		// height over 200 ms and mHideListener then sets it GONE; the content frame rises by the
		// container's height, then snaps back to 0 while the padding and fake action bar are
		// hidden.
		if (animate) {
			mSearchViewContainer.animate().cancel();
			mSearchViewContainer.setAlpha(1);
			mSearchViewContainer.setTranslationY(0);

			ViewPropertyAnimator animator;
			if (KITKATABOVE) {
				animator = mSearchViewContainer.animate().withLayer();
			} else {
				animator = mSearchViewContainer.animate();
			}
			animator.alpha(0).translationY(-mSearchView.getHeight())
					.setDuration(200).setListener(mHideListener);
			if (KITKATABOVE) {
				animator = mFragmentsFrame.animate().withLayer();
			} else {
				animator = mFragmentsFrame.animate();
			}
			animator.translationY(-mSearchViewContainer.getHeight())
					.setDuration(200)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBottomPaddingView.setVisibility(View.GONE);
							mFragmentsFrame.setTranslationY(0);
							mActionBar.setVisibility(View.INVISIBLE);
						}
					});
		} else {
			// Without animation the container is only moved up; its alpha and visibility stay as
			// they were, while the fake action bar is hidden at once.
			mSearchViewContainer.setTranslationY(-mSearchView.getHeight());
			mActionBar.setVisibility(View.INVISIBLE);
		}
	}

	final Animator.AnimatorListener mHideListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			mSearchViewContainer.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean isDialpadShowing() {
		// False when the fragment is not attached yet or is hidden, because a hidden fragment
		// reports isVisible as false.
		return mDialpadFragment != null && mDialpadFragment.isVisible();
	}

	@SuppressLint("NewApi")
	public void showSearchBar() {
		// The reverse of hideSearchBar: the container starts transparent and one container height
		// above its slot, the content frame starts shifted up by the same amount, and both settle
		// at 0 over 200 ms, with visibility restored as soon as the animation starts.
		mSearchViewContainer.animate().cancel();
		mSearchViewContainer.setAlpha(0);
		mSearchViewContainer.setTranslationY(-mSearchViewContainer.getHeight());
		ViewPropertyAnimator animator;
		if (KITKATABOVE) {
			animator = mSearchViewContainer.animate().withLayer();
		} else {
			animator = mSearchViewContainer.animate();
		}
		animator.alpha(1).translationY(0).setDuration(200)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						mSearchViewContainer.setVisibility(View.VISIBLE);
						mActionBar.setVisibility(View.VISIBLE);
					}
				});
		mFragmentsFrame.setTranslationY(-mSearchViewContainer.getHeight());
		if (KITKATABOVE) {
			animator = mFragmentsFrame.animate().withLayer();
		} else {
			animator = mFragmentsFrame.animate();
		}
		animator.translationY(0).setDuration(200)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						mBottomPaddingView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Convenience form that always animates.
	 */
	public void hideSearchBar() {
		hideSearchBar(true);
	}

	private final TextWatcher mPhoneSearchQueryTextListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int after) {
			// Identical text is ignored. If the dialpad is hidden but the text equals the query it
			// pushed, the change still counts as a smart-dial search, and mDialpadQuery is used
			// up. Empty text while a search UI is active leaves it and brings the voice button
			// back. Non-empty text switches fragments only when the mode changes; for example, a
			// regular search on "ab" followed by typing "2" on the visible dialpad calls
			// enterSearchUi(true, ...). Text that turns empty with no search UI active changes
			// nothing.
			final String newText = s.toString();
			if (!newText.equals(mSearchQuery)) {
				mSearchQuery = newText;

				boolean newSearch = isDialpadShowing();
				// Text that was pushed from the dialpad still counts as a
				// dialpad search.
				if (!newSearch && mDialpadQuery != null
						&& mSearchQuery != null
						&& mDialpadQuery.equals(mSearchQuery)) {
					mDialpadQuery = null;
					newSearch = true;
				}

				if (TextUtils.isEmpty(newText) && getInSearchUi()) {
					exitSearchUi();
					mSearchViewCloseButton.setVisibility(View.GONE);
					mVoiceSearchButton.setVisibility(View.VISIBLE);
				}

				else if (!TextUtils.isEmpty(newText)) {
					// The dummy search counts as neither mode, so the first non-empty text typed
					// while it shows always calls enterSearchUi.
					final boolean sameSearchMode = (newSearch && mInDialpadSearch)
							|| (!newSearch && mInRegularSearch);
					if (!sameSearchMode) {
						enterSearchUi(newSearch, newText);
					}
					// The query goes to whichever search fragment reference matches the mode and
					// is already set; the regular fragment is the fallback.
					if (newSearch && mSmartSearchFragment != null)
						mSmartSearchFragment.onQueryTextChange(newText);
					else if (mRegularSearchFragment != null)
						mRegularSearchFragment.onQueryTextChange(newText);
					mSearchViewCloseButton.setVisibility(View.VISIBLE);
					mVoiceSearchButton.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			hideAllSwipeItems();
			if (s != null) {
				// Keeps the cursor at the end after every change, including text set by the
				// dialpad or voice search.
				mSearchView.setSelection(s.length());
			}
		}
	};

	@SuppressLint("NewApi")
	private void enterSearchUi(boolean smartDialSearch, String query) {
		// Skipped once the FragmentManager is destroyed; this check runs only on API 19 and later.
		if (KITKATABOVE && getFragmentManager().isDestroyed())
			return;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		// Removes the fragment the flags say is showing, falling back to the suggestion fragment
		// when no search UI is active.
		if (mInDialpadSearch) {
			transaction.remove(mSmartSearchFragment);
		} else if (mInRegularSearch) {
			transaction.remove(mRegularSearchFragment);
		} else if (mInDummySearch) {
			transaction.remove(mDummySearchFragment);
		} else {
			transaction.remove(mSuggestionFragment);
		}
		final String tag;
		if (smartDialSearch) {
			tag = TAG_SMARTDIAL_SEARCH_FRAGMENT;
		} else {
			tag = TAG_REGULAR_SEARCH_FRAGMENT;
		}

		// Flags are switched before the commit, so exactly one of the three describes the fragment
		// being added.
		mInDialpadSearch = smartDialSearch;
		mInRegularSearch = !smartDialSearch;
		mInDummySearch = false;

		// Reuses the fragment stored under the mode's tag and creates one only when none exists.
		SearchFragment fragment = (SearchFragment) getFragmentManager()
				.findFragmentByTag(tag);
		if (fragment == null) {
			if (smartDialSearch) {
				fragment = new SmartSearchFragment();
			} else {
				fragment = new RegularSearchFragment();
			}
		}

		transaction.replace(R.id.frame_content, fragment, tag);

		// Each search transaction is pushed so exitSearchUi's inclusive pop of the whole back
		// stack brings back the suggestion fragment.
		transaction.addToBackStack(null);
		// The query is handed over before commit, so the fragment has it when it starts.
		fragment.onQueryTextChange(query);
		try {
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void exitSearchUi() {
		if (KITKATABOVE && getFragmentManager().isDestroyed())
			return;
		try {
			// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry on the
			// back stack, undoing all search transactions at once.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			setNotInSearchUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void showDummySearchUI() {
		if (KITKATABOVE && getFragmentManager().isDestroyed())
			return;

		// Only commit if we are not showing already
		if (TextUtils.isEmpty(mSearchView.getText()) && !mInDummySearch) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			if (mInDialpadSearch) {
				transaction.remove(mSmartSearchFragment);
			} else if (mInRegularSearch) {
				transaction.remove(mRegularSearchFragment);
			} else if (mInDummySearch) {
				transaction.remove(mDummySearchFragment);
			} else {
				transaction.remove(mSuggestionFragment);
			}

			final String tag = TAG_DUMMY_SEARCH_FRAGMENT;

			mInDialpadSearch = false;
			mInRegularSearch = false;
			mInDummySearch = true;

			// Reuses a dummy fragment already registered under its tag; the transaction is pushed
			// on the back stack like the other search fragments.
			ListFragment fragment = (ListFragment) getFragmentManager()
					.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = new DummySearchFragment();
			}

			transaction.replace(R.id.frame_content, fragment, tag);

			transaction.addToBackStack(null);
			try {
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True while any of the three search fragments is in frame_content.
	 */
	private boolean getInSearchUi() {
		return mInDialpadSearch || mInRegularSearch || mInDummySearch;
	}

	private void setNotInSearchUi() {
		mInDialpadSearch = false;
		mInRegularSearch = false;
		mInDummySearch = false;
	}

	@Override
	public void onDialpadFragmentStarted() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_VOICE_SEARCH) {
			if (resultCode == RESULT_OK) {
				// Only the first recognition result is used; setting it as text sends it through
				// the text watcher like typed input.
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches.size() > 0) {
					final String match = matches.get(0);
					mSearchView.setText(match);
				} else {
					Log.e(TAG, "Voice search - nothing heard");
				}
			} else {
				Log.e(TAG, "Voice search failed");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDialpadQueryChanged(String query) {
		// Text is compared by content and only pushed when it differs, so setText does not echo
		// back into a repeated update. mDialpadQuery marks the text as coming from the dialpad for
		// the watcher.
		if (!TextUtils.equals(mSearchView.getText(), query)
				&& mDialpadFragment != null && !mDialpadFragment.isDetached()) {
			// Remember the query so the text watcher treats it as a dialpad
			// search.
			mDialpadQuery = query;
			mSearchView.setText(mDialpadQuery);
		}
	}

	@Override
	public void onListFragmentScrollStateChange(int scrollState) {
		// Only a touch-driven scroll reacts; the dialpad is hidden with animation but keeps its
		// digits, the keyboard is closed and swipe menus collapse.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			hideDialpadFragment(true, false);
			hideInputMethod(getCurrentFocus());
			hideAllSwipeItems();
		}
	}

	@Override
	public void onListFragmentScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Does nothing when there is no focused view to take a window token from.
	 */
	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled in this order: close the dialpad, collapse swipe menus, clear the search
		// text, leave the search UI, then default behaviour.
		if (isDialpadShowing()) {
			hideAllSwipeItems();
			hideDialpadFragment(true, false);
		} else if (!hideAllSwipeItems()) {
			if (!TextUtils.isEmpty(mSearchView.getText())) {
				mDialpadFragment.clearDialpad();
				mSearchView.setText("");
			} else if (getInSearchUi()) {
				exitSearchUi();
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void clearDialpad() {
		try {
			// Any exception while clearing, for example with no dialpad attached, is only printed.
			mDialpadFragment.getDigits().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showDialpad(String query) {
		// A hidden dialpad is shown without animation before the query is applied to it.
		if (!isDialpadShowing()) {
			showDialpadFragment(false);
		}
		mDialpadFragment.configureScreenFromIntent(query);
	}

	@Override
	public void showCallLog() {
		startActivity(CallLogActivity.getLaunchIntent(mContext, 0, -1));
	}

	@Override
	public void showContacts() {
		startActivity(AllContactsActivity.getLaunchIntent(mContext));
	}

	@Override
	public void onNotificationCountUpdated(int weeklyMissed, int monthlyMissed) {
		// A weekly count of -1 leaves the previous flag unchanged. Refreshes are debounced: a
		// pending one is cancelled and a new one posted 2 s later, so three updates within a
		// second produce one refresh 2 s after the last.
		if (weeklyMissed != -1) {
			mUnreadIssues = weeklyMissed > 0;
		}
		mHandler.removeCallbacks(mRefreshBottomBar);
		mHandler.postDelayed(mRefreshBottomBar, 2000);
	}

	List<SwipeItem> mSwipeViews;

	@Override
	public List<SwipeItem> getSwipeViewList() {
		// Created lazily with room for two items.
		if (mSwipeViews == null) {
			mSwipeViews = new ArrayList<SwipeItem>(2);
		}
		return mSwipeViews;
	}

	@Override
	public boolean hideAllSwipeItems() {
		boolean handled = false;
		if (mSwipeViews != null && mSwipeViews.size() != 0) {
			for (SwipeItem s : mSwipeViews) {
				s.showFrontView();
			}
			mSwipeViews.clear();
			handled = true;
		}
		return handled;
	}

	private final SwipeItem.MenuStateListener mMenuStateListener = new SwipeItem.MenuStateListener() {
		@Override
		public void onMenuShown(SwipeItem item) {
			// Collapsing and clearing first leaves the newly opened item as the only entry, so at
			// most one swipe menu stays open.
			hideAllSwipeItems();
			getSwipeViewList().add(item);
		}

		@Override
		public void onMenuHidden(SwipeItem item) {
			getSwipeViewList().remove(item);
		}
	};

	@Override
	public SwipeItem.MenuStateListener getMenuStateListener() {
		return mMenuStateListener;
	}

	@Override
	public void onFontInitialized(LoadFonts font) {
		// The font goes to each attached fragment that is tracked here; the dummy search fragment
		// is not passed it.
		if (mDialpadFragment != null) {
			mDialpadFragment.onFontInitialized(font);
		}
		if (mSuggestionFragment != null) {
			mSuggestionFragment.onFontInitialized(font);
		}
		if (mSmartSearchFragment != null) {
			mSmartSearchFragment.onFontInitialized(font);
		}
		if (mRegularSearchFragment != null) {
			mRegularSearchFragment.onFontInitialized(font);
		}
		super.onFontInitialized(font);
	}

	@Override
	public void call(String number) {
		super.call(number);
		// After a call or message, the dialpad is hidden without animation and its digits cleared,
		// and clearing the search text makes the watcher leave any search UI.
		resetUI();
	}

	@Override
	public void message(String number) {
		super.message(number);
		resetUI();
	}

	private void resetUI() {
		hideDialpadFragment(false, true);
		mSearchView.getText().clear();
	}
}
