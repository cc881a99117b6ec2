/*
 * Sets up process-wide state when the app starts, installing a crash handler and a main-thread
 * Handler, and answers account questions (primary email, user name, signed-in state) by querying
 * the primary-account table of the app's own content provider through getContentUri. Email and
 * name are cached in fields after the first non-null read. clearApplicationData resets that cache,
 * removes the system account, stops the service and wipes files, preferences and cached data, then
 * reports through a Handler message. It also keeps a push-messaging registration id in local
 * preferences with the app version code and an expiry time, and treats the id as missing once
 * either no longer holds.
 */
package com.sytedor.fridaybase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.sytedor.fridaybase.data.CacheApi;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.service.BaseService;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.CustomExceptionHandler;
import com.sytedor.fridaybase.utils.DefaultProgressDialog;
import com.sytedor.fridaybase.utils.TypeFaceInterface;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;

public abstract class BaseApplication extends Application implements IProviderHelper {


    /**
     * Created lazily, either by getRegistrationId when a stored id is still valid or by the
     * background registration task before it registers.
     */
    public GoogleCloudMessaging mGcm;
    protected Handler mHandler;
    InterfaceNotifier mInterfaceNotifier;
    private String mPrimaryMail = null;
    private String mUserName = null;

    /**
     * The crash handler and the notifier's Handler are installed before super.onCreate. The
     * Handler is bound to the thread running onCreate, which for an Application is the main
     * thread.
     */
    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext()));
        mHandler = new Handler();
        InterfaceNotifier.createInstance(mHandler);
        super.onCreate();
    }


    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Caches only a non-null result. If the provider has no row, the field stays null and every
     * later call queries again. clearApplicationData nulls the field to force a fresh read.
     */
    public final String getPrimaryEmail() {
        if (mPrimaryMail == null) {
            final Cursor cursor = getContentResolver().query(getContentUri(BaseProvider.PRIMARY_ACCOUNT),
                    new String[]{"account"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mPrimaryMail = cursor.getString(0);
            }
            if (cursor != null)
                cursor.close();
            return mPrimaryMail;
        } else {
            return mPrimaryMail;
        }
    }

    /**
     * Same caching as getPrimaryEmail, but reads the name column, and nothing in this class resets
     * it.
     */
    public final String getUserName() {
        if (mUserName == null) {
            final Cursor cursor = getContentResolver().query(getContentUri(BaseProvider.PRIMARY_ACCOUNT),
                    new String[]{"name"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mUserName = cursor.getString(0);
            }
            if (cursor != null)
                cursor.close();
            return mUserName;
        } else {
            return mUserName;
        }
    }

    /**
     * Never cached, so it reflects the provider on every call. It is true only when the first
     * row's account value is non-null and non-empty, so an empty string counts as signed out.
     */
    public final boolean isSignedIn() {
        final Cursor cursor = getContentResolver().query(getContentUri(BaseProvider.PRIMARY_ACCOUNT),
                new String[]{"account"}, null, null, null);
        String temp = null;
        if (cursor != null && cursor.moveToFirst()) {
            temp = cursor.getString(0);
        }
        if (cursor != null)
            cursor.close();

        return (temp != null && !temp.equals(""));
    }


    /**
     * Default with no typeface. It is public and non-final, so a subclass can return its own.
     */
    public TypeFaceInterface getTypeFace() {
        return null;
    }

    /**
     * Runs on the caller's thread, and most steps are file and preference I/O. The handler
     * receives 1 when nothing was signed in and nothing was cleared, and 0 after a full clear.
     */
    public void clearApplicationData(final Context context, final Handler executeHandler) {
        if (getPrimaryEmail() == null) {
            if (executeHandler != null)
                executeHandler.sendEmptyMessage(1);
            return;
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                if (!context.getPackageName().equals("com.sytedor.dialer")) {
                    Thread.setDefaultUncaughtExceptionHandler(getDefaultUncaughtExceptionHandler());
                }
            }
        };
        t.start();
        // Drops the cached email so the next line re-reads it from the provider before any data is
        // deleted, and the Account is built from the stored value.
        mPrimaryMail = null;
        Account ac = new Account(getPrimaryEmail(), "com.sytedor");
        final AccountManager am = AccountManager.get(context);
        // Removal is asynchronous; with no callback and no Handler, its result is not waited for
        // before files are deleted.
        am.removeAccount(ac,null,null);
        final Intent svc = new Intent(context, BaseService.runningClass());
        context.stopService(svc);
        // For every package except the one named here, each entry in the app's data directory (the
        // parent of the cache directory) is deleted except lib.
        if (!context.getPackageName().equals("com.sytedor.dialer")) {
            File cacheDir = context.getCacheDir();
            File appDir = new File(cacheDir.getParent());

            if (appDir.exists()) {
                String children[] = appDir.list();

                for (String s : children) {
                    if (!s.equals("lib")) {
                        AppUtils.deleteDirectory(new File(appDir, s), false);

                    }
                }
            }

        }

        if (AppUtils.getParentPath(context) != null)
            AppUtils.deleteDirectory(new File(AppUtils.getParentPath(context)), false);

        PreferenceLocal.getInstance(context).clearAllPreference();
        PreferenceServer.getInstance(context).clearAllPreference();
        CacheApi.deleteAllData(context);
        // Cleared again so a later getPrimaryEmail re-queries the provider, which now reflects the
        // wiped data.
        mPrimaryMail = null;
        if (executeHandler != null)
            executeHandler.sendEmptyMessage(0);


    }


    public Dialog createDefaultProgressDialog(Context context) {
        return new DefaultProgressDialog(context);
    }

    @Deprecated
    public void migrateLocalToApp() {
    }


    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name);
    }

    /**
     * Returns an empty string when there is no stored id, when the stored version code differs
     * from the installed one, or when the expiry has passed. Callers then need to register again
     * through registerBackground.
     */
    protected String getRegistrationId(final Context context) {
        String registration_id = PreferenceLocal.getInstance(context).getString("registration_id", "");
        if (registration_id.length() == 0) {
            Log.v("Friday Base", "Registration not found.");
            return "";
        }
        // A registration from another app version or an expired one counts as missing
        int registeredVersion = PreferenceLocal.getInstance(context).getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = AppUtils.getVersionCode(context, context.getPackageName());
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            Log.v("Friday Base", "App version changed or registration expired.");
            return "";
        } else {
            if (mGcm == null) {
                mGcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            }
        }
        return registration_id;
    }

    private boolean isRegistrationExpired(final Context context) {
        // checks if the information is not stale
        long expirationTime =
                PreferenceLocal.getInstance(context).getLong("onServerExpirationTimeMs", -1);
        // A missing entry reads as -1, which any current time exceeds, so no stored expiry means
        // expired.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * The productkey is passed to GoogleCloudMessaging.register as its sender argument.
     * Registration runs on the AsyncTask's background thread because register blocks on the
     * network.
     */
    protected void registerBackground(final String productkey) {
        AsyncTask<String, Void, String> gcmRegTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String msg;
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    String regid = mGcm.register(productkey);
                    msg = "Device registered, registration id=" + regid;
                    // The id is stored only when register returns. On IOException nothing is
                    // saved, and the message string goes only to onPostExecute, which does nothing
                    // further with it.
                    setRegistrationId(getApplicationContext(), regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        };
        gcmRegTask.execute();
    }

    /**
     * Writes the id together with the current version code and an expiry, which are the three
     * values getRegistrationId and isRegistrationExpired check.
     */
    private void setRegistrationId(Context context, String regId) {
        int appVersion = AppUtils.getVersionCode(context, context.getPackageName());
        Log.v("Friday Base", "Saving regId on app version " + appVersion);

        PreferenceLocal.getInstance(context).addPreference("registration_id", regId);
        PreferenceLocal.getInstance(context).addPreference("appVersion", appVersion);

        // registration stays valid for seven days
        long expirationTime = System.currentTimeMillis() + 604800000L;

        PreferenceLocal.getInstance(context).addPreference("onServerExpirationTimeMs", expirationTime);
    }

}
