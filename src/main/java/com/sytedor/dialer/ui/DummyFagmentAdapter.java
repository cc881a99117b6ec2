package com.sytedor.dialer.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

/**
 * The watch's notes pager before any notes have arrived, or after the last one is deleted: no
 * rows, so the pager shows nothing.
 */
public class DummyFagmentAdapter extends FragmentGridPagerAdapter {

	public DummyFagmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getFragment(int row, int column) {
		return new Fragment();
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public int getColumnCount(int row) {
		return 0;
	}
}
