// Stand-in for ViewPagerIndicator's TabPageIndicator, which cannot be had here: the library is
// served only as apklib sources. A horizontally scrolling row of tab TextViews, one per page of a
// support ViewPager, titled by the adapter's getPageTitle. Tapping a tab selects its page; the
// selected tab is marked selected and scrolled into view. Binding takes the pager's page change
// listener slot, and page changes are passed on to the indicator's own listener.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private Runnable mTabSelector;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = mTabLayout.indexOfChild(view);
			if (index >= 0 && mViewPager != null)
				mViewPager.setCurrentItem(index);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view)
			return;
		if (mViewPager != null)
			mViewPager.setOnPageChangeListener(null);
		if (view.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Rebuilds the tabs from the adapter's pages and titles. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			mTabLayout.addView(newTab(title != null ? title : ""), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null)
			throw new IllegalStateException("ViewPager has not been bound.");
		mViewPager.setCurrentItem(item);
		selectTab(mViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTabSelector != null)
			post(mTabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null)
			removeCallbacks(mTabSelector);
	}

	private TextView newTab(CharSequence title) {
		TextView tab = new TextView(getContext());
		int horizontal = dp(16);
		int vertical = dp(12);
		tab.setPadding(horizontal, vertical, horizontal, vertical);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setText(title);
		tab.setFocusable(true);
		tab.setOnClickListener(mTabClickListener);
		return tab;
	}

	private void selectTab(int position) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = mTabLayout.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			if (selected)
				scrollToTab(tab);
		}
	}

	private void scrollToTab(final View tab) {
		if (mTabSelector != null)
			removeCallbacks(mTabSelector);
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}
}
