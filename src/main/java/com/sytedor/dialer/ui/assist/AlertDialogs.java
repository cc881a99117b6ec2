/*
 * Activity that exists only to show one managed dialog, chosen by an int extra in its launch
 * intent and given an optional Bundle extra as dialog arguments.
 */
package com.sytedor.dialer.ui.assist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogs extends Activity {
	
	public static String KEY_WHICH = "alertwhich";
	public static String KEY_PACKAGE = "package";
	
	/**
	 * The only dialog id onCreateDialog builds; any other id returns null.
	 */
	public static final int DIALOG_CLEAR_LOG = 1;
	
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		
		switch (id) {
		case DIALOG_CLEAR_LOG: {
			// Both buttons have empty handlers, so pressing either simply closes the dialog with
			// no further effect.
			return new AlertDialog.Builder(this).setIconAttribute(
					android.R.attr.alertDialogIcon).setTitle("clear log")
					.setPositiveButton("ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									

								}
							})
					.setNegativeButton("noo",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
		

		}
		return null;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launch intent must carry extras or getExtras returns null here; a missing which
		// value reads as 0, which matches no dialog.
		int which = getIntent().getExtras().getInt(KEY_WHICH);
		showDialog(which,getIntent().getExtras().getBundle(KEY_PACKAGE));
	}
}
