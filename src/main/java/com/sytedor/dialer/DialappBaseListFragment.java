/*
 * Connects a list fragment to its activity and to the app's shared fonts. In onStart, if the
 * activity implements OnListFragmentScrolledListener, the fragment becomes the list's scroll
 * listener and forwards both scroll callbacks to the activity; it also reports a screen view to
 * EasyTracker. onActivityCreated and onFontInitialized apply a font set through setTypeFace only
 * when its ID differs from the last one applied. onFontInitialized then reattaches the adapter so
 * the rows are redrawn.
 */
package com.sytedor.dialer;

import android.app.ListFragment;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.utils.LoadFonts;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base list fragment that forwards scroll events to its activity and handles
 * font changes.
 */
public abstract class DialappBaseListFragment extends ListFragment implements AbsListView.OnScrollListener {

    /**
     * Set only when the activity implements the interface, and the scroll callbacks are registered
     * only in that same case, so they never see it null.
     */
    protected OnListFragmentScrolledListener mActivityScrollListener;

    /**
     * ID of the font set last applied; -1 means none yet.
     */
    private int ID_Fonts = -1;

    /**
     * Set to 10 in onStart when the activity listens for scrolls, otherwise 0.
     */
    int mTouchSlop;

    /*
     * (non-Javadoc)
     * @see android.app.ListFragment#onStart()
     */
    @Override
    public void onStart() {
        if (getActivity() instanceof OnListFragmentScrolledListener) {
            try {
                mTouchSlop = 10;
                mActivityScrollListener = (OnListFragmentScrolledListener) getActivity();
                // onStart runs after the view is created, so getListView has a list to return
                // here.
                getListView().setOnScrollListener(this);
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString()
                        + " must implement OnListFragmentScrolledListener");
            }
        }
        // Tracking failures are printed and do not stop onStart.
        try {
            EasyTracker.getInstance().setContext(getActivity());
            // The screen name is the concrete subclass's simple name, so each subclass reports
            // under its own name.
            EasyTracker.getTracker().trackView(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Same check as in onFontInitialized; without a font set, the application is asked to
        // build one.
        LoadFonts fonts = LoadFonts.getInstance();
        if (fonts != null) {
            if (ID_Fonts == -1 || ID_Fonts != fonts.ID) {
                setTypeFace(fonts);
                ID_Fonts = fonts.ID;
            }
        } else {
            ((DialerApplication) getActivity().getApplication()).initFonts();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.
     * AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mActivityScrollListener.onListFragmentScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
     * .widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mActivityScrollListener.onListFragmentScrollStateChange(scrollState);
    }

    /**
     * notify changes in fonts
     *
     * @param fonts
     */
    public void onFontInitialized(final LoadFonts fonts) {
        // A font set with ID 3 after ID 2 passes this check; the same ID again skips both
        // restyling and the adapter reset.
        if (ID_Fonts == -1 || ID_Fonts != fonts.ID) {
            try {
                setTypeFace(fonts);
                ID_Fonts = fonts.ID;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Runs only when both the view and the adapter exist; an adapter that is not a
                // BaseAdapter throws here and is ignored by the catch.
                if (getView() != null && getListAdapter() != null) {
                    // re-set the adapter so the rows are rebuilt with the new fonts
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    // Clearing the adapter first makes setting the same adapter again count as a
                    // change.
                    setListAdapter(null);
                    setListAdapter(adapter);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * override this
     *
     * @param fonts
     */
    protected void setTypeFace(final LoadFonts fonts) {
    }
}
