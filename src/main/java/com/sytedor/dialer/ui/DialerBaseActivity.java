/*
 * Base for the dialer's main screens: subclasses supply the layout, view setup, listeners, refresh
 * logic and two optional tasks, while this class drives the shared lifecycle. onCreate sets the
 * layout, builds the location client and intent handler, then a worker thread applies the
 * wallpaper, records the install time, sends first-time users without a primary email to login
 * (otherwise shows the changelog) and runs the subclass create task. Each onStart runs
 * mOnStartTask on a new thread, which may connect the location client; onConnected then hands the
 * last location to PlacesUpdateService. Back and finish keep a root task alive by moving it to the
 * background.
 */
package com.sytedor.dialer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.IntentHandler;
import com.sytedor.dialer.assist.ProblemHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.service.StartService;
import com.sytedor.dialer.ui.magic.SuggestionBaseFragment;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.location.PlacesUpdateService;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.io.IOException;

public abstract class DialerBaseActivity extends BaseFragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    public static final String CALL_ORIGIN_DIALTACTS = "com.sytedor.dialer.DialerActivity";
    public static final String EXTRA_CALL_ORIGIN = "com.sytedor.dialer.CALL_ORIGIN";
    public static final int TAB_INDEX_DIALER = 0;
    public static final int TAB_INDEX_CALL_LOG = 1;
    public static final int TAB_INDEX_FAVORITES = 2;

    /**
     * Every pending callback and message on this handler is removed in onDestroy, so posted work
     * does not run after the activity is destroyed.
     */
    public Handler mHandler = new Handler();

    /**
     * Created in initVariables; it receives the launch intent on resume while mFirstLaunch is set,
     * and each later intent from onNewIntent.
     */
    public IntentHandler mIntenthandler;
    protected abstract int getContentViewid();

    Context mContext;

    protected abstract void setUpView(int index);

    protected abstract void initListener();

    protected abstract Runnable onCreateRunnable();

    protected abstract Runnable onStartRunnable();

    protected abstract void refresh(int which);

    public abstract void showDialpad(final String number);

    public abstract void showContacts();

    public abstract void clearDialpad();

    public abstract boolean isDialpadShowing();

    public abstract void startSearchActivity();

    public abstract void showMenu();

    public abstract void showCallLog();

    /**
     * When set, this dialog is dismissed in onStop.
     */
    Dialog mKitkatDialog;

    /**
     * Runs on a fresh background thread from every onStart, so provider queries and ID token
     * fetches here do not block the UI; the subclass's onStartRunnable also runs on that thread.
     */
    Runnable mOnStartTask = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = null;
            try {
                // Reads stored places newest first; a failing query leaves cursor null, which the
                // checks below treat like an empty table, so a connect is attempted.
                cursor = getContentResolver().query(
                        ((DialerApplication) getApplicationContext())
                                .getContentUri(BaseProvider.LOCATION), null,
                        "timestamp", null, "timestamp DESC");
            }catch (Exception e){
            }
            // Refresh the location when the newest place entry is older than an hour, or when there is none
            if(cursor != null && cursor.moveToFirst() && System.currentTimeMillis()
                    -cursor.getLong(cursor.getColumnIndex("timestamp")) > BaseConstants.TimeConstants.ONE_HOUR_IN_MILLI){
                try {
                    // mLocationClient becomes null once onConnected has delivered a location, so
                    // this connects at most once per activity instance.
                    if(mLocationClient != null)mLocationClient.connect();
                }catch (Exception e){
                }
            }else if(cursor == null || !cursor.moveToFirst()){
                try {
                    if(mLocationClient != null)mLocationClient.connect();
                }catch (Exception e){
                }
            }
            // Closed here because the same variable is reused for the analytics query below.
            if (cursor != null) {
                cursor.close();
            }
            // Starts the update of call log entries with place names on every start.
            startService(DialappIntentService.createLogUpdaterWithPlaceName(mContext));
            // Only a signed-in user (primary email present) whose sync account is missing or
            // disabled gets one added, using a freshly fetched ID token.
            if (((DialerApplication) mContext.getApplicationContext()).getPrimaryEmail() != null
                    && !StartSync.isSyncAddedAndEnabled(mContext)) {
                try {
                    StartSync.addSyncAccount(
                            mContext,
                            AppUtils.getIdToken(mContext,
                                    ((DialerApplication) mContext.getApplicationContext()).getPrimaryEmail()));
                } catch (UserRecoverableAuthException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GoogleAuthException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                } catch (SecurityException e){
                    e.printStackTrace();
                }
                // Runs even when adding the account failed, because each failure above is only
                // printed.
                StartSync.setAutoSync(mContext);
            }

            // The subclass task runs after location and sync setup, still on this background
            // thread; a null task is skipped.
            Runnable t = onStartRunnable();
            if(t != null){
                t.run();
            }


            try {
                EasyTracker.getInstance().setContext(mContext);
                // The grouped count query is passed as the selection; each returned row's type
                // picks which suggestion analytics action receives that row's count, and rows of
                // other types are ignored.
                String query = "select type, count(*) as count from dialerlogs GROUP BY type";
                cursor = getContentResolver().query(
                        ((DialerApplication) getApplicationContext())
                                .getContentUri(BaseProvider.DIALER_LOGS),
                        new String[] { "custom_location_search" }, query, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        switch (cursor.getInt(cursor.getColumnIndex("type"))) {
                            case DialerConstants.CALLS.FRIDAY_FAV_TYPE_2:
                                EasyTracker.getTracker().trackEvent(
                                        DialerConstants.AnalyticsConstants.CAT_SUGG,
                                        DialerConstants.AnalyticsConstants.ACT_FAV_LOCAL,
                                        "true",
                                        cursor.getLong(cursor.getColumnIndex("count")));

                                break;
                            case DialerConstants.CALLS.FRIDAY_FAV_TYPE:

                                EasyTracker.getTracker().trackEvent(
                                        DialerConstants.AnalyticsConstants.CAT_SUGG,
                                        DialerConstants.AnalyticsConstants.ACT_FAV_SERVER,
                                        "true",
                                        cursor.getLong(cursor.getColumnIndex("count")));

                                break;
                            case DialerConstants.CALLS.FRIDAY_TYPE:
                                EasyTracker.getTracker().trackEvent(
                                        DialerConstants.AnalyticsConstants.CAT_SUGG,
                                        DialerConstants.AnalyticsConstants.ACT_PATTERN,
                                        "true",
                                        cursor.getLong(cursor.getColumnIndex("count")));

                                break;

                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
              // Kept in its own try so a failure in the analytics block above does not skip it.
              ProblemHelper.findIssues(mContext);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    boolean mToggleFlag1 = true;
    int mem = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The content view is set before the subclass hooks run, and initVariables comes before
        // them so the location client and intent handler exist by the time onStart and onResume
        // use them.
        setContentView(getContentViewid());
        initVariables();
        setUpView(0);
        refresh(0);
        initListener();

        // Asks for a location fetch by broadcast on every create.
        Intent broadcastingIntent = new Intent();
        broadcastingIntent.setAction("com.sytedor.friday.location.FETCH");
        sendBroadcast(broadcastingIntent);
       new Thread(new Runnable() {

            @Override
            public void run() {
                // Preferences are read on this worker thread; the wallpaper and any dialog or
                // activity start are posted to the UI thread with runOnUiThread.
                final PreferenceApp pref = PreferenceApp.getInstance(mContext);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyWallpaper(getWallPaperPath(pref));
                    }
                });
                // The install time is stored only when none exists yet; -1 marks it as absent.
                if (pref.getLong("installtsp", -1L) == -1L) {
                    pref.addPreference("installtsp", System.currentTimeMillis());
                }
                // The first launch without a primary email opens login and clears the flag, so
                // this happens once; after login, onActivityResult shows the changelog. In every
                // other case the changelog check runs now.
                if (pref.getBoolean("newfirsttime", true) &&
                        ((DialerApplication) getApplication()).getPrimaryEmail() == null) {
                    pref.addPreference("newfirsttime", false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startLoginActivity();
                        }
                    });

                }else {
                    showChangeLog(pref);
                }

                // The subclass create task runs on this worker thread after the login or changelog
                // decision.
                Runnable t = onCreateRunnable();
                if(t != null){
                    t.run();
                }



                // Login state and theme are reported only after more than a day has passed since
                // the stored install time, and then on every later create.
                if(pref.getLong("installtsp", -1L) != -1L
                        && System.currentTimeMillis() - pref.getLong("installtsp", -1L) > BaseConstants.TimeConstants.ONE_DAY_IN_MILLI) {
                    try {
                        EasyTracker.getInstance().setContext(mContext);
                        EasyTracker.getTracker().trackEvent(
                                DialerConstants.AnalyticsConstants.CAT_ISLOGIN,
                                ((DialerApplication) getApplication()).
                                        getPrimaryEmail() == null ? "false" : "true", null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
                        EasyTracker.getTracker().trackEvent(
                                DialerConstants.AnalyticsConstants.CAT_THEME,
                                Themes.getName(((DialerApplication) getApplication()).getBaseThemeId()) ,
                                DialerConstants.AnalyticsConstants.LAB_BUY, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    private void showChangeLog(PreferenceApp pref){

        // The key includes the version code, so the changelog shows at most once per installed
        // version; the flag is cleared before the dialog is posted.
        String key = "newsecondd"
                + AppUtils.getVersionCode(mContext, getPackageName());
        if (pref.getBoolean(key, true)) {
            pref.addPreference(key, false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setMessage(DialerUtils.getChangelog(mContext))
                            .setNeutralButton(R.string.sfc_done, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.sfc_changelog)
                            .create();
                    dialog.show();
                }
            });
        }

    }

    public void showAddContactDialog() {

    };

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The result comes back to onActivityResult under ACTIVITY_LOGIN, which refreshes suggestions
     * and shows the changelog.
     */
    public final void startLoginActivity() {
        startActivityForResult(new Intent(mContext, LoginActivity.class), DialerConstants.ActivityRequestConstants.ACTIVITY_LOGIN);
    }

    protected void initVariables() {
        // This activity receives both callbacks: onConnected forwards the location, while
        // onConnectionFailed and onDisconnected do nothing.
        mLocationClient = new LocationClient(mContext, this, this);
        mIntenthandler = new IntentHandler(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so the handler, which reads getIntent, sees the new intent rather
        // than the one that started the activity.
        setIntent(intent);
        if (mIntenthandler != null) {
            mIntenthandler.onIntent(getIntent(), null);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        // The dialer service and contact cache start before the base onStart; onStop stops the
        // cache again.
        StartService.startDialerService(mContext);
        ContactInfoCache.getInstance(mContext).start();
        super.onStart();
        // The start task runs off the UI thread on a new thread each time the activity starts.
        new Thread(mOnStartTask).start();
    }

    @Override
    protected void onResume() {
        if (mFirstLaunch && mIntenthandler != null) {
            mIntenthandler.onIntent(getIntent(), null);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            if (mLocationClient != null) {
                // Disconnect errors are ignored so that stopping the cache and dismissing the
                // dialog below still happen.
                mLocationClient.disconnect();
            }
        }catch (Exception e){
        }
        ContactInfoCache.getInstance(mContext).stop();
        if(mKitkatDialog != null){
            mKitkatDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // At the task root the task is moved to the background instead of finishing, so the
        // activity stays alive; it finishes only when moveTaskToBack(false) returns false.
        if (isTaskRoot()) {
            if (!moveTaskToBack(false)) {
                super.finish();
            }
        } else {
            super.finish();
        }
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is passed to DeviceConstants.update before the normal handling.
        DialerConstants.DeviceConstants.update(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    int mWhich;

    public void startPlaystoreActivity() {
        Intent intent = PlayStoreReviewActivity.getLaunchIntent(mContext);
        startActivityForResult(intent, DialerConstants.ActivityRequestConstants.ACTIVITY_PLAYSTORE_REVIEW);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case DialerConstants.ActivityRequestConstants.ACTIVITY_SETTINGS:
                    // Returning from settings reapplies the wallpaper from its stored path.
                    applyWallpaper(PreferenceApp.getInstance(mContext)
                            .getString("walpaploc", null));
                    // Result codes 4001 and 4002 both finish and kill the process, so the next
                    // launch starts a new process; any other settings result only refreshes the
                    // suggestion list.
                    if (resultCode == 4001) {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else if (resultCode == 4002) {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }else {
                        SuggestionBaseFragment.getInstance(this).refreshListUI();
                    }
                    break;
                case DialerConstants.ActivityRequestConstants.ACTIVITY_CHANGEDEVICE:
                    // From the change-device screen, only result 4002 ends the process.
                    if (resultCode == 4002) {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    break;
                case DialerConstants.ActivityRequestConstants.ACTIVITY_LOGIN :
                    SuggestionBaseFragment.getInstance(this).refreshListUI();
                    final PreferenceApp pref = PreferenceApp.getInstance(mContext);
                    showChangeLog(pref);
                    break;
                case DialerConstants.ActivityRequestConstants.ACTIVITY_PLAYSTORE_REVIEW :
                    // Refreshes the tab currently selected in the action bar.
                    refresh(getActionBar().getSelectedNavigationIndex());
                    break;
                default:
                    break;
            }

        }catch (Exception e){
            // A failure anywhere in the handling above is recorded and swallowed, so
            // super.onActivityResult is still called.
            DialerUtils.writeHandledError(mContext,e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private LocationClient mLocationClient;


    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(Bundle arg0) {
        // After the last known location is sent to PlacesUpdateService, the client is disconnected
        // and dropped, so later starts of this activity instance do not reconnect it.
        if(mLocationClient != null && mLocationClient.isConnected()) {
            Intent intent = new Intent(mContext, PlacesUpdateService.class);
            android.location.Location location = mLocationClient.getLastLocation();
            intent.putExtra("com.google.android.location.LOCATION", location);
            mContext.startService(intent);
            mLocationClient.disconnect();
            mLocationClient = null;
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onBackPressed() {
        // Follows the same root-task rule as finish: back moves the task behind instead of
        // destroying the activity.
        if (isTaskRoot()) {
            if (!moveTaskToBack(false)) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
