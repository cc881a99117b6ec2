package com.sytedor.dialer.ui.subfeature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.sytedor.dialer.DialappBaseActivity;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.SpeedDialHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.ui.SearchActivity;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;

/**
 * Base of the speed-dial manager: holds the key store and the dialog that assigns a number to a
 * key, either picked from the contacts (SearchActivity in pick mode) or typed in. Launched with a
 * key of 2 to 9, the screen opens that key's dialog at once; -1 opens the screen alone.
 */
public abstract class SpeedialManagerBaseActivity extends DialappBaseActivity {

	private static final String EXTRA_KEY = "sdkey";
	private static final String STATE_PICK_KEY = "sdpickkey";

	protected SpeedDialHelper mHelper;

	/** The key waiting for the contact picker's answer, or -1. */
	private int mPickKey = -1;

	public static Intent getlaunchIntent(Context context, int key) {
		Intent intent = new Intent(context, SpeedialManagerActivity.class);
		intent.putExtra(EXTRA_KEY, key);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SpeedDialHelper(mContext);
		if (savedInstanceState != null) {
			mPickKey = savedInstanceState.getInt(STATE_PICK_KEY, -1);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Only on the first start: a recreated screen keeps whatever dialog state it had.
		int key = getIntent().getIntExtra(EXTRA_KEY, -1);
		if (savedInstanceState == null && mHelper.isValidKey(key)) {
			getOptionDialog(key).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_PICK_KEY, mPickKey);
	}

	/**
	 * The choices for one key: pick a contact's number, or type a number.
	 */
	protected Dialog getOptionDialog(final int key) {
		String[] options = { getString(R.string.speeddial_pick_contact),
				getString(R.string.speeddial_type_number) };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.speeddial_key_title, key));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					mPickKey = key;
					startActivityForResult(SearchActivity.getlaunchIntent(mContext, SearchActivity.MODE_PICK),
							DialerConstants.ActivityRequestConstants.ACTION_CONTACT_PICK);
				} else {
					getNumberDialog(key).show();
				}
			}
		});
		builder.setCancelable(true);
		return builder.create();
	}

	/**
	 * A field for the number, filled with the key's current number; OK stores a non-empty entry.
	 */
	private Dialog getNumberDialog(final int key) {
		final EditText input = new EditText(mContext);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setSingleLine(true);
		input.setText(mHelper.getNumber(key));
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.speeddial_key_title, key));
		builder.setView(input);
		builder.setNegativeButton(R.string.dialog_confirmation_negative, null);
		builder.setPositiveButton(R.string.dialog_confirmation_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String number = input.getText().toString().trim();
				if (!TextUtils.isEmpty(number)) {
					mHelper.putNumber(key, number);
				}
			}
		});
		return builder.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DialerConstants.ActivityRequestConstants.ACTION_CONTACT_PICK) {
			if (resultCode == RESULT_OK && mHelper.isValidKey(mPickKey)) {
				PhoneBookItem item = data.getParcelableExtra(SearchActivity.EXTRA_DATA);
				mHelper.putNumber(mPickKey, item.number);
			}
			mPickKey = -1;
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
