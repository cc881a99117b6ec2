/*
 * Shows the call history of one number as page 0 of the history pager. A CursorLoader with id 476
 * queries the call log for rows matching mNumber, newest first. Each cursor goes to a
 * HistoryLogAdapter that getDataAdapter creates on first use. Scroll events reach the base class
 * only while this page is selected.
 */
package com.sytedor.dialer.ui.calllog;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.widget.AbsListView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.ui.HistoryFragment;
import com.sytedor.dialer.utils.L;

public class HistoryLogFragment extends HistoryFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    HistoryLogAdapter mAdapter;
    /**
     * Starts true because this fragment is page 0.
     */
    boolean mSelected = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onLoadFinished calls mAdapter without a null check, so getDataAdapter must have run
        // before the first result arrives.
        getLoaderManager().initLoader(476, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHistoryCreateListener!=null)
            mHistoryCreateListener.onHistoryPageCreated(0);
    }

    @Override
    public void onDestroy() {
        // The loader id must match the one passed to initLoader.
        getLoaderManager().destroyLoader(476);
        super.onDestroy();
    }

    @Override
    public DexBaseAdapter getDataAdapter() {
        if (mAdapter==null)
        {
            mAdapter = new HistoryLogAdapter(null, getActivity());
        }
        mAdapter.setExtra(mNumber);
        return mAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loader_id, Bundle data) {
        // Selection comes from NumberLikeQuery on mNumber, with no selection arguments. Rows are
        // ordered by date, descending.
        CursorLoader loader = new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, CursorBuilder.PROJECTION_CALLLOG, CursorBuilder.Qb.NumberLikeQuery(mNumber), null, CallLog.Calls.DATE + " DESC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hands each new cursor to the adapter, which reads rows from it on demand.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Tracks whether page 0 is showing. Only then is the base handler called.
        if (pos==0)
        {
            mSelected = true;
            L.d("HSTO", "LOGFRGPAGE");
            super.onPageSelected(pos);
        }
        else
            mSelected = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mSelected)
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

}
