/*
 * Runs the account settings screen, a group whose title and three entries (logout or sign-in,
 * delete, change-active) depend on sign-in state and on AppUtils.isUUIDSame. bindAccountUI applies
 * that state. It runs at creation, on every activity result, after logout clears data, and after
 * the UUID change returns. The fragment is the click listener for all three entries: logout asks
 * for confirmation and then clears app data, delete starts WipeUserActivity for a result, and
 * change-active calls UiController.changeUuid. One progress dialog is shared by logout and the
 * UUID change.
 */
package com.sytedor.dialer.ui.settings;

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
import com.sytedor.dialer.ui.LoginActivity;
import com.sytedor.dialer.ui.WipeUserActivity;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.dialer.constants.DialerConstants;

public class AccountFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {
    /**
     * Created once in onCreate, made non-cancelable, and re-titled for each long operation.
     */
    Dialog mProgressDialog;
    /**
     * Found by the account-name key. When signed in, its own title shows the primary email.
     */
    PreferenceGroup mAccountGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getActionBar().setTitle(getString(R.string.settings_account_label));
        addPreferencesFromResource(R.xml.settings_account);
        mProgressDialog = ((BaseApplication) getActivity().getApplication())
                .createDefaultProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mAccountGroup = (PreferenceGroup) getPreferenceScreen().findPreference(
                getString(R.string.pk_account_name));
        bindAccountUI(mAccountGroup);
    }

    private void bindAccountUI(PreferenceGroup account) {
        // bindAccountUI is also called from Handler callbacks that can arrive after the fragment
        // has left its activity, when getActivity would return null.
        if (isDetached() || isRemoving() || !isAdded()) {
            return;
        }
        boolean isloggedin = ((BaseApplication) getActivity().getApplication()).isSignedIn();
        // Set in both states. onPreferenceClick decides between sign-in and logout by whether the
        // entry carries an intent.
        account.findPreference(getString(R.string.pk_account_logout)).setOnPreferenceClickListener(
                this);
        if (isloggedin) {
            boolean disableButtons = false;
            // A mismatched UUID puts the account into read-only mode. Delete is disabled, and
            // change-active stays enabled with a read-only summary. A match does the opposite:
            // delete is enabled and change-active is disabled.
            if (!AppUtils.isUUIDSame(getActivity())) {
                disableButtons = true;
            }
            account.setTitle(((BaseApplication) getActivity().getApplication()).getPrimaryEmail());
            account.findPreference(getString(R.string.pk_account_logout)).setTitle(R.string.sfc_logout);
            account.findPreference(getString(R.string.pk_account_logout)).setSummary(
                    R.string.account_logout_summary_signedin);
            // With no intent, a click shows the logout confirmation instead of starting login.
            account.findPreference(getString(R.string.pk_account_logout)).setIntent(null);

            account.findPreference(getString(R.string.pk_account_delete)).setTitle(R.string.sfc_delete);
            account.findPreference(getString(R.string.pk_account_delete)).setEnabled(true);
            account.findPreference(getString(R.string.pk_account_delete)).setOnPreferenceClickListener(this);
            account.findPreference(getString(R.string.pk_account_changeactive)).setEnabled(true);
            account.findPreference(getString(R.string.pk_account_changeactive))
                    .setOnPreferenceClickListener(this);
            account.findPreference(getString(R.string.pk_account_changeactive)).setIntent(null);

            if (disableButtons) {
                account.findPreference(getString(R.string.pk_account_delete)).setEnabled(false);
                account.findPreference(getString(R.string.pk_account_delete)).setSummary(
                        R.string.account_delete_summary_readonly);
                account.findPreference(getString(R.string.pk_account_changeactive)).setSummary(
                        R.string.account_changeactive_summary_readonly);
                account.findPreference(getString(R.string.pk_account_changeactive)).setEnabled(true);
            } else {
                account.findPreference(getString(R.string.pk_account_delete)).setEnabled(true);
                account.findPreference(getString(R.string.pk_account_delete)).setSummary(
                        R.string.account_delete_summary);
                account.findPreference(getString(R.string.pk_account_changeactive)).setSummary(
                        R.string.account_changeactive_summary_active);
                account.findPreference(getString(R.string.pk_account_changeactive)).setEnabled(
                        false);
            }
        } else {
            account.setTitle(R.string.account_category_name_signedout);
            account.findPreference(getString(R.string.pk_account_logout)).setTitle(R.string.sign_in);
            account.findPreference(getString(R.string.pk_account_logout)).setSummary(
                    R.string.account_logout_summary_signedout);
            // Signed out: the entry carries the login intent, which onPreferenceClick starts for a
            // result. Delete and change-active are both disabled.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            account.findPreference(getString(R.string.pk_account_logout)).setIntent(intent);
            account.findPreference(getString(R.string.pk_account_delete)).setEnabled(false);
            account.findPreference(getString(R.string.pk_account_changeactive)).setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebinding on any result picks up a login or wipe that changed the account state.
        bindAccountUI(mAccountGroup);
        // The fragment, not SettingsActivity, receives the wipe result, so the account-deleted
        // code is passed up to the main screen here.
        if (requestCode == DialerConstants.ActivityRequestConstants.ACTIVITY_WIPEUSER && resultCode == 4001) {
            // The same result code and data are handed to the activity before it closes.
            getActivity().setResult(4001, data);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.pk_account_logout))) {
            if (preference.getIntent() != null) {
                // Started here rather than by the preference itself, so the login result comes
                // back to onActivityResult and triggers a rebind.
                startActivityForResult(preference.getIntent(), DialerConstants.ActivityRequestConstants.ACTIVITY_LOGIN);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // The dialog is created from the builder first and then configured through
                // setters, so the button listeners can refer to it to dismiss it.
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setTitle(R.string.dialog_title_logout);
                alertDialog.setMessage(getString(R.string.dialog_confirmation));
                // on pressing confirm button
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.dialog_confirmation_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mProgressDialog
                                        .setTitle(R.string.pdialog_message_while_logging_out);
                                // The progress dialog is shown before data clearing starts. The
                                // handler rebinds when what is 0, shows a toast otherwise, and
                                // dismisses the progress dialog in both cases.
                                mProgressDialog.show();
                                alertDialog.dismiss();
                                ((BaseApplication) getActivity()
                                        .getApplication()).clearApplicationData(
                                        getActivity(),
                                        new Handler(new Handler.Callback() {
                                            @Override
                                            public boolean handleMessage(Message msg) {
                                                if (msg.what == 0) {
                                                    bindAccountUI(mAccountGroup);
                                                } else {
                                                    Toast.makeText(getActivity(), "failed",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                                mProgressDialog.dismiss();
                                                return true;
                                            }
                                        }));
                            }
                        });
                // on pressing cancel button
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.dialog_confirmation_negative),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        } else

        if (preference.getKey().equals(getString(R.string.pk_account_delete))) {

            // The result is checked in onActivityResult against ACTIVITY_WIPEUSER.
            Intent intent = new Intent(getActivity(), WipeUserActivity.class);
            startActivityForResult(intent, DialerConstants.ActivityRequestConstants.ACTIVITY_WIPEUSER);

        } else if (preference.getKey().equals(
                getString(R.string.pk_account_changeactive))) {

            changeUUIDinserver();
        }
        // Every click is consumed, which stops the framework from also launching an entry's own
        // intent.
        return true;
    }

    @Override
    public void onDestroy() {
        // Closes the dialog so its window does not outlive the activity when the fragment is
        // destroyed mid-operation.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows the progress dialog, then asks the server to change the UUID, with a toast requested
     * on the response. The callback rebinds whatever the outcome, so the entries reflect the new
     * UUID match state, and then dismisses the progress dialog.
     */
    private void changeUUIDinserver() {
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(getResources()
                .getString(R.string.dialog_changing_uuid));
        mProgressDialog.show();
        SignupResponse response = new SignupResponse();
        response.mShowToast = true;
        UiController.changeUuid(getActivity(), response,
                new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 0) {
                        }
                        bindAccountUI(mAccountGroup);
                        mProgressDialog.dismiss();
                        return true;
                    }
                })
        );
    }
}
