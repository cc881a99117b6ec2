/*
 * Shows one list merged from three adapters: a header row built by mVGen, card shortcuts and
 * search suggestions, in that order. Adapters are created in onActivityCreated, and each start
 * fetches suggestions on a new thread and posts them to the suggestion adapter through a handler,
 * taken from DialerBaseActivity when the host is one. The header's three buttons open the call log
 * filtered to missed, incoming or outgoing calls. The mSbg factory supplies background drawables
 * to the adapters, resolving two theme attributes once and caching the ids. List item clicks do
 * nothing.
 */
package com.sytedor.dialer.ui.magic;

import android.app.ListFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.SearchSuggestionHelper;
import com.sytedor.dialer.interfaces.IObjectCreator;
import com.sytedor.dialer.ui.BaseFragmentActivity;
import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.DialerBaseActivity;
import com.sytedor.dialer.ui.assist.CardShortcutAdapter;
import com.sytedor.dialer.ui.assist.SbgDrawable;
import com.sytedor.dialer.ui.assist.SearchSuggestionAdapter;
import com.sytedor.dialer.ui.viewholders.ShortcutViewHolder;

import java.util.List;

public class DummySearchFragment extends ListFragment {

    /**
     * The cast throws ClassCastException if getFragmentInstance returns a fragment of another type
     * under this class name.
     */
    public static DummySearchFragment getInstance(BaseFragmentActivity context) {
        return (DummySearchFragment)context
                .getFragmentInstance(DummySearchFragment.class.getName());
    }

    MergeAdapter mAdapter;
    CardShortcutAdapter mCardShortcutAdapter;
    TitleAdapter mShortcuts;
    SearchSuggestionAdapter mSearchSuggestionAdapter;
    Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Borrowing the activity's handler posts suggestion results onto the activity's queue;
        // otherwise a new Handler is made on the thread running onCreate.
        if (getActivity() instanceof DialerBaseActivity) {
            mHandler = ((DialerBaseActivity)getActivity()).mHandler;
        } else {
            mHandler = new Handler();
        }
    }

    /**
     * Only the shortcuts adapter's id produces a view; any other id returns null.
     */
    DexBaseAdapter.ViewGenerator mVGen = new DexBaseAdapter.ViewGenerator() {
        @Override
        public View createView(final int id) {
            View v = null;
            if (mShortcuts.getId() == id) {
                v = View.inflate(getActivity(), R.layout.rc_shortcuts, null);
                final ShortcutViewHolder vs = ShortcutViewHolder.fromView(v, mSbg, true);
                final View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked button's tag, set below, is the CallLog.Calls type passed to
                        // getLaunchIntent.
                        startActivity(CallLogActivity
                                .getLaunchIntent(getActivity(), 1, (Integer)v.getTag()));
                    }
                };
                // One listener serves all three buttons; the Integer tag on each tells them apart.
                vs.mAction1.setTag(Integer.valueOf(CallLog.Calls.MISSED_TYPE));
                vs.mAction2.setTag(Integer.valueOf(CallLog.Calls.INCOMING_TYPE));
                vs.mAction3.setTag(Integer.valueOf(CallLog.Calls.OUTGOING_TYPE));
                vs.mAction1.setOnClickListener(click);
                vs.mAction2.setOnClickListener(click);
                vs.mAction3.setOnClickListener(click);
            }
            return v;
        }
    };

    @Override
    public void onDestroy() {
        // Still null if the fragment is destroyed before onActivityCreated ran.
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Context context = getActivity();
        mAdapter = new MergeAdapter(context);
        // mSbg is passed as a factory rather than a drawable, so adapters can request a new
        // SbgDrawable per use.
        mCardShortcutAdapter = new CardShortcutAdapter(context, mSbg);
        mShortcuts = new TitleAdapter(context, 3, mVGen, true);
        mSearchSuggestionAdapter = new SearchSuggestionAdapter(context, mSbg);
        // The order of addAdapter calls sets the order of the sections in the list.
        mAdapter.addAdapter(mShortcuts);
        mAdapter.addAdapter(mCardShortcutAdapter);
        mAdapter.addAdapter(mSearchSuggestionAdapter);
        setHasOptionsMenu(false);
        getListView().setDivider(null);
        getListView().setSelector(android.R.color.transparent);
        setListAdapter(mAdapter);
        setListShown(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onStart() {
        // Suggestions are fetched again on every start, and the list is replaced once they arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> list = new SearchSuggestionHelper().getSuggestions(getActivity());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while replacing the suggestion data is ignored, leaving
                        // the previous list in place.
                        try {
                            mSearchSuggestionAdapter.changeData(list);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    int mCachedBg = -1;
    int mCachedSbg = -1;
    IObjectCreator<SbgDrawable> mSbg = new IObjectCreator<SbgDrawable>() {
        @Override
        public SbgDrawable create() {
            // Theme attributes are resolved only on the first call; later calls reuse the cached
            // ids but still return a new SbgDrawable each time.
            if (mCachedBg == -1 || mCachedSbg == -1) {
                final Context c = getActivity();
                final TypedValue a = new TypedValue();
                Resources.Theme t = c.getTheme();
                t.resolveAttribute(R.attr.bg_shortcut, a, true);
                mCachedBg = a.resourceId;
                // The same TypedValue is reused, so the first resourceId is saved before this
                // second lookup overwrites it.
                t.resolveAttribute(R.attr.color_sbg, a, true);
                mCachedSbg = a.resourceId;
            }
            return new SbgDrawable(mCachedBg, mCachedSbg, getActivity());
        }
    };
}
