/*
 * Shows the call log as a list, either all calls or those of one call type, followed by a single
 * empty-state row that is enabled only when the loaded cursor has no rows. onCreate starts a
 * CursorLoader keyed by the screen mode and builds a MergeAdapter holding the call log adapter and
 * then the empty-state adapter. Each finished load is swapped into the call log adapter.
 * changeFilterType restarts that loader with a new call type on the filtered screen.
 */
package com.sytedor.dialer.ui.calllog;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.dialer.DialappBaseListFragment;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.viewholders.EmptyViews;
import com.sytedor.dialer.utils.DialerUtils;

public class CallLogFragment extends DialappBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_FILTER_CALL_TYPE = "fctyp";
    public static final String EXTRA_SCREEN = "ashow";
    /**
     * mWhich doubles as the loader id, and these values equal the LOADER_ constants.
     */
    public static final int SHOW_ALL = 81;
    public static final int SHOW_FILTERED = 82;
    public static final int LOADER_CALLLOG_ALL = 81;
    public static final int LOADER_CALLLOG_FILTER = 82;

    CallLogAdapter mLogAdapter;
    public int mWhich = SHOW_ALL;
    public int mFilterCallType = 3;

    TitleAdapter mEmptyAdapter;
    MergeAdapter mAdapter;
    DexBaseAdapter.ViewGenerator mVgen = new DexBaseAdapter.ViewGenerator() {

        @Override
        public View createView(int id) {
            View view = View.inflate(getActivity(), R.layout.empty_suggestion, null);
            EmptyViews vs = EmptyViews.fromView(view);
            vs.text.setText(R.string.recentCalls_empty);
            return view;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mWhich = bundle.getInt(EXTRA_SCREEN, SHOW_ALL);
            mFilterCallType = bundle.getInt(EXTRA_FILTER_CALL_TYPE, 3);
        }
        // Runs before the adapters below are created; onLoadFinished null-checks them for that
        // case.
        getLoaderManager().initLoader(mWhich, null, this);
        mAdapter = new MergeAdapter(getActivity());
        mLogAdapter = new CallLogAdapter(getActivity(), null,null,true);
        mEmptyAdapter = new TitleAdapter(getActivity(), 1, mVgen, false);
        mAdapter.addAdapter(mLogAdapter);
        mAdapter.addAdapter(mEmptyAdapter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Same id as initLoader used, so the loader for the current mode is the one removed.
        getLoaderManager().destroyLoader(mWhich);
        if (mAdapter != null) mAdapter.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getListView().setDivider(null);
        getListView().setSelector(android.R.color.transparent);
        setListAdapter(mAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // On each resume of the filtered screen, starts the service with the clear-missed-call
        // intent.
        if (mWhich == SHOW_FILTERED)
            getActivity().startService(DialappIntentService.createClearMissedCall(getActivity()));
        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        final Uri baseUri = CursorBuilder.CALLLOG_CONTENT_URI;
        final String projection[] = CursorBuilder.PROJECTION_CALLLOG;
        // The all-calls screen queries every call type; the filtered screen queries only
        // mFilterCallType.
        String where = mWhich == SHOW_ALL ? CursorBuilder.Qb.appendCallTypeQuery()
                : CursorBuilder.Qb.appendTypeQuery(mFilterCallType);
        // When this device check matches, the where clause is replaced by all call types AND the
        // extra clause, so mFilterCallType is not applied on either screen.
        if (DialerUtils.SamsungTweeks.isSamsungCallError(getActivity()))
            where = CursorBuilder.Qb.bracketOf(CursorBuilder.Qb.appendCallTypeQuery())
                    + " AND " + CursorBuilder.Qb.bracketOf(CursorBuilder.Qb.appendSamsungDirtyFix());
        return new CursorLoader(getActivity(), baseUri, projection, where,
                null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mLogAdapter != null) mLogAdapter.changeCursor(data);
        if (mEmptyAdapter != null) {
            // A null cursor counts as empty, so the empty row is enabled.
            final int count = data == null ? 0 : data.getCount();
            mEmptyAdapter.setEnabled(count == 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Returns true only on the filtered screen when restartLoader does not throw; on a failure the
     * previous type is restored and false is returned.
     */
    public boolean changeFilterType(int calltype) {
        boolean changed = false;
        if (mWhich == SHOW_FILTERED) {
            int oldType = mFilterCallType;
            try {
                mFilterCallType = calltype;
                getLoaderManager().restartLoader(mWhich, null, this);
                changed = true;
            } catch (Exception e) {
                mFilterCallType = oldType;
            }
        }
        return changed;
    }

}
