/*
 * Hosts a contact search screen: an action-bar SearchView sends query text to a
 * RegularSearchFragment placed in the layout's frame. The mode comes from saved state or the
 * launch intent's "type" extra and is passed to the fragment as the "pick" argument. A chosen
 * PhoneBookItem is handed back to the caller through setResultAndFinsish, while back and home
 * cancel. The activity also tracks swipe items with an open menu so that only one stays open, and
 * it starts and stops the contact info cache with visibility.
 */
package com.sytedor.dialer.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SearchView;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;
import com.sytedor.dialer.ui.magic.RegularSearchFragment;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.db.PreferenceApp;

import java.util.ArrayList;

public class SearchActivity extends BaseFragmentActivity implements ISwipeCache, OnListFragmentScrolledListener {
    Context mContext;

    public static final String EXTRA_DATA = "data";
    public static final int MODE_SEARCH = 1;
    int mem = 0;
    public static final int MODE_PICK = 2;
    RegularSearchFragment mSearchFragment;
    SearchView mSearchView;

    /**
     * Shows the soft keyboard when the search view gains focus and hides it when focus leaves, so
     * requestFocus in initSearchView opens the keyboard right away.
     */
    private final View.OnFocusChangeListener mFocuListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                DialerUtils.showInputMethod(v.findFocus(), mContext);
            } else {
                DialerUtils.hideInputMethod(v.findFocus(), mContext);
            }
        }
    };

    int mMode;
    /**
     * Clears a non-empty query with submit set, so the query listener receives the empty text.
     * Returning true takes over the close action, so the view stays expanded instead of
     * iconifying.
     */
    private final SearchView.OnCloseListener mPhoneSearchCloseListener = new SearchView.OnCloseListener() {

        @Override
        public boolean onClose() {
            if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                mSearchView.setQuery(null, true);
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        // Saved state wins over intent extras, so after recreation the mode written in
        // onSaveInstanceState is restored. With neither, or with no "type" key, the mode falls
        // back to MODE_SEARCH.
        Bundle state = null;
        if (savedInstanceState != null) {
            state = savedInstanceState;
        } else if (getIntent() != null) {
            state = getIntent().getExtras();
        }
        mMode = state == null ? MODE_SEARCH : state.getInt("type", MODE_SEARCH);
        configureActionBar();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is replaced on every creation, and the commit is allowed to go through even
        // if state was already saved.
        RegularSearchFragment fragment = RegularSearchFragment.getInstance(this);
        Bundle args = new Bundle();
        args.putBoolean("pick", mMode == MODE_PICK);
        fragment.setArguments(args);
        transaction.replace(R.id.frame, fragment);
        transaction.commitAllowingStateLoss();
        // Wallpaper failures are swallowed so the screen still opens.
        try {
            applyWallpaper(getWallPaperPath(PreferenceApp.getInstance(mContext)));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        // The shared cache runs only between onStart and onStop, while the activity is visible.
        ContactInfoCache.getInstance(mContext).start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        ContactInfoCache.getInstance(mContext).stop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        state.putInt("type", mMode);
        super.onSaveInstanceState(state);
    }

    /**
     * A non-null item returns RESULT_OK with the launching intent (or a new one) carrying it under
     * EXTRA_DATA. Null returns RESULT_CANCELED. The activity finishes either way.
     */
    public void setResultAndFinsish(PhoneBookItem data) {
        if (data != null) {
            Intent result = getIntent();
            if (result == null) {
                result = new Intent();
            }
            result.putExtra(EXTRA_DATA, data);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Non-positive modes become MODE_SEARCH, for example 0 or -1 gives 1, and 2 stays MODE_PICK.
     * Other positive values pass through unchanged.
     */
    public static Intent getlaunchIntent(Context context, int mode) {
        int md = (mode <= 0 ? MODE_SEARCH : mode);
        Intent der = new Intent(context, SearchActivity.class);
        der.putExtra("type", md);
        der.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return der;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DialerConstants.DeviceConstants.update(keyCode);
        switch (keyCode) {
        }
        L.d("ONKEYDOWN", keyCode + "==82           " + event.getAction());

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home cancels and finishes, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            setResultAndFinsish(null);
        }
        return true;
    }

    public void configureActionBar() {
        // The search view is built first so the custom view exists before custom display is
        // enabled.
        initSearchView();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initSearchView() {
        View v = getLayoutInflater().inflate(R.layout.search_action_bar, null);
        mSearchView = (SearchView) v.findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(RegularSearchFragment.getInstance(this));
        mSearchView.setOnCloseListener(mPhoneSearchCloseListener);
        mSearchView.setQueryHint(mContext.getString(R.string.sfc_search));
        getActionBar().setCustomView(v);
        mSearchView.setOnFocusChangeListener(mFocuListener);
        // Iconified by default but expanded at once, so the field is open and focused when the
        // screen appears.
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setIconified(false);
        mSearchView.requestFocus();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard for whatever child of the search view holds focus before the activity
        // loses the foreground.
        if (mSearchView != null) {
            DialerUtils.hideInputMethod(mSearchView.findFocus(), mContext);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        setResultAndFinsish(null);
        super.onBackPressed();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof RegularSearchFragment) {
            mSearchFragment = (RegularSearchFragment) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public Fragment getFragmentInstance(String className) {
        if (RegularSearchFragment.class.getName().equals(className)) {
            if (mSearchFragment == null) {
                mSearchFragment = RegularSearchFragment.createInstance(mContext);
            }
            return mSearchFragment;
        }
        return null;
    }

    /**
     * Swipe items whose menu is currently shown.
     */
    ArrayList<SwipeItem> mSwipeViews;

    @Override
    public ArrayList<SwipeItem> getSwipeViewList() {
        if (mSwipeViews == null) {
            mSwipeViews = new ArrayList<SwipeItem>(2);
        }
        return mSwipeViews;
    }

    @Override
    public boolean hideAllSwipeItems() {
        if (mSwipeViews == null || mSwipeViews.size() == 0)
            return false;
        for (SwipeItem swipeItem : mSwipeViews) {
            swipeItem.showFrontView();
        }
        mSwipeViews.clear();
        return true;
    }

    private final SwipeItem.MenuStateListener mMenuStateListener = new SwipeItem.MenuStateListener() {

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

    @Override
    public SwipeItem.MenuStateListener getMenuStateListener() {
        return mMenuStateListener;
    }

    @Override
    public void onListFragmentScrollStateChange(int state) {
        // Only a touch-driven scroll closes open menus. Fling and idle states leave them as they
        // are.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideAllSwipeItems();
        }
    }

    @Override
    public void onListFragmentScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

}
