/*
 * Shows a single delete button for one DappNote. create() stores the note in the arguments bundle
 * so it survives fragment re-creation, and onCreate reads it back. A click passes the note to the
 * listener given through setActionPerformedListener. The listener is not saved in the arguments,
 * so after re-creation it stays null until it is set again.
 */
package com.sytedor.dialer.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.interfaces.ActionPerformedListener;

public class ActionFragment extends Fragment {
	public static final String EXTRA_DATA = "note_object";
	private ActionPerformedListener mActionPerformedListener;
	private DappNote mDappNote;
	public static ActionFragment create(DappNote obj) {
		ActionFragment fragment = new ActionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DATA, obj);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments().containsKey(EXTRA_DATA)){
			mDappNote = (DappNote)getArguments().getSerializable(EXTRA_DATA);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.layout_delete_action, container, false);
		root.findViewById(R.id.delete_action)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are dropped while no listener is set or no note was supplied.
                    if (mActionPerformedListener != null && mDappNote != null) {
                        mActionPerformedListener.onDeleteAction(mDappNote);
                    }
                }
            });
		return root;
	}

	public void setActionPerformedListener(
			ActionPerformedListener actionPerformedListener) {
		mActionPerformedListener = actionPerformedListener;
	}
}
