/*
 * Shows one open button for a note and hands that note to a listener when the button is tapped.
 * create stores the note in the arguments bundle as a Serializable, and onCreate reads it back.
 * The listener lives only in a field, so a fragment that the system recreates has no listener
 * until one is set again.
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

public class OpenFragment extends Fragment {

	public static final String EXTRA_DATA = "note_object";
	private ActionPerformedListener mActionPerformedListener;
	private DappNote mDappNote;

	public static OpenFragment create(DappNote dappNote) {
		OpenFragment actionFragment = new OpenFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DATA, dappNote);
		actionFragment.setArguments(bundle);
		return actionFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the key, mDappNote stays null and taps do nothing.
		if (getArguments().containsKey(EXTRA_DATA)) {
			mDappNote = (DappNote) getArguments().getSerializable(EXTRA_DATA);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_open_action, container, false);
		view.findViewById(R.id.open_action).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If either the listener or the note is missing, the tap does nothing.
						if (mActionPerformedListener != null
								&& mDappNote != null) {
							mActionPerformedListener.onOpenAction(mDappNote);
						}
					}
				});
		return view;
	}

	public void setActionPerformedListener(
			ActionPerformedListener actionPerformedListener) {
		mActionPerformedListener = actionPerformedListener;
	}

}
