/*
 * Builds the pages of a wearable grid pager, with one row per note and three pages in each row:
 * the note text, an action page and an open page. Each action or open fragment gets the adapter's
 * current listener. Each time the pager builds a page, the listener is told whether that page is
 * an action page. changeData swaps the note list and asks the pager to rebuild.
 */
package com.sytedor.dialer.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.interfaces.ActionPerformedListener;

import java.util.List;

public class NoteFragmentAdapter extends FragmentGridPagerAdapter {

	private List<DappNote> mDappNotes;
	private ActionPerformedListener mActionPerformedListener;

	public NoteFragmentAdapter(FragmentManager fm, List<DappNote> notes,
			ActionPerformedListener actionPerformedListener) {
		super(fm);
		mDappNotes = notes;
		mActionPerformedListener = actionPerformedListener;
	}

	@Override
	public Fragment getFragment(int row, int column) {
		// The row is a direct index into the note list, and getRowCount keeps it in range.
		DappNote dappNote = mDappNotes.get(row);
		Fragment fragment;
		if (column == 0) {
			if (mActionPerformedListener != null)
				mActionPerformedListener.onActionShown(false);
			NoteFragment noteFragment = NoteFragment.create(dappNote.note,
					dappNote.lastEditedTsp);
			fragment = noteFragment;
			noteFragment.setExpansionEnabled(true);
			noteFragment.setExpansionDirection(1);
		} else if (column == 1) {
			if (mActionPerformedListener != null)
				mActionPerformedListener.onActionShown(true);
			ActionFragment actionFragment = ActionFragment.create(dappNote);
			actionFragment.setActionPerformedListener(mActionPerformedListener);
			fragment = actionFragment;
		} else {
			// Any column other than 0 or 1 lands here, and with getColumnCount fixed at 3 that is
			// only column 2.
			if (mActionPerformedListener != null)
				mActionPerformedListener.onActionShown(true);
			OpenFragment openFragment = OpenFragment.create(dappNote);
			openFragment.setActionPerformedListener(mActionPerformedListener);
			fragment = openFragment;
		}
		return fragment;
	}

	@Override
	public int getRowCount() {
		return mDappNotes.size();
	}

	@Override
	public int getColumnCount(int row) {
		return 3;
	}

	@Override
	public int getCurrentColumnForRow(int row, int currentColumn) {
		// Returning 0 opens every row on its note page, whatever column was last viewed in it.
		return 0;
	}

	public void setActionPerformedListener(
			ActionPerformedListener actionPerformedListener) {
		// Fragments already built keep the listener they were given, and only fragments created
		// after this call get the new one.
		mActionPerformedListener = actionPerformedListener;
	}

	public void changeData(List<DappNote> notes) {
		// The list is stored by reference, so a later change to the caller's list also changes the
		// rows.
		mDappNotes = notes;
		notifyDataSetChanged();
	}

}
