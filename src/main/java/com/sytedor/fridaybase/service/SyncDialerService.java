/*
 * Runs one background sync pass each time the service handles an intent. performSync first checks
 * that the device UUID matches and that a primary email is known. When both hold, it syncs the
 * timeline, the blacklist and (behind a subscription check) tiny contacts as their checks allow,
 * fetches dialer data, and may start the favourites refresh. Meta sync runs afterwards whether or
 * not that gate passed. onCreate stores the service itself as the context that the intent handler
 * passes on, so it must run before any intent is handled.
 */
package com.sytedor.fridaybase.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.billing.IabHelper;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.billing.IabResult;
import com.sytedor.fridaybase.billing.Inventory;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.response.DeleteSnapResponse;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncDialerService extends SyncBackupService {
    /**
     * Passed to the superclass constructor, so the service's name comes from the class name.
     */
    protected static String TAG = SyncDialerService.class.getSimpleName();
    /**
     * Set to the service itself in onCreate; onHandleIntent reads it, so it is null before
     * onCreate has run.
     */
    Context context;

    public SyncDialerService() {
        super(TAG);
    }


    public static void performSync(Context context) {

        // When this gate fails, only the meta sync at the end of the method runs.
        if (AppUtils.isUUIDSame(context) && ((BaseApplication) context.getApplicationContext()).getPrimaryEmail() != null) {
            if (needtoSyncTimeline(context)) {

                // The response object is filled in by AppData.getLastSyncTimeStamps; syncTimeline
                // is called only when that call leaves at least one last-sync value in it.
                LastTimetampResponse response = new LastTimetampResponse();
                AppData.getLastSyncTimeStamps(context, response);
                if (response.mLastSyncValues != null && response.mLastSyncValues.size() != 0) {

                    syncTimeline(context, response.mLastSyncValues);


                }
            }
            if (needToSyncBlacklist(context)) {
                syncBlackList(context);
            }
            if (needToUpdateTinyContact(context)) {

                // Starts an asynchronous billing check; tiny contacts are synced later on another
                // thread, only when the subscription is found, so this method does not wait for
                // them.
                checkSubscription(context);
            }
            // Runs on every pass that gets through the gate, whatever the checks above decided.
            getDialerData(context);
            // refresh favourites when never fetched or older than three days
            if (PreferenceLocal.getInstance(context).getLong("favouritets", -1) == -1
                    || (System.currentTimeMillis() - PreferenceLocal.getInstance(context).getLong("favouritets", -1) > (3 * BaseConstants.TimeConstants.ONE_DAY_IN_MILLI))) {
                // A stored value of -1 means favourites were never fetched. For example, a value
                // two days old skips the refresh, while one four days old starts the favourites
                // service.
                Intent intent = new Intent(context, DialerFavorite.class);
                intent.setAction("com.sytedor.intent.action.FAVOURITE");
                context.startService(intent);
            }
        }
        // Runs even when the UUID or email gate fails, so meta data is synced on every call.
        SyncBackupService.performMetaSync(context);

    }


    /**
     * Setup reports back through a callback. On success, a new thread queries the inventory, and
     * the helper is disposed in finally whether the query succeeds or throws, so each call creates
     * and releases its own helper. When setup fails, nothing further happens.
     */
    private static void checkSubscription(Context context) {
        String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        final IabHelper mHelper = new IabHelper(context, key);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (result.isSuccess()) {
                    // IAB is set up; query the inventory for the pro subscription.

                    final ArrayList<String> temp = new ArrayList<>(2);
                    temp.add("sub_pro");
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Inventory inventory = mHelper.queryInventory(true, temp);
                                // The "sub_pro" details and a purchase of it must both be present.
                                // Pending deletions go to the server before the contact sync runs.
                                if (inventory.hasDetails("sub_pro") && inventory.hasPurchase("sub_pro")) {
                                    deleteTinyContact(context);
                                    syncTinyContacts(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                mHelper.dispose();
                            }
                        }
                    });

                    t.start();


                } else if (!result.isSuccess()) {

                }
            }
        });

    }

    /**
     * Collects contact_ts of every tiny-contact row marked deleted = -3, oldest contact_updated_ts
     * first, and sends them to the server in one request. Local rows are removed only when the
     * response reports success, so after a failed request they stay marked for a later pass. An
     * empty result sends no request.
     */
    private static void deleteTinyContact(Context context) {
        Cursor cursor = null;
        cursor = context.getContentResolver().query(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.TINY_CONTACTS), null, "deleted = ?", new String[]{"-3"}, "contact_updated_ts ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    JSONArray tsArray = new JSONArray();
                    do {


                        tsArray.put(cursor.getLong(cursor.getColumnIndex("contact_ts")));

                    } while (cursor.moveToNext());
                    if (tsArray != null && tsArray.length() != 0) {

                        DeleteSnapResponse response = new DeleteSnapResponse();
                        response.mTinyContactsToDelete = tsArray;

                        AppData.deleteTinyContactsFromServer(context, response);
                        if (response != null && response.mSuccess) {
                            for (int i = 0; i < tsArray.length(); i++) {


                                // Each array value is turned into a string selection argument; for
                                // example, 1500 becomes "1500" and deletes rows whose contact_ts
                                // is 1500.
                                context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.TINY_CONTACTS), "contact_ts = ? ", new String[]{tsArray.get(i) + ""});
                            }
                        }

                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // The cursor is closed after processing, on both the normal path and the JSONException
        // path.
        if (cursor != null) {
            cursor.close();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        performSync(context);
    }
}
