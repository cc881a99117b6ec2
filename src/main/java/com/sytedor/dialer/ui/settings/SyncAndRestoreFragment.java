/*
 * Shows sync-and-restore preferences: restore entries for the call log and contacts that display
 * progress, and a sync checkbox inside a group this class disables. Restore progress lives in the
 * app preferences under "progclogres" and "progcontres". There, -1 means no restore is recorded,
 * and a restore only starts from -1. A click passes a pro check, opens a confirmation
 * SwipeDialogActivity, and on RESULT_OK stores progress 1 and starts PremiumService. A preference
 * listener, registered from onStart to onStop, redraws the bars when those keys change, and
 * onResume re-reads login state and progress.
 */
package com.sytedor.dialer.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.dialer.service.PremiumService;
import com.sytedor.dialer.ui.assist.SwipeDialogActivity;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.dialer.constants.DialerConstants;

public class SyncAndRestoreFragment extends InappFragment implements
        Preference.OnPreferenceClickListener , SharedPreferences.OnSharedPreferenceChangeListener {

    PreferenceGroup mRestoreGroup;

    PreferenceGroup mSyncGroup;
    
    CheckBoxPreference mTinySync;

    boolean mIsLoggedIn;
    
    ProgressBarPreference mCallogProgress,mContactProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getActionBar().setTitle(getString(R.string.settings_SyncAndRestore_title));
        addPreferencesFromResource(R.xml.settings_sync_restore);
        mRestoreGroup = (PreferenceGroup) getPreferenceScreen().findPreference(
                getString(R.string.pk_sandr_restore));
        mSyncGroup = (PreferenceGroup) getPreferenceScreen().findPreference(
                getString(R.string.pk_sandr_sync));
        // The sync group is disabled here and never re-enabled in this class; onResume still sets
        // the checkbox state for display.
        mSyncGroup.setEnabled(false);
        mRestoreGroup.findPreference(getString(R.string.pk_sandr_restore_calllog))
                .setOnPreferenceClickListener(this);
        mRestoreGroup.findPreference(getString(R.string.pk_sandr_restore_contact))
                .setOnPreferenceClickListener(this);
        // The same entries that received click listeners are cast to ProgressBarPreference, so the
        // XML must declare them with that type or this cast throws.
        mCallogProgress =  (ProgressBarPreference) mRestoreGroup.findPreference(getString(R.string.pk_sandr_restore_calllog));
        mContactProgress = (ProgressBarPreference) mRestoreGroup.findPreference(getString(R.string.pk_sandr_restore_contact));
        
        // Progress is on a 0–100 scale; a restore begins at 1.
        mCallogProgress.setMaxValue(100);
        mContactProgress.setMaxValue(100);
        
        mTinySync = (CheckBoxPreference) mSyncGroup.findPreference(getString(R.string.pk_sandr_sync_guest));
        mTinySync.setOnPreferenceChangeListener(mPreferenceChangeListener);
        startSubcriptionActivity(true);
        appendPro(R.string.pk_sandr_restore_calllog);
        appendPro(R.string.pk_sandr_restore_contact);
        appendPro(R.string.pk_sandr_sync_guest);
    }
    
    
    
    @Override
    public void onStart() {
        // Listens on the same store that bindProgressUi reads. It is unregistered in onStop, so
        // changes made while the fragment is stopped are caught by the re-read in onResume.
        PreferenceApp.getInstance(getActivity()).getReadablePreference().registerOnSharedPreferenceChangeListener(this);
        super.onStart();
    }
    
    @Override
    public void onStop() {
        PreferenceApp.getInstance(getActivity()).getReadablePreference().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        // Logged in means the application has a non-null primary email. The checkbox shows as
        // checked only when the user is both logged in and pro.
        mIsLoggedIn = ((BaseApplication) getActivity().getApplication()).getPrimaryEmail()!=null;
        mRestoreGroup.setEnabled(mIsLoggedIn);
        mTinySync.setChecked(mIsLoggedIn&& isProUser());
        if (!mIsLoggedIn) {
            Toast.makeText(getActivity(), R.string.toast_feature_in_signin, Toast.LENGTH_LONG).show();
        }
        bindProgressUi();
        super.onResume();
    }

    private void bindProgressUi() {
        int prog;
        PreferenceApp pref = PreferenceApp.getInstance(getActivity());
        // When no restore is recorded, the -1 default goes straight to the progress bar.
        prog = pref.getInt("progclogres", -1);
        mCallogProgress.setProgress(prog);
        prog = pref.getInt("progcontres", -1);
        mContactProgress.setProgress(prog);
    }

    @Override
    public void refreshUI() {

    }
    
    Preference.OnPreferenceChangeListener mPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Saves the new checkbox value locally as "syncTinyContact"; returning true lets the
            // checkbox keep that value.
            if(  preference.getKey().equals(getString(R.string.pk_sandr_sync_guest)) ){
                PreferenceLocal.getInstance(getActivity()).addPreference("syncTinyContact", (Boolean) newValue);
            }
            return true;
        }
    };
    

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Non-pro users are sent to the subscription flow instead. Returning false leaves the
        // click open to default preference handling.
        if ( isProUser() ) {
            if (preference.getKey().equals(getString(R.string.pk_sandr_restore_calllog))) {
                restoreCalllog(true);
            }else if (preference.getKey().equals(getString(R.string.pk_sandr_restore_contact))) {
                restoreContact(true);
            }
        } else {
            startSubcriptionActivity(false);
        }
        return false;
    }

    // 25: call log restore confirmation, 26: contact restore confirmation
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK confirmation starts the matching restore, this time with no dialog;
        // every other result goes to the superclass.
        if (requestCode == DialerConstants.ActivityRequestConstants.ACTIVITY_SWIPE_DIALOG_CALLLOG && resultCode == Activity.RESULT_OK) {
            restoreCalllog(false);
        } else if (requestCode == DialerConstants.ActivityRequestConstants.ACTIVITY_SWIPE_DIALOG_CONTACT && resultCode == Activity.RESULT_OK) {
            restoreContact(false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void restoreCalllog(boolean showDialog) {
        int p = PreferenceApp.getInstance(getActivity()).getInt("progclogres", -1);
        // Nothing happens unless no call-log restore is recorded. Example: a stored value of 40
        // makes the click a no-op.
        if (p == -1) {
            if (showDialog) {
                startActivityForResult(SwipeDialogActivity.getLaunchIntent(getActivity(), getString(R.string.restore_call_log),
                        getString(R.string.restore_calllog_description), R.drawable.ic_restore_calllog),
                                DialerConstants.ActivityRequestConstants.ACTIVITY_SWIPE_DIALOG_CALLLOG);
            } else {
                // Progress is set to 1 in the UI and in the store before the service starts, so
                // later clicks see a value other than -1 and do not start a second restore.
                mCallogProgress.setProgress(1);
                PreferenceApp.getInstance(getActivity()).addPreference("progclogres", 1);
                getActivity().startService(PremiumService.createCallLogRestoreIntent(getActivity()));
            }
        }
    }

    private void restoreContact(boolean showDialog) {
        int p = PreferenceApp.getInstance(getActivity()).getInt("progcontres", -1);
        // Same -1 gate as the call-log restore, using the contact progress key.
        if (p == -1) {
            if (showDialog) {
                startActivityForResult(
                        SwipeDialogActivity.getLaunchIntent(getActivity(), getString(R.string.restore_contacts_title),
                                getString(R.string.restore_contact_description), R.drawable.ic_restore_contact),
                        DialerConstants.ActivityRequestConstants.ACTIVITY_SWIPE_DIALOG_CONTACT);
            } else {
                mContactProgress.setProgress(1);
                PreferenceApp.getInstance(getActivity()).addPreference("progcontres", 1);
                getActivity().startService(PremiumService.createContactRestoreIntent(getActivity()));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two progress keys trigger a redraw; other preference changes are ignored.
        if(key.equals("progclogres") || key.equals("progcontres")){
            bindProgressUi();
        }
    }
}
