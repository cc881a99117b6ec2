/*
 * Builds a single list from several section adapters joined in a MergeAdapter, and switches
 * sections on or off depending on ProblemHelper.isFridayEnabled. Three loaders (ids 21, 22 and 24)
 * feed the suggestion, summary and call log adapters. Loads and refreshes schedule a delayed check
 * that shows an empty notice when the suggestion and call log sections have no rows. The header
 * section shows text made from a city name, the weekday and the time of day, and its heading's
 * Boolean tag records which mode is active. onActivityCreated must run before refreshListUI can do
 * anything, and the host activity must implement OnListFragmentScrolledListener.
 */
package com.sytedor.dialer.ui.magic;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.adapter.MergeAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.CityNameCacher;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.assist.ProblemHelper;
import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.DialerBaseActivity;
import com.sytedor.dialer.ui.assist.TitleViewHelper;
import com.sytedor.dialer.ui.calllog.CallLogAdapter;
import com.sytedor.dialer.ui.calllog.FridayLoader;
import com.sytedor.dialer.ui.favorites.ContactViewBinder;
import com.sytedor.dialer.ui.viewholders.ListHeaderItemViews;
import com.sytedor.dialer.utils.DialerUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Locale;

public class SuggestionFragmentKK extends SuggestionBaseFragment {

	ContactViewBinder mVBinder;
	FridayDataLoader mFridayDataLoader;
	SummaryDataLoader mSummaryDataLoader;
	CallLogDataLoader mCallLogDataLoader;
	SuggestionAdapter mMagicAdapter;
	SummaryAdapter mSummaryAdapter;
	CallLogAdapter mCallLogAdapter;
	private final ScrollListener mScrollListener = new ScrollListener();
	MergeAdapter mAdapter;
	TitleAdapter mBlockedAdapter;
	TitleAdapter mTinyContactAdapter;
	TitleAdapter mEmptyAdapter;
	TitleAdapter mMagicHeaderAdapter;
	TitleAdapter mNotesAdapter;
	/**
	 * Last location whose city lookup was started; setMagicText ignores a repeat of it, and it is
	 * set back to null in call log mode so a later location triggers a lookup again.
	 */
	LatLng mMagicLatlng;

	/**
	 * Stays null until a lookup finishes; getMagicString then leaves out the city prefix.
	 */
	String mCityName = null;

	OnListFragmentScrolledListener mActivityScrollListener;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		mFridayDataLoader = new FridayDataLoader();
		mSummaryDataLoader = new SummaryDataLoader();
		mCallLogDataLoader = new CallLogDataLoader();
		// These ids must match the destroyLoader calls in onDestroy and the restartLoader call in
		// onRestart.
		getLoaderManager().initLoader(21, null,
				mFridayDataLoader);
		getLoaderManager().initLoader(22, null,
				mSummaryDataLoader);
		getLoaderManager().initLoader(24, null,
				mCallLogDataLoader);
        ((DialerBaseActivity) getActivity()).registerRestartListener(this);
	}

	@Override
	public void onDestroy() {
        ((DialerBaseActivity) getActivity()).unRegisterRestartListener(this);
		getLoaderManager().destroyLoader(21);
		getLoaderManager().destroyLoader(22);
		getLoaderManager().destroyLoader(24);
		// mAdapter is only built in onActivityCreated, so it can still be null here.
		if (mAdapter != null)
			mAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setEmptyText("No phone numbers");
		ListView lv = getListView();
		lv.setSelector(android.R.color.transparent);
		lv.setDivider(null);
		// Scroll state goes to mActivityScrollListener, which onStart assigns from the activity.
		lv.setOnScrollListener(mScrollListener);
		setHasOptionsMenu(false);
		setListShown(true);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Context context = getActivity();
		mVBinder = new ContactViewBinder(context,
				ContactViewBinder.Mode.NORMAL);
		mAdapter = new MergeAdapter(context);
		mMagicAdapter = new SuggestionAdapter(context, null, mVBinder);
		mSummaryAdapter = new SummaryAdapter(context, mVBinder);
        mTinyContactAdapter=new TitleAdapter(context, 2, this, true);
        mBlockedAdapter = new TitleAdapter(context,3,this,true);
        mEmptyAdapter=new TitleAdapter(context, 4, this, false);
        mMagicHeaderAdapter=new TitleAdapter(context, 5, this, true);
        mNotesAdapter = new TitleAdapter(context,6,this,true);
		mCallLogAdapter = new CallLogAdapter(context, null, null, false, false);
        // Sets each section's enabled flag for the current mode; it relies on the header adapter's
        // view already existing.
        refreshListUI();
        // Insertion order is display order: install prompt, summary, header, suggestions, call
        // log, empty notice, tiny contact, notes, blocked.
        mAdapter.addAdapter(mInstallAdapter);
		mAdapter.addAdapter(mSummaryAdapter);
		mAdapter.addAdapter(mMagicHeaderAdapter);
		mAdapter.addAdapter(mMagicAdapter);
		mAdapter.addAdapter(mCallLogAdapter);
		mAdapter.addAdapter(mEmptyAdapter);
		mAdapter.addAdapter(mTinyContactAdapter);
        mAdapter.addAdapter(mNotesAdapter);
		mAdapter.addAdapter(mBlockedAdapter);
        setListAdapter(mAdapter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View createView(int id) {
		View mView = null;
		// Each TitleAdapter asks for its view by its id (2 to 6); ids that none of them own are
		// passed to the base class.
		if (mTinyContactAdapter != null && mTinyContactAdapter.getId() == id)
			mView = new TitleViewHelper().createTiny(getActivity());
		else if(mBlockedAdapter !=null && mBlockedAdapter.getId() == id)
			mView= new TitleViewHelper().createBlock(getActivity());
		else if(mEmptyAdapter !=null && mEmptyAdapter.getId() == id)
			mView = View.inflate(getActivity(), R.layout.empty_suggestion, null);
		else if (mMagicHeaderAdapter != null && mMagicHeaderAdapter.getId() == id){
			mView = View.inflate(getActivity(), R.layout.listitem_header, null);
			ListHeaderItemViews views = ListHeaderItemViews.fromView(mView);
			views.headerActionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the heading tag that refreshListUI sets: false (call log mode) opens
					// the call log screen, while true or a missing tag does nothing.
					ListHeaderItemViews views=(ListHeaderItemViews)mMagicHeaderAdapter.getView().getTag();
					Object tag = views.heading.getTag();
					if(tag !=null && tag instanceof Boolean)
						if(!(Boolean)tag)
							startActivity(CallLogActivity.getLaunchIntent(getActivity(), 0, -1));
				}
			});
			// Placeholder heading; refreshListUI overwrites it for the active mode.
			views.heading.setText(getMagicString(mCityName));
			views.extra.setVisibility(View.GONE);
			mView.setTag(views);
		}
        else if(mNotesAdapter !=null && mNotesAdapter.getId() == id){
            mView = new TitleViewHelper().createNotes(getActivity());
        }
		else
			mView = super.createView(id);
		return mView;
	}

	@Override
	public void onStart() {
		try {
			// A failed cast is rethrown with a message naming the activity.
			mActivityScrollListener = (OnListFragmentScrolledListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement OnListFragmentScrolledListener");
		}
		super.onStart();
	}

	@Override
	public void refreshListUI() {
		// Returns without changes if called before the adapters or the view exist, or after the
		// fragment has lost its activity.
		if(getActivity() == null || mSummaryAdapter == null || getView()==null)													//check for noncrasheable layer
			return;
		if (ProblemHelper.isFridayEnabled(getActivity())) {
			mInstallAdapter.setEnabled(false);
			mSummaryAdapter.setEnabled(true);
			mMagicAdapter.setEnabled(true);
			mCallLogAdapter.setEnable(false);
            mBlockedAdapter.setEnabled(true);
			((ListHeaderItemViews) mMagicHeaderAdapter.getView().getTag()).heading.setText(getMagicString(mCityName));
			((ListHeaderItemViews) mMagicHeaderAdapter.getView().getTag()).heading.setTag(true);
		} else {
			mInstallAdapter.setEnabled(true);
			mSummaryAdapter.setEnabled(false);
			mMagicAdapter.setEnabled(false);
			mCallLogAdapter.setEnable(true);
            mBlockedAdapter.setEnabled(false);
			((ListHeaderItemViews)mMagicHeaderAdapter.getView().getTag()).heading.setText(R.string.sgfc_call_log);
			((ListHeaderItemViews)mMagicHeaderAdapter.getView().getTag()).heading.setTag(false);
		}
		// Section visibility changed, so the empty notice is re-evaluated.
		loadEmptyifNeeded();
	}

	Runnable mEmptyChecker = new Runnable() {

		@Override
		public void run() {
			// The notice shows only when both counts are zero; for example, 0 suggestions plus 3
			// call log rows hides it.
			int count = mMagicAdapter.getCount() + mCallLogAdapter.getCount();
			if (count > 0)
				mEmptyAdapter.setEnabled(false);
			else
				mEmptyAdapter.setEnabled(true);
		}
	};

	class CallLogDataLoader implements LoaderManager.LoaderCallbacks<Cursor>

	{

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Uri uri;
			String[] projection;
			String selection;
			// Newest calls come first.
			String sortOrder = "date DESC";
			uri = CursorBuilder.CALLLOG_CONTENT_URI;
			projection = CursorBuilder.PROJECTION_CALLLOG;
			selection = CursorBuilder.Qb.appendCallTypeQuery();
			// When the device check reports its call log error, the call type filter and the extra
			// condition are each put in brackets and joined with AND.
			if (DialerUtils.SamsungTweeks
					.isSamsungCallError(getActivity())) {
				selection = CursorBuilder.Qb
						.bracketOf(CursorBuilder.Qb
								.appendCallTypeQuery())
						+ " AND "
						+ CursorBuilder.Qb
								.bracketOf(CursorBuilder.Qb
										.appendSamsungDirtyFix());
			}
			return new CursorLoader(getActivity(), uri, projection, selection,
					null, sortOrder);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Loads can finish before onActivityCreated has built the adapter.
			if (mCallLogAdapter != null)
				mCallLogAdapter.changeCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	}

	class SummaryDataLoader implements
			LoaderManager.LoaderCallbacks<CalllogSummaryLoader.ResultHolder> {

		@Override
		public Loader<CalllogSummaryLoader.ResultHolder> onCreateLoader(
				int id, Bundle args) {
			return new CalllogSummaryLoader(getActivity());
		}

		@Override
		public void onLoadFinished(
				Loader<CalllogSummaryLoader.ResultHolder> loader,
				CalllogSummaryLoader.ResultHolder result) {
			// A null result keeps whatever summary is already shown.
			if (result != null)
				mSummaryAdapter.changeSummaryData(result);
		}

		@Override
		public void onLoaderReset(
				Loader<CalllogSummaryLoader.ResultHolder> loader) {
			mSummaryAdapter.changeSummaryData(null);
		}

	}

	class FridayDataLoader implements
			LoaderManager.LoaderCallbacks<FridayLoader.ResultHolder> {

		@Override
		public Loader<FridayLoader.ResultHolder> onCreateLoader(int id, Bundle bundle) {
			return new FridayLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<FridayLoader.ResultHolder> loader,
				FridayLoader.ResultHolder data) {
			// An empty cursor is passed on as null, so the adapter shows no rows; a null cursor
			// leaves the adapter unchanged.
			if (data.cursor != null)
				mMagicAdapter
						.changeCursor(((data.cursor.getCount() > 0) ? data.cursor
								: null));
			loadEmptyifNeeded();
			// Every finished load also starts the service with the intent from
			// createClearUnreleventMissedCall.
			getActivity().startService(
					DialappIntentService.createClearUnreleventMissedCall(getActivity()));
			// Triggers a city lookup only if the loaded location is new.
			setMagicText(data.latLng);
		}

		@Override
		public void onLoaderReset(Loader<FridayLoader.ResultHolder> loader) {
			mMagicAdapter.changeCursor(null);
		}

	}

	private class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mActivityScrollListener.onListFragmentScrollStateChange(scrollState);
		}
	}

	private void loadEmptyifNeeded() {
		// Debounces the check: each call cancels the pending run and posts a new one, so several
		// calls within 1.5 s lead to a single check 1500 ms after the last call.
		mHandler.removeCallbacks(mEmptyChecker);
		mHandler.postDelayed(mEmptyChecker, 1500);
	}

	private CharSequence getMagicString(String cityName) {
		Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
		SpannableStringBuilder sbr = new SpannableStringBuilder();
		if(cityName !=null)
			sbr.append(cityName).append(", ");
		// Produces text like "Springfield, Monday morning"; the city part and its comma are left
		// out when cityName is null.
		sbr.append(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())).append(" ");
		int val = cal.get(Calendar.HOUR_OF_DAY);
		// Hours 4 to 11 give morning and 12 to 16 give noon; everything else, including 17 to 23
		// and 0 to 3, gives evening. For example, 15:30 gives noon and 03:00 gives evening.
		if (val >= 4 && val < 12)
			sbr.append(getString(R.string.sfc_morning).toLowerCase());
		else if (val >= 12 && val <= 16)
			sbr.append(getString(R.string.sfc_noon).toLowerCase());
		else
			sbr.append(getString(R.string.sfc_evening).toLowerCase());
		return sbr;
	}

	private void setMagicText(final LatLng latLng) {
		// Stores the location before the thread starts, so a second identical location that
		// arrives during the lookup is skipped.
		if (latLng == null || latLng.equals(mMagicLatlng))
			return;
		mMagicLatlng = latLng;
		new Thread(new Runnable() {

			@Override
			public void run() {
                final TextView tv = ((ListHeaderItemViews) mMagicHeaderAdapter.getView().getTag()).heading;
                // In suggestion mode the city lookup runs on this background thread, and the
                // heading is updated through mHandler on its thread. In call log mode the stored
                // location is cleared instead and the call log title is set.
                if((Boolean)tv.getTag())
				{
				mCityName = new CityNameCacher().getCityName(latLng,
						getActivity());
				mHandler.post(new Runnable() {

					@Override
					public void run()
					{
						try {
							// Exceptions during the text update are caught and ignored.
							tv.setText(getMagicString(mCityName));
						} catch (Exception e) {
						}
					}

				});
			}
			else
				mHandler.post(new Runnable() {

					@Override
					public void run()
					{
						mMagicLatlng = null;
						try {
							tv.setText(R.string.sgfc_call_log);
						} catch (Exception e) {
						}
					}

				});
			}
		}).start();

	}

    @Override
    public void onRestart() {
        // Only the suggestion loader is restarted; the summary and call log loaders keep their
        // data, and the merged list is asked to redraw.
        getLoaderManager().restartLoader(21, null, mFridayDataLoader);
        if(mAdapter !=null)
            mAdapter.notifyDataSetChanged();
    }
}
