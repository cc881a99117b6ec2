/*
 * Hosts the notes screen: an action bar with up navigation and a ViewPager holding one page, a
 * NotesFragment showing all notes, whose tab strip is collapsed to zero height. The add-note
 * dialog is tracked across its life: created from the menu, saved and restored with instance
 * state, offered activity results first, and destroyed with the activity. Swipe items with an open
 * menu are kept in a list; showing one menu closes the others, and back, page changes, resume and
 * touch scrolling close them all. The contact cache is started in onStart and stopped in onStop,
 * and onStart also starts the note indexing service.
 */
package com.sytedor.dialer.ui.subfeature;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.BaseFragmentActivity;
import com.sytedor.dialer.ui.assist.AddNoteDialogBuilder;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NotesManagerActivity extends BaseFragmentActivity implements ISwipeCache ,OnListFragmentScrolledListener {

	private static final String EXTRA_DATA = "data";

	/**
	 * The pager has exactly one page; getItem throws for any other position.
	 */
	public static final int TAB_INDEX_ALL = 0;
	private static final int TAB_INDEX_COUNT = 1;

	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;

	private NotesFragment mAllNotesFragment;

	/**
	 * Created lazily by getSwipeViewList; hideAllSwipeItems treats null as empty.
	 */
	List<SwipeItem> mSwipeViews;

	public final static Intent getLaunchIntent(final Context context) {
		final Intent in = new Intent(context, NotesManagerActivity.class);
		return in;
	}

	AddNoteDialogBuilder mAddNoteDialogBuilder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_withtabs);

		ActionBar ab = getActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.sfc_notes);
		
		fixAbClickAreaIssue(ab);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setOffscreenPageLimit(1);

		TabPageIndicator tabs = (TabPageIndicator) findViewById(R.id.indicator);
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(mOnPageChangeListener);

		// Zero height hides the tab strip while it stays bound to the pager, since one page needs
		// no tabs.
		ViewGroup.LayoutParams params = tabs.getLayoutParams();
		params.height = 0;
		tabs.setLayoutParams(params);

		// Any wallpaper failure is swallowed so the screen still opens.
		try {
			applyWallpaper(getWallPaperPath(PreferenceApp.getInstance(mContext)));
		} catch (Exception e) {
			// Wallpaper failures are ignored
		}
	}

	@Override
	protected void onStart() {

		// Started here and stopped in onStop, so the cache runs only while the activity is
		// visible.
		ContactInfoCache.getInstance(this).start();
		// Requests note indexing on every start, not only the first.
		startService(DialappIntentService.createNoteIndexer(this));
		super.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Records whether the dialog was on screen; its contents are saved separately whenever a
		// builder exists.
		outState.putBoolean("adnotdialogshowing", mAddNoteDialogBuilder != null ? mAddNoteDialogBuilder.getDialog().isShowing() : false);
		if (mAddNoteDialogBuilder != null) {
			mAddNoteDialogBuilder.save(outState);
		}
		super.onSaveInstanceState(outState);
	}
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// A builder is recreated only if the dialog was showing; otherwise mAddNoteDialogBuilder
		// stays null.
		boolean savedDialog = savedInstanceState.getBoolean("adnotdialogshowing", false);
		if (savedDialog) {
			mAddNoteDialogBuilder = new AddNoteDialogBuilder(mContext, null, null);
			mAddNoteDialogBuilder.restore(savedInstanceState);
			mAddNoteDialogBuilder.getDialog().show();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		ContactInfoCache.getInstance(this).stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		hideAllSwipeItems();
		super.onResume();
	}

	
	@Override
	protected void onDestroy() {
		if (mAddNoteDialogBuilder != null) {
			mAddNoteDialogBuilder.destroy();
		}
		super.onDestroy();
	}
	

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			switch (position) {

			case TAB_INDEX_ALL: {
				// Keeps a reference to each fragment the pager creates and passes SHOW_ALL as its
				// screen argument.
				mAllNotesFragment = new NotesFragment();
				Bundle args = new Bundle();
				args.putInt(NotesFragment.EXTRA_SCREEN, NotesFragment.SHOW_ALL);
				mAllNotesFragment.setArguments(args);
				return mAllNotesFragment;
			}

			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press closes any open swipe menus; only when none are open does back
		// leave the screen.
		if (!hideAllSwipeItems()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.note_manager_options, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.getInstance().setTypeFace(menu, null, mContext);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bHandled = true;
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_add_note:
			// Destroys the previous builder before replacing it, so only one add-note dialog is
			// alive.
			if (mAddNoteDialogBuilder != null) {
				mAddNoteDialogBuilder.destroy();
			}
			mAddNoteDialogBuilder = new AddNoteDialogBuilder(mContext, null, null);
			mAddNoteDialogBuilder.getDialog().show();
			break;
		default:
			bHandled = super.onOptionsItemSelected(item);
			break;
		}

		return bHandled;
	}
	
	@Override
	protected void onActivityResult(int reqid, int resid, Intent data) {
		// The dialog gets the first chance at results; they fall through when there is no builder
		// or it declines them.
		if (mAddNoteDialogBuilder == null || !mAddNoteDialogBuilder.handleActivtyResult(reqid, resid, data)) {
			super.onActivityResult(reqid, resid, data);
		}
	}

	@Override
	public List<SwipeItem> getSwipeViewList() {
		if (mSwipeViews == null) {
			mSwipeViews = new ArrayList<SwipeItem>(2);
		}
		return mSwipeViews;
	}

	@Override
	public boolean hideAllSwipeItems() {
		boolean hadItems = false;
		if (mSwipeViews != null && mSwipeViews.size() != 0) {
			for (SwipeItem v : mSwipeViews) {
				v.showFrontView();
			}
			mSwipeViews.clear();
			hadItems = true;
		}
		return hadItems;
	}

	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			hideAllSwipeItems();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public SwipeItem.MenuStateListener getMenuStateListener() {
		return mMenuStateListener;
	}
	
	private final SwipeItem.MenuStateListener mMenuStateListener = new SwipeItem.MenuStateListener() {

		@Override
		public void onMenuShown(SwipeItem view) {
			// Closing the others first keeps at most one item in the list, so the tracked open
			// menu is always this view.
			hideAllSwipeItems();
			getSwipeViewList().add(view);
		}

		@Override
		public void onMenuHidden(SwipeItem item) {
			getSwipeViewList().remove(item);
		}
	};

	@Override
	public void onListFragmentScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onListFragmentScrollStateChange(int scrollState) {
		// Only a touch-driven scroll closes open menus; flinging or going idle leaves them as they
		// are.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			hideAllSwipeItems();
		}
	}
}
