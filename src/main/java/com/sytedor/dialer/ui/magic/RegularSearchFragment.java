/*
 * Builds one scrolling search result list from several sections merged into a single MergeAdapter:
 * speed entries, contacts, places, notes and actions, or only contacts when the "pick" argument is
 * true. Each query change restarts loaders keyed by id: 753 for contacts, 751 for local place data
 * and 755 for notes. The online place search, id 754, is restarted 1750 ms after typing pauses.
 * Each loader callback hands its data to its adapter, toggles the section header and the matching
 * shortcut button, then calls bindShortcuts to decide whether the shortcut bar is shown. mPickMode
 * is read once in onCreate; in pick mode the non-contact adapters, callbacks and shortcuts stay
 * null, so every use of them must be guarded by that flag.
 */
package com.sytedor.dialer.ui.magic;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.sytedor.adapter.MergeAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.IObjectCreator;
import com.sytedor.dialer.ui.BaseFragmentActivity;
import com.sytedor.dialer.ui.DialerBaseActivity;
import com.sytedor.dialer.ui.SearchActivity;
import com.sytedor.dialer.ui.assist.ActionAdapter;
import com.sytedor.dialer.ui.assist.SbgDrawable;
import com.sytedor.dialer.ui.favorites.ContactAdapter;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;
import com.sytedor.dialer.ui.favorites.PhoneCursorAdapter;
import com.sytedor.dialer.ui.subfeature.NoteGroup;
import com.sytedor.dialer.ui.subfeature.NotesAdapter;
import com.sytedor.dialer.ui.subfeature.NotesLoader;
import com.sytedor.dialer.ui.viewholders.ShortcutViewHolder;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Random;

public class RegularSearchFragment extends SearchFragment implements
		SearchView.OnQueryTextListener,
		LoaderManager.LoaderCallbacks<Cursor>, PhoneCursorAdapter.SelectionCallback {

	/**
	 * Sections are appended in a fixed order in onActivityCreated, and gotoSection relies on that
	 * order to compute scroll positions.
	 */
	MergeAdapter mAdapter;
	ContactAdapter mContactAdapter;
	PlaceSearchAdapterParent mPlaceSearchAdapter;
	NotesAdapter mNotesAdapter;
	ActionAdapter mActionAdapter;

	/**
	 * These three callback objects exist only outside pick mode; they are null otherwise.
	 */
	private PlaceDataCallbacks mPlaceDataCallBacks;
	PlaceApiCallBacks mApiCallbacks;
	NotesLoaderCallbacks mNotesLoaderCallbacks;

	/**
	 * Shares the host DialerBaseActivity's handler when there is one, so the delayed place search
	 * is posted on it.
	 */
	Handler mHandler;

	boolean mPickMode = false;

	/**
	 * Looks up the fragment already registered with the activity under this class name instead of
	 * creating a new one.
	 */
	public static RegularSearchFragment getInstance(
			BaseFragmentActivity activity) {
		return (RegularSearchFragment) activity
				.getFragmentInstance(RegularSearchFragment.class.getName());
	}

	public static synchronized RegularSearchFragment createInstance(
			Context context) {
		return new RegularSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the fragment has no arguments, getArguments() returns null and the exception is
		// swallowed, leaving mPickMode false.
		try {
			mPickMode = getArguments().getBoolean("pick",
					false);
		} catch (Exception e) {
		}
		if (getActivity() instanceof DialerBaseActivity) {
			mHandler = ((DialerBaseActivity) getActivity()).mHandler;
		} else {
			mHandler = new Handler();
		}
		// Place, online place and notes loaders are started only outside pick mode; the contact
		// loader below is always started.
		if (!mPickMode) {
			mPlaceDataCallBacks = new PlaceDataCallbacks();
			getLoaderManager().initLoader(751, null,
					mPlaceDataCallBacks);
			mApiCallbacks = new PlaceApiCallBacks();
			getLoaderManager().initLoader(754, null, mApiCallbacks);
			mNotesLoaderCallbacks = new NotesLoaderCallbacks();
			getLoaderManager().initLoader(755, null,
					mNotesLoaderCallbacks);
		}
		getLoaderManager().initLoader(753, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_regularsearch, container, false);
	}

	/**
	 * Null in pick mode, so every use checks for null first.
	 */
	ShortcutViewHolder mShorcuts;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View v = view.findViewById(R.id.shortcuts);
		if (mPickMode) {
			v.setVisibility(View.GONE);
		} else {
			mShorcuts = ShortcutViewHolder.fromView(v, mSbg, false);
			// The tags 1 to 3 are the section numbers that mScrollClick passes to gotoSection.
			mShorcuts.mAction1.setTag(1);
			mShorcuts.mAction2.setTag(2);
			mShorcuts.mAction3.setTag(3);
			mShorcuts.mAction1.setOnClickListener(mScrollClick);
			mShorcuts.mAction2.setOnClickListener(mScrollClick);
			mShorcuts.mAction3.setOnClickListener(mScrollClick);
		}
		// setListShown uses these two views, so they must be set before onActivityCreated calls
		// setListShown(false).
		mProgressContainer = view.findViewById(R.id.progressContainer);
		mListContainer = view.findViewById(R.id.listContainer);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		try {
			EasyTracker.getInstance().setContext(getActivity());
			// tempAnalyContact holds the contact count recorded in onStop, so a non-zero value
			// means contacts were listed when the fragment was last stopped.
			if (tempAnalyContact != 0) {
				EasyTracker
						.getTracker()
						.trackEvent(
								DialerConstants.AnalyticsConstants.CAT_SEARCH,
								DialerConstants.AnalyticsConstants.ACT_RESULTS,
								DialerConstants.AnalyticsConstants.LAB_CONTACT,
								BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			}
			if (mPlaceSearchAdapter != null
					&& mPlaceSearchAdapter.mContentAdapter.getCount() != 0) {
				EasyTracker
						.getTracker()
						.trackEvent(
								DialerConstants.AnalyticsConstants.CAT_SEARCH,
								DialerConstants.AnalyticsConstants.ACT_RESULTS,
								DialerConstants.AnalyticsConstants.LAB_PLACE,
								BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			}
			// Records that an online place search was still pending when the fragment was
			// destroyed.
			if (mPlaceSearchAdapter != null && mPlaceSearchAdapter.isLoading()) {
				EasyTracker
						.getTracker()
						.trackEvent(
								DialerConstants.AnalyticsConstants.CAT_SEARCH,
								DialerConstants.AnalyticsConstants.ACT_RESULTS,
								DialerConstants.AnalyticsConstants.LAB_LOADING,
								BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loaders are destroyed even if analytics threw, because that exception is caught above.
		getLoaderManager().destroyLoader(753);

		getLoaderManager().destroyLoader(751);
		getLoaderManager().destroyLoader(754);
		getLoaderManager().destroyLoader(755);
		if (mAdapter != null) {
			mAdapter.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Refreshes place content off the main thread; in pick mode mPlaceSearchAdapter is null
		// and the resulting exception is swallowed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mPlaceSearchAdapter.mContentAdapter.refresh();
				} catch (Exception e) {
				}
			}
		}).start();
		super.onResume();
	}

	int tempAnalyContact = 0;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			// Saves the count before stopping for the analytics event sent in onDestroy.
			tempAnalyContact = mContactAdapter.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new MergeAdapter(getActivity());
		if (mPickMode) {
			// In pick mode this fragment is the selection callback, so tapping a contact reaches
			// onClicked.
			mContactAdapter = new ContactAdapter(getActivity(), null, mBinder,
					false, this);
			mPlaceSearchAdapter = null;
			mActionAdapter = null;
			mNotesAdapter = null;
		} else {
			mContactAdapter = new ContactAdapter(getActivity(), null, mBinder,
					true, null);
			mPlaceSearchAdapter = new PlaceSearchAdapterParent(getActivity());
			mActionAdapter = new ActionAdapter(getActivity(), mHandler);
			mActionAdapter.showActionsIfDialableOnly(true);
			mNotesAdapter = new NotesAdapter(getActivity(), true);

			// mShorcuts is non-null here because onViewCreated has already built it outside pick
			// mode.
			mShorcuts.mContainer.setVisibility(View.VISIBLE);
		}
		if (!mPickMode) {
			mAdapter.addAdapter(mSpeedAdapter);
		}
		mAdapter.addAdapter(mContactHeaderAdapter);
		mAdapter.addAdapter(mContactAdapter);
		if (!mPickMode) {
			mAdapter.addAdapter(mPlaceSearchAdapter);
			mAdapter.addAdapter(mNotesHeaderAdapter);
			mAdapter.addAdapter(mNotesAdapter);
			mAdapter.addAdapter(mActionAdapter);
		}
		// Applies the current query before the first load, so sections filter consistently from
		// the start.
		mBinder.setCurrentFilter(mQuery);
		if (mNotesAdapter != null)
			mNotesAdapter.setCurrentFilter(mQuery);
		if (mActionAdapter != null)
			mActionAdapter.setSearchQuery(mQuery);
		setHasOptionsMenu(false);
		getListView().setDivider(null);
		getListView().setSelector(android.R.color.transparent);
		setListAdapter(mAdapter);
		// The progress view stays up until the contact loader's first onLoadFinished calls
		// setListShown(true).
		setListShown(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		boolean isNewText = super.onQueryTextChange(newText);
		// The superclass reports false when the text did not change, and then no loader is
		// restarted.
		if (!isNewText)
			return isNewText;
		try {
			mBinder.setCurrentFilter(newText);
			getLoaderManager().restartLoader(753, null, this);

			if (!mPickMode) {
				mNotesAdapter.setCurrentFilter(mQuery);
				mActionAdapter.setSearchQuery(newText);
				getLoaderManager().restartLoader(755, null,
						mNotesLoaderCallbacks);

				getLoaderManager().restartLoader(751, null,
						mPlaceDataCallBacks);
				// Puts the place section into its loading state now; PlaceApiCallBacks calls
				// stopLoading when the online result arrives.
				mPlaceSearchAdapter.startLoading();
				// the online place search only runs once typing has paused
				mHandler.removeCallbacks(mPlaceSearcher);
				// For example, typing "a" and then "ab" 500 ms later cancels the first post, so
				// one search runs 1750 ms after "ab".
				mHandler.postDelayed(mPlaceSearcher, 1750);
			}
		} catch (Exception e) {
		}
		return true;
	}

	View mProgressContainer;
	View mListContainer;

	@Override
	public void setListShown(boolean shown) {
		if (shown) {
			mListContainer.setVisibility(View.VISIBLE);
			mProgressContainer.setVisibility(View.GONE);
		} else {
			mListContainer.setVisibility(View.GONE);
			mProgressContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Submitting only hides the keyboard and clears focus, because searching is driven by text
	 * changes.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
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
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Serves only id 753, since the other ids use their own callback objects; the loader
		// captures mQuery at creation, so each new query needs a restart.
		return new SearchLoader(getActivity(), mQuery);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mContactAdapter.changeCursor(data);
		// The contact header and shortcut 1 are enabled only when the cursor has at least one row.
		boolean enabled = (data != null && data.getCount() != 0);
		mContactHeaderAdapter.setEnabled(enabled);
		if (mShorcuts != null)
			mShorcuts.mAction1.setVisibility((enabled) ? View.VISIBLE
					: View.GONE);
		// Called after every shortcut visibility change so the bar reflects all three sections.
		bindShortcuts();
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader is reset.
		mContactAdapter.changeCursor(null);
	}

	/**
	 * Callbacks for loader 755, which feeds note groups to mNotesAdapter and drives shortcut 3.
	 */
	class NotesLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<List<NoteGroup>> {

		@Override
		public Loader<List<NoteGroup>> onCreateLoader(int id, Bundle args) {
			return new NotesLoader(getActivity(), mQuery);
		}

		@Override
		public void onLoadFinished(Loader<List<NoteGroup>> loader,
				List<NoteGroup> data) {
			mNotesAdapter.changeData(data);
			boolean enabled = (data != null && data.size() != 0);
			mNotesHeaderAdapter.setEnabled(enabled);
			if (mShorcuts != null)
				mShorcuts.mAction3.setVisibility((enabled) ? View.VISIBLE
						: View.GONE);
			bindShortcuts();
		}

		@Override
		public void onLoaderReset(Loader<List<NoteGroup>> loader) {
		}

	};

	/**
	 * Callbacks for loader 751, which feeds locally available place results and drives shortcut 2.
	 */
	class PlaceDataCallbacks implements
			LoaderManager.LoaderCallbacks<PlaceLoader.ResultHolder> {

		@Override
		public Loader<PlaceLoader.ResultHolder> onCreateLoader(int id,
				Bundle args) {
			return new PlaceLoader(getActivity(), mQuery);
		}

		@Override
		public void onLoadFinished(Loader<PlaceLoader.ResultHolder> loader,
				PlaceLoader.ResultHolder data) {
			if (mPlaceSearchAdapter != null) {
				// Records whether the local place load found nothing; PlaceApiCallBacks reads this
				// to decide whether its message row stays visible.
				mNODATA = data.results.size() == 0;
				mPlaceSearchAdapter.changeData(data);
				// The place section and its shortcut are enabled only when a location came back
				// with the data.
				boolean enabled = (data.mLatLng != null);
				mPlaceSearchAdapter.setEnabled(enabled);
				if (mShorcuts != null)
					mShorcuts.mAction2.setVisibility((enabled) ? View.VISIBLE
							: View.GONE);
				bindShortcuts();
			}
		}

		@Override
		public void onLoaderReset(Loader<PlaceLoader.ResultHolder> loader) {
			if (mPlaceSearchAdapter != null) {
				mPlaceSearchAdapter.changeData(null);
			}
		}
	};

	/**
	 * Callbacks for loader 754, the online place search; they set the place section's message text
	 * rather than its rows.
	 */
	class PlaceApiCallBacks implements
			LoaderManager.LoaderCallbacks<PlaceSearchApiLoader.ResultHolder> {

		@Override
		public Loader<com.sytedor.dialer.ui.magic.PlaceSearchApiLoader.ResultHolder> onCreateLoader(
				int id, Bundle args) {
			return new PlaceSearchApiLoader(getActivity(), mQuery);
		}

		@Override
		public void onLoadFinished(
				Loader<com.sytedor.dialer.ui.magic.PlaceSearchApiLoader.ResultHolder> loader,
				PlaceSearchApiLoader.ResultHolder res) {
			int resCode = res.responseCode;
			if (mPlaceSearchAdapter != null) {
				// Ends the loading state begun in onQueryTextChange, whatever the response code.
				mPlaceSearchAdapter.stopLoading();
				if (resCode == 213) {
					// Code 213 takes a message from the errormsg_noresult array; with three
					// strings, nextInt(3) picks index 0, 1 or 2.
					String[] mErrorList = getResources().getStringArray(
							R.array.errormsg_noresult);
					Random random = new Random();
					mPlaceSearchAdapter
							.setErrorMesage(mErrorList[random
									.nextInt(mErrorList.length)]);
					// The message row stays visible only when the local place load was empty.
					mPlaceSearchAdapter.mLoadingAdapter.setEnabled(mNODATA);
				} else if (resCode == 1001) {
					String[] mErrorList = getResources().getStringArray(
							R.array.errormsg_nonetwork);
					Random random = new Random();
					mPlaceSearchAdapter
							.setErrorMesage(mErrorList[random
									.nextInt(mErrorList.length)]);
					mPlaceSearchAdapter.mLoadingAdapter.setEnabled(mNODATA);
				} else if (resCode == 200) {
					// Code 200 hides the message row whatever mNODATA holds.
					mPlaceSearchAdapter.setErrorMesage("fin");
					mPlaceSearchAdapter.mLoadingAdapter.setEnabled(false);
				} else {
					// For any other code the loader's own message is shown, falling back to a
					// generic string when it is null.
					String errorMsg = res.errorMsg;
					if (errorMsg == null) {
						errorMsg = getString(R.string.toast_unexpected_error);
					}
					mPlaceSearchAdapter.setErrorMesage(errorMsg);
					mPlaceSearchAdapter.mLoadingAdapter.setEnabled(mNODATA);
				}
				boolean enabled = (res.mLatLng != null);
				mPlaceSearchAdapter.setEnabled(enabled);
			}
		}

		@Override
		public void onLoaderReset(Loader<PlaceSearchApiLoader.ResultHolder> loader) {
		}
	};

	/**
	 * Written by the 751 callback and read by the 754 callback; it is false until the first local
	 * place result arrives.
	 */
	boolean mNODATA;

	/**
	 * Posted by onQueryTextChange; re-removing and re-posting it means only the last pause in
	 * typing triggers a search.
	 */
	Runnable mPlaceSearcher = new Runnable() {

		@Override
		public void run() {
			if (!mPickMode)
				try{
					getLoaderManager().restartLoader(754, null,
							mApiCallbacks);
				}catch(Exception e){}
		}
	};

	@Override
	public boolean onClicked(PhoneBookItem item) {
		((SearchActivity) getActivity()).setResultAndFinsish(item);
		return true;
	}

	@Override
	protected void onInputFinished() {
		try {
			getLoaderManager().restartLoader(753, null, this);
			if (!mPickMode) {
				getLoaderManager().restartLoader(751, null,
						mPlaceDataCallBacks);
				getLoaderManager().restartLoader(755, null,
						mNotesLoaderCallbacks);
			}
		} catch (Exception e) {
		}
	}

	// the shortcut bar is only shown when more than one section has results
	private void bindShortcuts() {
		if (mShorcuts != null) {
			int count = 0;
			if (mShorcuts.mAction1.getVisibility() == View.VISIBLE)
				++count;
			if (mShorcuts.mAction2.getVisibility() == View.VISIBLE)
				++count;
			if (mShorcuts.mAction3.getVisibility() == View.VISIBLE)
				++count;
			// For example, with contacts and notes visible the count is 2 and the bar shows; with
			// only contacts it is 1 and the bar hides.
			mShorcuts.mContainer
					.setVisibility((count <= 1) ? View.GONE : View.VISIBLE);
		}
	}

	View.OnClickListener mScrollClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoSection((Integer) v.getTag());
			DialerUtils.hideInputMethod(getView(), getActivity());
		}
	};

	/**
	 * Counts back from the end of the merged list; with 20 rows, 2 actions, 5 notes, 1 notes
	 * header and 4 places, section 2 starts at 20 - 12 = 8 and section 3 at 20 - 8 = 12. Only
	 * shortcuts call this, and they exist only outside pick mode, where these adapters are
	 * non-null.
	 */
	private void gotoSection(int section) {
		int dist = 0;
		if (section == 1) {
			dist = 0;
		} else if (section == 2) {
			dist = mAdapter.getCount()
					- (mActionAdapter.getCount() + mNotesAdapter.getCount()
							+ mNotesHeaderAdapter.getCount() + mPlaceSearchAdapter
							.getCount());
		} else if (section == 3) {
			dist = mAdapter.getCount()
					- (mActionAdapter.getCount() + mNotesAdapter.getCount() + mNotesHeaderAdapter
							.getCount());
		}
		// Scrolls the chosen row to the top of the list over 200 ms.
		getListView().smoothScrollToPositionFromTop(dist, 0, 200);
	}

	/**
	 * -1 marks the theme attributes as not yet resolved.
	 */
	int mCachedBg = -1;
	int mCachedSbg = -1;

	/**
	 * Given to ShortcutViewHolder; it resolves the two theme resource ids once, then builds a new
	 * SbgDrawable from the cached ids on each call.
	 */
	IObjectCreator<SbgDrawable> mSbg = new IObjectCreator<SbgDrawable>() {

		@Override
		public SbgDrawable create() {
			if (mCachedBg == -1 || mCachedSbg == -1) {
				Context context = getActivity();
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = context.getTheme();
				theme.resolveAttribute(R.attr.bg_shortcut, typedValue, true);
				mCachedBg = typedValue.resourceId;
				theme.resolveAttribute(R.attr.color_sbg, typedValue, true);
				mCachedSbg = typedValue.resourceId;
			}
			return new SbgDrawable(mCachedBg, mCachedSbg, getActivity());
		}
	};

}
