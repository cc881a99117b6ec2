/*
 * Base for the dialer's search lists: it keeps the current query, debounces typing, and shows a
 * single speed-dial row when the query is a number bound to a speed-dial slot. onQueryTextChange
 * stores the query, reschedules mInput_finish_checker so subclasses get onInputFinished only after
 * 500 ms without edits, and calls onChange to refresh the speed-dial row at once.
 * onActivityCreated builds the shared binder, the speed-dial adapter and the two header adapters,
 * so subclasses must call super before using them. The fragment listens for speed-dial changes
 * from onCreate to onDestroy, and onChange reruns the lookup for the current query.
 */
package com.sytedor.dialer.ui.magic;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.dialer.DialappBaseListFragment;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.SpeedDialHelper;
import com.sytedor.dialer.ui.favorites.ContactViewBinder;
import com.sytedor.dialer.ui.viewholders.ListHeaderItemViews;

import java.util.ArrayList;

public abstract class SearchFragment extends DialappBaseListFragment implements
		SpeedDialHelper.SpeedDialChangeListener, DexBaseAdapter.ViewGenerator {
	/**
	 * Loader ids for subclasses; distinct values keep their loaders apart within one
	 * LoaderManager.
	 */
	public static final int LOADER_PLACE = 751, LOADER_SMART = 752,
			LOADER_REGULAR = 753, LOADER_PLACE_API = 754, LOADER_NOTES = 755;
	/**
	 * Null rather than empty when the field is cleared, which onChange treats as no speed-dial
	 * match.
	 */
	String mQuery;
	SummaryAdapter mSpeedAdapter;
	TitleAdapter mContactHeaderAdapter, mNotesHeaderAdapter;
	ContactViewBinder mBinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SpeedDialHelper.registerListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		// Drops a pending idle callback so onInputFinished does not run after the fragment has
		// stopped.
		mHandler.removeCallbacks(mInput_finish_checker);
		super.onStop();
	}

	/**
	 * Passed to postDelayed, so it is a delay in milliseconds: input counts as finished after half
	 * a second without changes.
	 */
	private final long IDLE_TRIGGER_SECS = 500;
	Handler mHandler = new Handler();
	long mLast_edited_tsp = 0;
	private Runnable mInput_finish_checker = new Runnable() {

		@Override
		public void run() {
			onInputFinished();

		}
	};

	/**
	 * this function will be called after user stops typing.
	 */
	protected abstract void onInputFinished();

	@Override
	public void onDestroy() {
		SpeedDialHelper.unRegisterListener(this);
		super.onDestroy();
	}

	/**
	 * Builds header views for the merged list. Id 1 matches mContactHeaderAdapter and id 2 matches
	 * mNotesHeaderAdapter, as set in onActivityCreated; any other id returns null.
	 */
	@Override
	public View createView(int id) {
		View v = null;
		if (mContactHeaderAdapter.getId() == id) {
			v = View.inflate(getActivity(), R.layout.listitem_header, null);

			ListHeaderItemViews vs = ListHeaderItemViews.fromView(v);

			vs.heading.setText(R.string.sfc_contacts);
			vs.extra.setVisibility(View.GONE);
		} else if (mNotesHeaderAdapter.getId() == id) {
			v = View.inflate(getActivity(), R.layout.listitem_header, null);

			ListHeaderItemViews vs = ListHeaderItemViews.fromView(v);

			vs.heading.setText(R.string.sfc_notes);
			vs.extra.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// SmartSearchFragment instances get the smart-search binding mode, and other searches get
		// the plain one.
		mBinder = new ContactViewBinder(getActivity(),
				(this instanceof SmartSearchFragment) ? ContactViewBinder.Mode.SEARCH_SMART
						: ContactViewBinder.Mode.SEARCH);

		mSpeedAdapter = new SummaryAdapter(getActivity(), mBinder);

		mContactHeaderAdapter = new TitleAdapter(getActivity(), 1, this, false);
		mNotesHeaderAdapter = new TitleAdapter(getActivity(), 2, this, false);

		// Fills the speed-dial row for the query already held, before the list is attached.
		onChange(-1);
		super.onActivityCreated(savedInstanceState);
	}

	public boolean onQueryTextChange(String newText) {

		boolean textChanged = false;
		// Counts as a change when newText is null or differs from mQuery, e.g. "12" after "1".
		// Repeating "12" returns false and leaves the pending idle timer untouched.
		if (!(newText != null && newText.equals(mQuery))) {
			mQuery = TextUtils.isEmpty(newText) ? null : newText;
			textChanged = true;

			mLast_edited_tsp = System.currentTimeMillis();
			// Removing before posting restarts the 500 ms window on every keystroke, so only the
			// last edit triggers onInputFinished.
			mHandler.removeCallbacks(mInput_finish_checker);
			mHandler.postDelayed(mInput_finish_checker, IDLE_TRIGGER_SECS);

			try {
				onChange(-1);
			} catch (Exception e) {
			}

		}
		return textChanged;
	}

	/**
	 * Called with -1 after query changes and as the speed-dial listener. A null query or
	 * non-numeric text such as "ab" throws inside the try and leaves n null, while " 3 " trims to
	 * slot 3 and is passed to getNumber.
	 */
	@Override
	public void onChange(int position) {
		SpeedDialHelper h = new SpeedDialHelper(getActivity());
		String n = null;
		try {
			n = h.getNumber(Integer.parseInt(mQuery.trim()));
		} catch (Exception e) {
		}
		// A found number becomes a one-item list with call type -1, labelled as speed dial;
		// otherwise the row is cleared.
		if (n != null) {
			ArrayList<CallogSummaryItem> items = new ArrayList<CallogSummaryItem>();
			ContactInfo info = ContactInfoCache.getInstance(getActivity())
					.getContactInfo(n, true);
			CallogSummaryItem item = new CallogSummaryItem();
			item.setData(null, n, info);
			item.summary_type = R.string.sgfc_speeddial;
			item.call_type = -1;
			items.add(item);
			mSpeedAdapter.changeData(items);
		} else {
			mSpeedAdapter.clear();
		}

	}

}
