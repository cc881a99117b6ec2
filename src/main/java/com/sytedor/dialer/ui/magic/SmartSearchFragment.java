/*
 * Smart search list that merges four adapters into one ListView, in this order: the speed-dial
 * row, a contacts header, contact results from a TNineLoader and an action adapter. The loader
 * runs under LOADER_SMART from onStart to onStop and reads mQuery when it is created, so each
 * restart picks up the query the base class has just stored. A query edit restarts it at once, and
 * onInputFinished restarts it again when typing pauses. onLoadFinished swaps the contact cursor
 * and shows the header only when results exist.
 */
package com.sytedor.dialer.ui.magic;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.dialer.ui.BaseFragmentActivity;
import com.sytedor.dialer.ui.DialerBaseActivity;
import com.sytedor.dialer.ui.assist.ActionAdapter;
import com.sytedor.dialer.ui.assist.TNineLoader;
import com.sytedor.dialer.ui.favorites.ContactAdapter;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;

public class SmartSearchFragment extends SearchFragment implements
		SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<TNineLoader.ResultHolder> {

	ContactAdapter mContactAdapter;
	ActionAdapter mActionAdapter;

	MergeAdapter mAdapter;

	/**
	 * Looks up the fragment the activity holds under this class name; the cast needs that entry to
	 * be of this type.
	 */
	public static SmartSearchFragment getInstance(BaseFragmentActivity context) {
		return (SmartSearchFragment) context
				.getFragmentInstance(SmartSearchFragment.class.getName());
	}

	/**
	 * The context is not used; each call makes a new fragment.
	 */
	public static synchronized SmartSearchFragment createInstance(
			Context context) {
		return new SmartSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The null check covers destruction before onActivityCreated has created the adapter.
		if (mContactAdapter != null)
			mContactAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		getLoaderManager().initLoader(LOADER_SMART, null, this);
		super.onStart();
	}

	@Override
	public void onStop() {
		getLoaderManager().destroyLoader(LOADER_SMART);
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must run first, because it creates mBinder, mSpeedAdapter and mContactHeaderAdapter,
		// which are used below.
		super.onActivityCreated(savedInstanceState);

		mContactAdapter = new ContactAdapter(getActivity(), null, mBinder,
				true, null);
		// The host must be a DialerBaseActivity, since its handler is passed to the action
		// adapter.
		mActionAdapter = new ActionAdapter(getActivity(),
				((DialerBaseActivity) getActivity()).mHandler);
		mActionAdapter.showActionsIfDialableOnly(false);
		mActionAdapter.setSearchQuery(mQuery);
		mAdapter = new MergeAdapter(getActivity());

		// The order of adding sets the display order: speed dial, contacts header, contacts, then
		// actions.
		mAdapter.addAdapter(mSpeedAdapter);

		mAdapter.addAdapter(mContactHeaderAdapter);
		mAdapter.addAdapter(mContactAdapter);

		mAdapter.addAdapter(mActionAdapter);

		mBinder.setCurrentFilter(mQuery);

		setEmptyText("No phone numbers");

		getListView().setDivider(null);
		getListView().setSelector(android.R.color.transparent);
		setListAdapter(mAdapter);
		setHasOptionsMenu(false);
		setListShown(true);
	}

	@Override
	public synchronized boolean onQueryTextChange(String newText) {
		// The base call stores mQuery before the restart below, so onCreateLoader builds the new
		// loader with the new text. Unchanged text skips all of this.
		boolean flag = super.onQueryTextChange(newText);
		if (flag) {
			try {

				mBinder.setCurrentFilter(newText);
				mActionAdapter.setSearchQuery(newText);

				getLoaderManager().restartLoader(LOADER_SMART, null, this);
			} catch (Exception e) {
			}
		}
		return flag;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Hides the keyboard from whichever view holds focus. Returning true marks the submit as
		// handled, so SearchView does nothing further.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			DialerUtils.hideInputMethod(view, getActivity());
			view.clearFocus();
		}

		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public Loader<TNineLoader.ResultHolder> onCreateLoader(int id, Bundle args) {
		// Uses mQuery as it is at creation time, which is null when the field is empty.
		return new TNineLoader(getActivity(), mQuery, true);
	}

	@Override
	public void onLoadFinished(Loader<TNineLoader.ResultHolder> loader,
			TNineLoader.ResultHolder result) {
		mContactAdapter.changeCursor(result.mCursor, true);
		// The header appears only for a non-null cursor with at least one row.
		mContactHeaderAdapter.setEnabled(result.mCursor != null
				&& result.mCursor.getCount() != 0);

	}

	/**
	 * Builds a full-width spacer 20 pixels high for id 1. Any other id throws, so this generator
	 * only suits adapters using id 1.
	 */
	DexBaseAdapter.ViewGenerator mViewGenerator = new DexBaseAdapter.ViewGenerator() {

		@Override
		public View createView(int id) {
			switch (id) {
			case 1:
				View v = new View(getActivity());
				v.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, 20));
				return v;
			default:
				break;
			}
			throw new IllegalStateException("undefined id : " + id);
		}
	};

	@Override
	public void onLoaderReset(Loader<TNineLoader.ResultHolder> loader) {
		// Releases the cursor, because the loader's data is no longer valid after a reset.
		mContactAdapter.changeCursor(null);
	}

	@Override
	protected void onInputFinished() {
		L.d("synchug", "onInputFinished " + mQuery);
		try {
			// Second restart after the idle delay; any exception it raises is swallowed.
			getLoaderManager().restartLoader(LOADER_SMART, null, this);
		} catch (Exception e) {
		}
	}
}
