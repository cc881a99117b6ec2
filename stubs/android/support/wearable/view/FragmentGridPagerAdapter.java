// Stand-in for the wearable support library's FragmentGridPagerAdapter, which cannot be had here:
// the library is served only for Wear builds, not for SDK 35 phone builds. Supplies framework
// fragments for the rows and columns of a GridViewPager. A page that leaves the pager is removed,
// so a changed data set is shown with fresh fragments.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter {
	private final FragmentManager mFragmentManager;
	private final DataSetObservable mObservable = new DataSetObservable();
	private FragmentTransaction mCurTransaction;

	public FragmentGridPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getFragment(int row, int column);

	public abstract int getRowCount();

	public abstract int getColumnCount(int row);

	/** The column to land on when moving to the row; by default the column stays the same. */
	public int getCurrentColumnForRow(int row, int currentColumn) {
		return currentColumn;
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	Fragment instantiateItem(ViewGroup container, int row, int column) {
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		Fragment fragment = getFragment(row, column);
		mCurTransaction.add(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + row + ":"
				+ column);
		return fragment;
	}

	void destroyItem(Fragment fragment) {
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		mCurTransaction.remove(fragment);
	}

	void finishUpdate() {
		if (mCurTransaction != null) {
			FragmentTransaction transaction = mCurTransaction;
			mCurTransaction = null;
			transaction.commitNowAllowingStateLoss();
		}
	}
}
