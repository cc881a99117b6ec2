package com.sytedor.dialer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog that tells the user why something was refused (for example a prohibited number on
 * the dialpad), with an OK button.
 */
public class ErrorDialogFragment extends DialogFragment {

	private static final String ARG_TITLE_ID = "argTitleResId";
	private static final String ARG_MESSAGE_ID = "argMessageResId";

	public static ErrorDialogFragment newInstance(int titleResId) {
		return newInstance(titleResId, 0);
	}

	/**
	 * @param titleResId string shown as the title, or 0 for none
	 * @param messageResId string shown as the message, or 0 for none
	 */
	public static ErrorDialogFragment newInstance(int titleResId, int messageResId) {
		final ErrorDialogFragment fragment = new ErrorDialogFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_TITLE_ID, titleResId);
		args.putInt(ARG_MESSAGE_ID, messageResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int titleResId = getArguments().getInt(ARG_TITLE_ID);
		final int messageResId = getArguments().getInt(ARG_MESSAGE_ID);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleResId != 0) {
			builder.setTitle(titleResId);
		}
		if (messageResId != 0) {
			builder.setMessage(messageResId);
		}
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		return builder.create();
	}
}
