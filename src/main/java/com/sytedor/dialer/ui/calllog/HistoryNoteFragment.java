/*
 * Shows the notes saved for one number as page 1 of the history pager. A CursorLoader with id 488
 * reads the notes table from the URI the application supplies through IProviderHelper. It keeps
 * rows whose phone ends with the number id derived from mNumber and orders them by modified_tsp,
 * newest first. Results go to a HistoryNoteAdapter created on first use, and scroll events reach
 * the base class only while this page is selected.
 */
package com.sytedor.dialer.ui.calllog;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.ui.HistoryFragment;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;

public class HistoryNoteFragment extends HistoryFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    HistoryNoteAdapter mAdapter;
    /**
     * Starts false. It becomes true when onPageSelected reports page 1.
     */
    boolean mSelected = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onLoadFinished calls mAdapter without a null check, so getDataAdapter must have run
        // before the first result arrives.
        getLoaderManager().initLoader(488, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHistoryCreateListener!=null)
            mHistoryCreateListener.onHistoryPageCreated(1);
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(488);
        super.onDestroy();
    }

    @Override
    public DexBaseAdapter getDataAdapter() {
        if (mAdapter==null)
        {
            mAdapter = new HistoryNoteAdapter(null, getActivity());
        }
        mAdapter.setExtra(mNumber);
        return mAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The application object must implement IProviderHelper, or the cast fails. The LIKE
        // pattern has a leading % only, so it matches any stored phone value that ends with the
        // number id.
        CursorLoader loader = new CursorLoader(getActivity(), ((IProviderHelper) getActivity().getApplication()).getContentUri(BaseProvider.DIALAPP_NOTES) , null, "phone LIKE " + "'%" + PhNoUtils.getInstance().getNumId(mNumber) + "'", null, "modified_tsp DESC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Tracks whether page 1 is showing. Only then is the base handler called.
        if (pos==1)
        {
            L.d("HSTO", "NOTFRGPAGE");
            mSelected = true;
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
