// Stand-in for the wearable support library's GridViewPager, which cannot be had here: the library
// is served only for Wear builds, not for SDK 35 phone builds. Shows the page at the current row
// and column of a FragmentGridPagerAdapter; a horizontal fling moves one column, a vertical fling
// one row. Page changes are reported to the OnPageChangeListener.
package android.support.wearable.view;

import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
	public static final int SCROLL_STATE_IDLE = 0;

	public interface OnPageChangeListener {
		void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels,
				int columnOffsetPixels);

		void onPageSelected(int row, int column);

		void onPageScrollStateChanged(int state);
	}

	private FragmentGridPagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	private int mRow;
	private int mColumn;
	private Fragment mShown;
	private int mShownRow = -1;
	private int mShownColumn = -1;
	private final GestureDetector mGestures;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(true);
		}
	};

	public GridViewPager(Context context) {
		this(context, null);
	}

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getId() == View.NO_ID)
			setId(View.generateViewId());
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mAdapter == null)
					return false;
				int row = mRow;
				int column = mColumn;
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					column += velocityX < 0 ? 1 : -1;
				} else {
					row += velocityY < 0 ? 1 : -1;
					if (row >= 0 && row < mAdapter.getRowCount())
						column = mAdapter.getCurrentColumnForRow(row, mColumn);
				}
				if (row < 0 || row >= mAdapter.getRowCount() || column < 0 || column >= mAdapter.getColumnCount(row))
					return false;
				if (mListener != null)
					mListener.onPageScrolled(row, column, 0f, 0f, 0, 0);
				setCurrentItem(row, column, true);
				if (mListener != null)
					mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				return true;
			}
		});
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setAdapter(FragmentGridPagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			if (mShown != null) {
				mAdapter.destroyItem(mShown);
				mAdapter.finishUpdate();
			}
		}
		mShown = null;
		mShownRow = mShownColumn = -1;
		mRow = mColumn = 0;
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			showPage(false);
		}
	}

	/** Pages change at once; smoothScroll is not animated here. */
	public void setCurrentItem(int row, int column, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getRowCount() == 0)
			return;
		row = Math.max(0, Math.min(row, mAdapter.getRowCount() - 1));
		column = Math.max(0, Math.min(column, mAdapter.getColumnCount(row) - 1));
		boolean changed = row != mRow || column != mColumn;
		mRow = row;
		mColumn = column;
		showPage(false);
		if (changed && mListener != null)
			mListener.onPageSelected(row, column);
	}

	/** Shows the fragment for the current page, replacing the one shown before. */
	private void showPage(boolean dataChanged) {
		if (mAdapter == null)
			return;
		int rows = mAdapter.getRowCount();
		if (rows > 0) {
			mRow = Math.max(0, Math.min(mRow, rows - 1));
			mColumn = Math.max(0, Math.min(mColumn, mAdapter.getColumnCount(mRow) - 1));
		}
		if (!dataChanged && mShown != null && mShownRow == mRow && mShownColumn == mColumn)
			return;
		if (mShown != null)
			mAdapter.destroyItem(mShown);
		mShown = null;
		mShownRow = mShownColumn = -1;
		if (rows > 0 && mColumn >= 0) {
			mShown = mAdapter.instantiateItem(this, mRow, mColumn);
			mShownRow = mRow;
			mShownColumn = mColumn;
		}
		mAdapter.finishUpdate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestures.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}
}
