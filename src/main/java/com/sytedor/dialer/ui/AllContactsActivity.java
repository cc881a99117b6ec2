/*
 * Hosts two tabs of AllContactsFragment in a ViewPager with a TabPageIndicator, and keeps the open
 * swipe menus of their list rows in check. The tab index is read from the "upcondef" preference in
 * onCreate and written back in onStop, so the activity reopens on the last tab used. Rows report
 * menu open and close through mMenuStateListener into mSwipeViews. Page changes, touch scrolls in
 * a list fragment, onResume and the back key all close those menus through hideAllSwipeItems.
 */
package com.sytedor.dialer.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.R;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.assist.TypefaceSpan;
import com.sytedor.dialer.ui.favorites.AllContactsFragment;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity which hosts {@link AllContactsFragment} tabs for all and favorite contacts.
 * 
 */
public class AllContactsActivity extends BaseFragmentActivity implements ISwipeCache,
        OnListFragmentScrolledListener {
    /**
     * SwipeItem rows whose menu is currently shown; created lazily by getSwipeViewList and emptied
     * by hideAllSwipeItems.
     */
    List<SwipeItem> mSwipeViews;
    public static final int TAB_INDEX_ALL = 0;
    public static final int TAB_INDEX_FAV = TAB_INDEX_ALL + 1;
    /**
     * Equals 2, the tab count returned by getCount and the initial capacity of mSwipeViews.
     */
    private static final int TAB_INDEX_COUNT = TAB_INDEX_FAV + 1;
    private static final String EXTRA_DATA = "data";
    /**
     * {@link SwipeItem.MenuStateListener} instance which will return notification on each
     * {@link SwipeItem} state change
     */
    private final SwipeItem.MenuStateListener mMenuStateListener = new SwipeItem.MenuStateListener() {
        // Opening a menu first closes every other open menu and clears the list, so afterwards the
        // list holds only this view.
        @Override
        public void onMenuShown(SwipeItem view) {
            hideAllSwipeItems();
            getSwipeViewList().add(view);
        }

        @Override
        public void onMenuHidden(SwipeItem view) {
            getSwipeViewList().remove(view);
        }
    };
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Callback for the {@link ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)} to
     * know when user change the fragment
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Switching tabs closes any open menu, so a half-swiped row is not left open on the page
        // being left.
        @Override
        public void onPageSelected(int position) {
            hideAllSwipeItems();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_withtabs);
        final ActionBar lActionBar = getActionBar();
        lActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        lActionBar.setDisplayShowHomeEnabled(true);
        lActionBar.setDisplayHomeAsUpEnabled(true);
        lActionBar.setDisplayShowTitleEnabled(true);
        lActionBar.setTitle(R.string.sgfc_all_contacts);
        fixAbClickAreaIssue(lActionBar);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // With only two tabs, a limit of 1 keeps both fragments alive whichever tab is shown.
        mViewPager.setOffscreenPageLimit(1);

        TabPageIndicator tabs = (TabPageIndicator) findViewById(R.id.indicator);
        tabs.setViewPager(mViewPager);
        // setViewPager makes the indicator the pager's page listener, so the same callback is also
        // given to the indicator to keep receiving page changes.
        tabs.setOnPageChangeListener(mOnPageChangeListener);
        try {
            // Runs after the adapter is set, so setCurrentItem can move to the saved tab; any
            // exception here leaves tab 0 and no wallpaper.
            PreferenceApp lPrefs = PreferenceApp.getInstance(mContext);
            int index = lPrefs.getInt("upcondef", 0);
            mViewPager.setCurrentItem(index);

            String path = getWallPaperPath(lPrefs);
            applyWallpaper(path);

        } catch (Exception lException) {
            // DO NOTHING
        }
    }

    @Override
    protected void onStop() {
        // Saves the visible tab before stopping, so the next onCreate restores it.
        PreferenceApp.getInstance(mContext).addPreference("upcondef",
                mViewPager.getCurrentItem());
        super.onStop();
    }

    /**
     * To provide launcher intent for this component so that interested components can startup this
     * {@link Activity}
     */
    public static Intent getLaunchIntent(Context context) {
        Intent lIntent = new Intent(context, AllContactsActivity.class);
        lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return lIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity rather than navigating to a parent.
            case android.R.id.home: {
                finish();
            }
                break;
            default:
                break;
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    @Override
    protected void onResume() {
        // Closes any menu left open while the activity was in the background.
        hideAllSwipeItems();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes open swipe menus; the activity is left only when none
        // were open.
        if (!hideAllSwipeItems()) {
            super.onBackPressed();
        }
    }

    /**
     * Adapter class used as a adapter for the {@link ViewPager} container
     * 
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Both tabs use the same fragment class and differ only in the "ashow" argument, 71 for
         * all contacts and 72 for favorites; any other position throws.
         */
        @Override
        public Fragment getItem(int position) {
            AllContactsFragment lFragment = null;
            switch (position) {
                case TAB_INDEX_ALL: {
                    lFragment = new AllContactsFragment();
                    Bundle lBundle = new Bundle();
                    lBundle.putInt("ashow", 71);
                    lFragment.setArguments(lBundle);
                }
                    break;
                case TAB_INDEX_FAV: {
                    lFragment = new AllContactsFragment();
                    Bundle lBundle = new Bundle();
                    lBundle.putInt("ashow", 72);
                    lFragment.setArguments(lBundle);
                }
                    break;
                default:
                    throw new IllegalStateException("No fragment at position " + position);
            }
            return lFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableString lTitle = null;
            if (position == TAB_INDEX_ALL) {
                lTitle = new SpannableString(getString(R.string.sfc_all).toUpperCase(
                        Locale.getDefault()));
            } else {
                lTitle = new SpannableString(getString(R.string.sfc_favorites).toUpperCase(
                        Locale.getDefault()));
            }
            // Tab text is 60% of the action bar title size: for a 20px dimension, 20 * 6 / 10
            // gives 12px.
            float lTextSize = getResources().getDimension(
                    TRes.getInstance(mContext).TS_AB_TITLE)
                    * 6 / 10;
            LoadFonts lFontLoader = LoadFonts.getInstance(mContext);
            // Without a font loader the title keeps the default typeface but is still made bold
            // below.
            if (lFontLoader != null) {
                lTitle.setSpan(new TypefaceSpan(lFontLoader.getPrimary(), lTextSize), 0, lTitle
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            lTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, lTitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return lTitle;
        }

        @Override
        public int getCount() {
            return TAB_INDEX_COUNT;
        }

    }

    @Override
    public Fragment getFragmentInstance(String tag) {
        return null;
    }

    @Override
    public List<SwipeItem> getSwipeViewList() {
        // Capacity is only a starting size; the list grows if more rows are added.
        if (mSwipeViews == null) {
            mSwipeViews = new ArrayList<SwipeItem>(TAB_INDEX_COUNT);
        }
        return mSwipeViews;
    }

    @Override
    public boolean hideAllSwipeItems() {
        boolean lIsHidden = false;
        // Returns true only when at least one menu was open and has now been closed, which
        // onBackPressed uses to decide whether to consume the key.
        if (mSwipeViews != null && mSwipeViews.size() != 0) {
            for (SwipeItem view : mSwipeViews) {
                view.showFrontView();
            }
            mSwipeViews.clear();
            lIsHidden = true;
        }
        return lIsHidden;
    }

    @Override
    public SwipeItem.MenuStateListener getMenuStateListener() {
        return mMenuStateListener;
    }

    @Override
    public void onListFragmentScrollStateChange(int scrollState) {
        // Only a finger-driven scroll closes menus; fling and idle states leave them as they are.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideAllSwipeItems();
        }
    }

    @Override
    public void onListFragmentScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }
}
