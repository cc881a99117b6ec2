/*
 * Shows the account section of settings and switches its three entries between signed-in and
 * signed-out states. bindAccountUI reads the sign-in state and whether AppUtils.isUUIDSame holds,
 * then sets titles, summaries, enabled flags, intents and click listeners. It runs again after any
 * returned activity result, after logout finishes and after the change-active request replies.
 * Clicks go through onPreferenceClick, which starts an activity, asks to confirm logout or calls
 * changeUUIDinserver. One progress dialog, made non-cancelable in onCreate, covers both background
 * requests and is dismissed in their Handler callbacks or in onDestroy.
 */
package com.sytedor.dialer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.utils.AppUtils;

public class SettingsAccountFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	/**
	 * Created once in onCreate and reused for both logout and the change-active request; only its
	 * title differs between them.
	 */
	Dialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getString(R.string.settings_account_label));
		addPreferencesFromResource(R.xml.settings_account);
		mProgressDialog = ((BaseApplication) getActivity().getApplication()).createDefaultProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		// This must be found before bindAccountUI runs, since every later rebind reuses this
		// field.
		mAccountGroup = (PreferenceGroup) getPreferenceScreen().findPreference(getString(R.string.prefkey_account_name));
		bindAccountUI(mAccountGroup);
	}

	PreferenceGroup mAccountGroup;

	/**
	 * The entry under prefkey_account_logout doubles as sign-in and logout. Signed out, it carries
	 * a LoginActivity intent; signed in, its intent is cleared so onPreferenceClick shows the
	 * logout dialog instead. Signed in, exactly one of delete and change-active is enabled: a
	 * differing UUID gives read-only mode with change-active on and delete off, and a matching one
	 * gives the reverse. Signed out, both are disabled.
	 */
	private void bindAccountUI(PreferenceGroup accountGroup) {
		// Handler callbacks can arrive after the fragment is gone, when getActivity is null.
		if (isDetached() || isRemoving() || !isAdded()) {
			return;
		}
		boolean loggedIn = ((BaseApplication) getActivity().getApplication()).isSignedIn();
		// The listener is attached in both states, so onPreferenceClick decides by the entry's
		// intent rather than by sign-in state.
		accountGroup.findPreference(getString(R.string.prefkey_account_logout)).setOnPreferenceClickListener(this);
		if (loggedIn) {
			boolean readOnly;
			if (!AppUtils.isUUIDSame(getActivity())) {
				readOnly = true;
			} else {
				readOnly = false;
			}
			accountGroup.setTitle(((BaseApplication) getActivity().getApplication()).getPrimaryEmail());
			accountGroup.findPreference(getString(R.string.prefkey_account_logout)).setTitle(R.string.sfc_logout);
			accountGroup.findPreference(getString(R.string.prefkey_account_logout)).setSummary(R.string.account_logout_summary_signedin);
			// Clearing the intent matters because an earlier signed-out bind left the
			// LoginActivity intent here, and the click would otherwise open login.
			accountGroup.findPreference(getString(R.string.prefkey_account_logout)).setIntent(null);
			accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setTitle(R.string.sfc_delete);
			accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setEnabled(true);
			accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setOnPreferenceClickListener(this);
			accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setEnabled(true);
			accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setOnPreferenceClickListener(this);
			accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setIntent(null);
			if (readOnly) {
				accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setEnabled(false);
				accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setSummary(R.string.account_delete_summary_readonly);
				accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setSummary(R.string.account_changeactive_summary_readonly);
				accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setEnabled(true);
			} else {
				accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setEnabled(true);
				accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setSummary(R.string.account_delete_summary);
				accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setSummary(R.string.account_changeactive_summary_active);
				accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setEnabled(false);
			}
		} else {
			accountGroup.setTitle(R.string.account_category_name_signedout);
			accountGroup.findPreference(getString(R.string.prefkey_account_logout)).setTitle(R.string.sign_in);
			accountGroup.findPreference(getString(R.string.prefkey_account_logout)).setSummary(R.string.account_logout_summary_signedout);
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			accountGroup.findPreference(getString(R.string.prefkey_account_logout)).setIntent(loginIntent);
			accountGroup.findPreference(getString(R.string.prefkey_account_delete)).setEnabled(false);
			accountGroup.findPreference(getString(R.string.prefkey_account_changeactive)).setEnabled(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebinds before delegating, whatever the result code, so a return from LoginActivity
		// (request 11) or WipeUserActivity (request 2002) shows the current sign-in state.
		bindAccountUI(mAccountGroup);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPreferenceClick(Preference hPreference) {
		// Keys are compared in order: logout or sign-in, then delete, then change-active. Any
		// other key is still reported as handled by returning true.
		if (hPreference.getKey().equals(getString(R.string.prefkey_account_logout))) {
			if (hPreference.getIntent() != null) {
				startActivityForResult(hPreference.getIntent(), 11);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				final AlertDialog alertDialog = builder.create();
				alertDialog.setTitle(R.string.dialog_title_logout);
				alertDialog.setMessage(getString(R.string.dialog_confirmation));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_confirmation_positive), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mProgressDialog.setTitle(R.string.pdialog_message_while_logging_out);
						mProgressDialog.show();
						alertDialog.dismiss();
						((BaseApplication) getActivity().getApplication()).clearApplicationData(getActivity(), new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								if (msg.what == 0) {
									bindAccountUI(mAccountGroup);
								} else {
									Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
								}
								mProgressDialog.dismiss();
								return true;
							}
						}));
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_confirmation_negative),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		} else if (hPreference.getKey().equals(getString(R.string.prefkey_account_delete))) {
			Intent wipeIntent = new Intent(getActivity(), WipeUserActivity.class);
			startActivityForResult(wipeIntent, 2002);
		} else if (hPreference.getKey().equals(getString(R.string.prefkey_account_changeactive))) {
			changeUUIDinserver();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when its activity goes away is reported by Android as a leaked
		// window, so it is dismissed first.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Shows the progress dialog, then sends the request through UiController.changeUuid with a
	 * response object whose mShowToast is set.
	 */
	private void changeUUIDinserver() {
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(getResources().getString(R.string.dialog_changing_uuid));
		mProgressDialog.show();
		SignupResponse response = new SignupResponse();
		response.mShowToast = true;
		UiController.changeUuid(getActivity(), response, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {

				}
				// Rebinds on every reply, success or not, because isUUIDSame may now give a
				// different answer and flip which of delete and change-active is enabled.
				bindAccountUI(mAccountGroup);
				mProgressDialog.dismiss();
				return true;
			}
		}));
	}
}
