/*
 * Provides the shared base for the history list pages that sit in a ViewPager inside
 * HistoryActivity. When the activity is created, each page registers itself in the activity's
 * page-change listener list. It shows the activity's shared adapter followed by the subclass's
 * data adapter in one MergeAdapter. onDestroy undoes both steps, and onPageSelected re-runs the
 * inherited scroll handling for the page that becomes visible.
 */
package com.sytedor.dialer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.dialer.DialappBaseListFragment;

public abstract class HistoryFragment extends DialappBaseListFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Argument key read in onCreate, so callers must put it into the fragment's arguments bundle.
	 */
	public static final String EXTRA_NUMBER = "number";
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// EMPTY

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// EMPTY
	}

	public interface HistoryCreateListener {
		public void onHistoryPageCreated(int position);
	}
	private MergeAdapter mAdap;
	protected HistoryCreateListener mHistoryCreateListener;
	protected String mNumber;
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; getArguments() must be non-null or this throws.
		mNumber = getArguments().getString(EXTRA_NUMBER);
		super.onCreate(savedInstanceState);
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Optional: stays null when the host activity does not implement HistoryCreateListener; it
		// is kept for subclasses.
		if(getActivity() instanceof HistoryCreateListener){
			mHistoryCreateListener = (HistoryCreateListener)getActivity();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The host must be a HistoryActivity, or this cast throws.
		HistoryActivity act = ((HistoryActivity) getActivity());
		// The contains check keeps a single registration even if this runs more than once for the
		// same fragment.
		if(!act.mPageChangeListeners.contains(this))
			act.mPageChangeListeners.add(this);
		mAdap = new MergeAdapter(getActivity());
		// Order matters: the activity's shared adapter comes first and the subclass's rows follow
		// it.
		mAdap.addAdapter(act.mAdapter);
		mAdap.addAdapter(getDataAdapter());
		ListView lv = getListView();
		lv.setSelector(android.R.color.transparent);
		lv.setDivider(null);
		lv.setAdapter(mAdap);
		setListShown(true);
		super.onActivityCreated(savedInstanceState);
	};
	@Override
	public void onDestroy() {
		// Depends on onActivityCreated having built mAdap; it also unregisters from the same list
		// it joined.
		mAdap.destroy();
		((HistoryActivity) getActivity()).mPageChangeListeners.remove(this);
		super.onDestroy();
	};
	public abstract DexBaseAdapter getDataAdapter();
	@Override
	public void onPageSelected(int pos) {
		// Calls the inherited onScroll with the list's current first visible position, a fixed
		// count of 4 and the merged total, so its logic runs when this page is selected even if
		// the list never scrolled.
		onScroll(getListView(), getListView().getFirstVisiblePosition() , 4, mAdap.getCount());
		
	}
}
