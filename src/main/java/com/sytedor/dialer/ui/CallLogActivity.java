/*
 * Shows the call history as two swipeable tabs, one with every call and one limited to a single
 * call type, with a popup menu that changes that type. The pager adapter builds both list
 * fragments and reads the shared mFilterType both when it creates the filtered fragment and when
 * it titles the second tab. Changing the filter must therefore update the live fragment and then
 * refresh the tab indicator. Open swipe rows are tracked in one list, which page changes, touch
 * scrolls, resume and the back key all empty by closing each row.
 */
package com.sytedor.dialer.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupMenu;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.assist.TypefaceSpan;
import com.sytedor.dialer.ui.calllog.CallLogFragment;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallLogActivity extends BaseFragmentActivity implements ISwipeCache, OnListFragmentScrolledListener {

    public static final int TAB_INDEX_ALL = 0;

    public static final int TAB_INDEX_FILTERED = 1;

    private static final int TAB_INDEX_COUNT = 2;

    private static final String EXTRA_DATA = "data";

    private static final String EXTRA_FILTER_TYPE = "filtype";

    /**
     * Builds the intent that opens this screen, with scrn as the starting tab index (TAB_INDEX_ALL
     * or TAB_INDEX_FILTERED). A filtertype of -1 leaves the extra out, so onCreate keeps its
     * default of CallLog.Calls.MISSED_TYPE.
     */
    public static final Intent getLaunchIntent(Context context, int scrn, int filtertype) {
        Intent in = new Intent(context, CallLogActivity.class);
        in.putExtra(EXTRA_DATA, scrn);
        if (-1 != filtertype) {
            in.putExtra(EXTRA_FILTER_TYPE, filtertype);
        }
        return in;
    }

    private ViewPagerAdapter mViewPagerAdapter;

    private CallLogFragment mAllCallsFragment;

    private CallLogFragment mFilteredCallsFragment;

    private ViewPager mViewPager;

    private PopupMenu mFilterMenu;

    /**
     * Call type shown by the filtered tab. getPageTitle and getItem read it and the filter menu
     * changes it; it defaults to missed calls when the launch intent carries no filter extra.
     */
    private int mFilterType = CallLog.Calls.MISSED_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_list_withtabs);

        int index = 0;
        // Any failure while reading the extras is ignored, which leaves index at 0 (the all-calls
        // tab) and keeps the default filter type.
        try {
            index = getIntent().getIntExtra(EXTRA_DATA, index);
            mFilterType = getIntent().getIntExtra(EXTRA_FILTER_TYPE, mFilterType);
        } catch (Exception e) {
        }

        ActionBar ab = getActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.sgfc_call_history);

        fixAbClickAreaIssue(ab);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // With only two pages, a limit of one keeps both pages alive side by side, so swiping
        // between them does not rebuild either list.
        mViewPager.setOffscreenPageLimit(1);

        final TabPageIndicator tabs = (TabPageIndicator) findViewById(R.id.indicator);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(mOnPageChangeListener);
        mTabs = tabs;

        // The popup is anchored to the filter action view and filled from the logfilter_options
        // menu; its items pick the call type for the second tab.
        mFilterMenu = new PopupMenu(mContext, findViewById(R.id.action_filter));

        getMenuInflater().inflate(R.menu.logfilter_options, mFilterMenu.getMenu());

        mFilterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_filter_missed:
                        mFilterType = CallLog.Calls.MISSED_TYPE;
                        break;
                    case R.id.menu_filter_incoming:
                        mFilterType = CallLog.Calls.INCOMING_TYPE;
                        break;
                    case R.id.menu_filter_outgoing:
                        mFilterType = CallLog.Calls.OUTGOING_TYPE;
                        break;
                    default:
                        break;

                }
                // The filtered fragment is assigned only when the pager instantiates its page, so
                // it can still be null here.
                if (mFilteredCallsFragment != null) {
                    mFilteredCallsFragment.changeFilterType(mFilterType);
                }
                // Refreshes the tab titles so the second tab's label, computed from mFilterType in
                // getPageTitle, matches the new choice.
                tabs.notifyDataSetChanged();
                return true;
            }
        });
        findViewById(R.id.action_filter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the filter always switches to the filtered tab before the menu opens.
                mViewPager.setCurrentItem(TAB_INDEX_FILTERED);
                Menu menu = mFilterMenu.getMenu();
                MenuHelper.getInstance().setTypeFace(menu, null, CallLogActivity.this);

                // Every item is made visible again and then the active type is hidden, so the menu
                // only offers a change; with missed calls active it lists just incoming and
                // outgoing.
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setVisible(true);
                }
                if (mFilterType == CallLog.Calls.MISSED_TYPE) {
                    menu.findItem(R.id.menu_filter_missed).setVisible(false);
                } else if (mFilterType == CallLog.Calls.INCOMING_TYPE) {
                    menu.findItem(R.id.menu_filter_incoming).setVisible(false);
                } else if (mFilterType == CallLog.Calls.OUTGOING_TYPE) {
                    menu.findItem(R.id.menu_filter_outgoing).setVisible(false);
                }

                mFilterMenu.show();
            }
        });
        // Selecting the first tab and applying the wallpaper share one catch, so a failure in
        // setCurrentItem also skips the wallpaper and the screen stays on the first tab.
        try {
            mViewPager.setCurrentItem(index);
            applyWallpaper(getWallPaperPath(PreferenceApp.getInstance(mContext)));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        // The contact info cache runs only while the activity is started: it is started here and
        // stopped in onStop.
        ContactInfoCache.getInstance(this).start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        ContactInfoCache.getInstance(this).stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Closes any swipe row left open before the screen is shown again.
        hideAllSwipeItems();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press that closes open swipe rows is consumed; only when no row was open does the
        // activity handle it normally.
        if (!hideAllSwipeItems()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dialtacts_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu helper receives true only while the all-calls tab is the current page.
        MenuHelper.getInstance().prepareMenuForCallLog(menu, this, mViewPager.getCurrentItem() == TAB_INDEX_ALL);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z;
        switch (item.getItemId()) {
            // The action bar's up button just finishes the activity. Every other item goes to the
            // menu helper and then to the default handling, whose result is returned.
            case android.R.id.home:
                finish();
                z = true;
                break;
            default:
                MenuHelper.getInstance().toDoCallLogActivityMenu(item, this);
                z = super.onOptionsItemSelected(item);
                break;
        }
        return z;
    }

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Switching tabs closes any open swipe row, so none stays open on the page that has
            // left view.
            hideAllSwipeItems();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Supplies the two call log pages: position 0 is all calls and position 1 is the filtered
     * list.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String t;
            if (position == TAB_INDEX_ALL) {
                t = getString(R.string.sfc_all);
            } else {
                // Any type other than incoming or outgoing, including the default, is labelled as
                // missed.
                if (mFilterType == CallLog.Calls.INCOMING_TYPE) {
                    t = getString(R.string.sfc_incoming);
                } else if (mFilterType == CallLog.Calls.OUTGOING_TYPE) {
                    t = getString(R.string.sfc_outgoing);
                } else {
                    t = getString(R.string.sfc_missed);
                }

            }

            SpannableString s = new SpannableString(t.toUpperCase(Locale.getDefault()));
            // Tab titles use 60 percent of the action bar title dimension, so a 20 px title size
            // gives 12 px tab text.
            float size = getResources().getDimension(TRes.getInstance(mContext).TS_AB_TITLE) * 6 / 10f;
            LoadFonts f = LoadFonts.getInstance(mContext);
            // The custom font is applied only when the font loader is available; bold is always
            // applied across the whole title.
            if (f != null) {
                s.setSpan(new TypefaceSpan(f.getPrimary(), size), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_INDEX_ALL:
                    mAllCallsFragment = new CallLogFragment();
                    Bundle args = new Bundle();
                    // list mode: all calls
                    args.putInt("ashow", 81);
                    mAllCallsFragment.setArguments(args);
                    return mAllCallsFragment;
                case TAB_INDEX_FILTERED:
                    mFilteredCallsFragment = new CallLogFragment();
                    Bundle filteredArgs = new Bundle();
                    // list mode: calls of the selected type only
                    filteredArgs.putInt("ashow", 82);
                    // The filter type is fixed in the arguments at creation; later changes reach
                    // the fragment through changeFilterType instead.
                    filteredArgs.putInt("fctyp", mFilterType);
                    mFilteredCallsFragment.setArguments(filteredArgs);
                    return mFilteredCallsFragment;
            }
            // Throws for any position outside the two tabs.
            throw new IllegalStateException("No fragment at position " + position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class hands back an already restored fragment without calling getItem, so
            // the filtered fragment is captured here to keep the filter menu able to reach it.
            Object item = super.instantiateItem(container, position);
            if (position == TAB_INDEX_FILTERED) {
                mFilteredCallsFragment = (CallLogFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return TAB_INDEX_COUNT;
        }
    }

    TabPageIndicator mTabs;

    @Override
    public List<SwipeItem> getSwipeViewList() {
        // The list is created on first use, sized for the tab count.
        if (mSwipeViews == null) {
            mSwipeViews = new ArrayList<SwipeItem>(TAB_INDEX_COUNT);
        }
        return mSwipeViews;
    }

    List<SwipeItem> mSwipeViews;

    @Override
    public boolean hideAllSwipeItems() {
        // Returns true only when at least one row was open; each row is flipped back to its front
        // view and the list is emptied.
        boolean z = false;
        if (mSwipeViews != null && mSwipeViews.size() != 0) {
            for (SwipeItem swipeItem : mSwipeViews) {
                swipeItem.showFrontView();
            }
            mSwipeViews.clear();
            z = true;
        }
        return z;
    }

    private final SwipeItem.MenuStateListener mMenuStateListener = new SwipeItem.MenuStateListener() {

        @Override
        public void onMenuShown(SwipeItem view) {
            // Opening a row first closes every other one, so afterwards the list holds just the
            // newly opened row.
            hideAllSwipeItems();
            getSwipeViewList().add(view);
        }

        @Override
        public void onMenuHidden(SwipeItem item) {
            // A row that closes by itself is dropped from the list, so back presses no longer
            // count it as open.
            getSwipeViewList().remove(item);
        }
    };

    @Override
    public SwipeItem.MenuStateListener getMenuStateListener() {
        return mMenuStateListener;
    }

    @Override
    public void onListFragmentScrollStateChange(int scrollState) {
        // Only a scroll started by touch closes open rows; other scroll states leave them as they
        // are.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideAllSwipeItems();
        }
    }

    @Override
    public void onListFragmentScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
