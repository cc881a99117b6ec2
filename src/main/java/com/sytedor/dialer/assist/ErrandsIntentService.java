/*
 * Runs background errands for the dialer, each chosen by the incoming Intent's action string. The
 * errands mark phone data rows primary or not, refresh cached contact details in the call log,
 * clear missed-call flags, delete call-log rows, copy the latest call times onto contact phone
 * rows, and manage short-lived guest contacts. Guest handling keeps two stores in step: the
 * application's guest table (content URI key 118) and the contacts provider's raw contacts.
 * generateNotification runs the expiry cleanup first and then posts a notification whose buttons
 * send numbered actions back to this service, where performNotificationAction handles them. A
 * timestamp kept in preferences throttles how often that notification appears.
 */
package com.sytedor.dialer.assist;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.DialerConstants.AnalyticsConstants;
import com.sytedor.dialer.constants.DialerConstants.GuestConstants;
import com.sytedor.dialer.constants.DialerConstants.SharedPrefConstants;
import com.sytedor.dialer.ui.subfeature.GuestItem;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants.AnalyticsBaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ErrandsIntentService extends CustomIntentService {

    /**
     * Log tag for this service's messages; the same text is passed to the superclass constructor.
     */
    public final static String TAGIS = "CustomIntentService";
    /**
     * Columns read by updateCallog from the phone lookup. Their order does not matter, because
     * each value is fetched by column name.
     */
    static final String[] PHONES_PROJECTION = new String[] {
        Phone.DISPLAY_NAME, Phone.TYPE, Phone.LABEL, Phone.NUMBER
    };

    public ErrandsIntentService() {
        super("CustomIntentService");
    }

    /**
     * Does nothing for a null intent or a null action. Every action but one must match exactly;
     * the notification action is matched by prefix because the pressed button's number follows it.
     * Unknown actions are only logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if ("setSuperPrimary".equals(action)) {
                    setSuperPrimary(intent);
                } else if ("clearPrimary".equals(action)) {
                    clearPrimary(intent);
                } else if ("refreshcalllog".equals(action)) {
                    updateCallog(intent);
                } else if ("clear_missed_call".equals(action)) {
                    clearMissedCall(intent);
                } else if ("cllog".equals(action)) {
                    clearCallLogs(intent);
                } else if ("clrdcontacts".equals(action)) {
                    clearExpiredContacts(intent);
                } else if ("upphlctsp".equals(action)) {
                    updateLastcontactedTime(intent);
                } else if ("gennotdcontacts".equals(action)) {
                    generateNotification();
                } else if (action.startsWith("nfoftifdcsonactions")) {
                    performNotificationAction(intent);
                } else {
                    L.d(TAGIS, action);
                }
            }
        }
    }

    /**
     * Copies, for each number called since a stored watermark, its most recent call time onto the
     * matching contact phone row's LAST_TIME_CONTACTED. The watermark comes from the "lutspphotab"
     * preference, and its default of 0 admits every call the type clause allows. The intent is not
     * read.
     */
    private void updateLastcontactedTime(Intent intent) {
        long lasttsp = PreferenceLocal.getInstance(getApplicationContext()).getLong(
                "lutspphotab", 0);
        String sortOrder = Calls.DATE + " DESC";
        Uri baseUri = CursorBuilder.CALLLOG_CONTENT_URI;
        String[] projection = CursorBuilder.PROJECTION_CALLLOG;
        // The call-type clause from appendCallTypeQuery is ANDed with a strict date bound, so a
        // call stamped exactly at the watermark is skipped.
        String selection_calltype = CursorBuilder.Qb.appendCallTypeQuery() + " AND " + Calls.DATE + " > "
                + lasttsp;
        Cursor cursor = getContentResolver().query(baseUri, projection, selection_calltype, null,
                sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            L.d("updateLastcontactedTime", "unupdated cnt = " + cursor.getCount());
            // Rows arrive newest first (DATE DESC), so the first row seen for a numid holds its
            // latest call. The containsKey check then keeps that one: calls at times 300 and 200
            // for one number leave 300 in the map.
            HashMap<Long, NumberSet> hash = new HashMap<Long, NumberSet>();
            do {
                String number = PhoneNumberUtils.stripSeparators(cursor.getString(cursor
                        .getColumnIndex(Calls.NUMBER)));
                long numid = DialerUtils.getNumId(number);
                // Numbers for which getNumId returns -1 are skipped, so they are never looked up.
                if (numid != -1 && !hash.containsKey(numid)) {
                    hash.put(
                            numid,
                            new NumberSet(numid, cursor.getLong(cursor.getColumnIndex(Calls.DATE)),
                                    number));
                }

            } while (cursor.moveToNext());
            Iterator<NumberSet> it = hash.values().iterator();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            while (it.hasNext()) {
                NumberSet data = it.next();
                // Finds contacts by number through the phone filter URI; only the first returned
                // row is updated.
                Uri contactUri = Uri.withAppendedPath(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                        Uri.encode(data.number));
                Cursor temp = getContentResolver().query(contactUri, null, null, null, null);
                if (temp.moveToFirst()) {
                    long dataId = temp.getLong(temp.getColumnIndex(ContactsContract.Data._ID));
                    long contact_id = temp.getLong(temp
                            .getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(ContentUris.withAppendedId(Data.CONTENT_URI, dataId));
                    // The selection is added to the row-specific URI, so the update touches the
                    // row only if it still belongs to that contact and is a phone entry.
                    builder.withSelection("contact_id= ? AND mimetype= ?", new String[] {
                            String.valueOf(contact_id), Phone.CONTENT_ITEM_TYPE
                    });
                    builder.withValue(CommonDataKinds.Phone.LAST_TIME_CONTACTED, data.lastContactedTsp);
                    ops.add(builder.build());
                    L.d("updateLastcontactedTime",
                            "unupdating = " + data.number + " lct- "
                                    + temp.getString(temp.getColumnIndex(Phone.LAST_TIME_CONTACTED))
                                    + " to " + data.lastContactedTsp);
                }
                temp.close();
            }
            // All updates go in one batch after every lookup is done. A failure here is only
            // printed, and the call-log cursor is still closed below.
            try {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Closed outside the moveToFirst block so an empty cursor is released too.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void updateCallog(Intent intent) {
        // Takes a list of numbers from the "dataray" extra; a null list means nothing is done.
        ArrayList<String> dirtyNumbers = intent.getStringArrayListExtra("dataray");
        if (dirtyNumbers != null) {
            for (String number : dirtyNumbers) {
                // Each number has its own try block, so one failed lookup or update does not stop
                // the remaining numbers.
                try {
                    // Separators are stripped so the lookup and the call-log match both use the
                    // bare number, e.g. "555-1234" becomes "5551234".
                    number = PhoneNumberUtils.stripSeparators(number);
                    Cursor phonesCursor = getContentResolver()
                            .query(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number)),
                                    PHONES_PROJECTION, null, null, null);
                    String name = null;
                    String label = null;
                    int type_label = -1;
                    if (phonesCursor != null) {
                        if (phonesCursor.moveToFirst()) {
                            name = phonesCursor.getString(phonesCursor
                                    .getColumnIndex(Phone.DISPLAY_NAME));
                            type_label = phonesCursor.getInt(phonesCursor
                                    .getColumnIndex(Phone.TYPE));
                            label = phonesCursor.getString(phonesCursor
                                    .getColumnIndex(Phone.LABEL));
                        }
                        phonesCursor.close();
                    }
                    // If no contact matched, the defaults set above are written: a null name and
                    // label and type -1. This clears stale cached contact data from every call-log
                    // row for that number.
                    ContentValues values = new ContentValues(3);
                    values.put(Calls.CACHED_NAME, name);
                    values.put(Calls.CACHED_NUMBER_TYPE, type_label);
                    values.put(Calls.CACHED_NUMBER_LABEL, label);
                    // The update applies to every call-log row that NumberLikeQuery selects for
                    // this number, not just the newest one.
                    getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
                            CursorBuilder.Qb.NumberLikeQuery(number), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void performNotificationAction(Intent intent) {
        NotificationManager nm = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted by generateNotification under the same id, whichever
        // button was used.
        nm.cancel(98547);
        // The action suffix after the header selects which notification button was pressed
        int which = Integer.parseInt(intent.getAction().substring(
                "nfoftifdcsonactions".length(), intent.getAction().length()));
        switch (which) {
        // Save button: saves the single guest carried in "dataray" and then logs an analytics
        // event.
        case 1:
            GuestItem savableItem = (GuestItem) intent.getParcelableExtra("dataray");
            actionSave(savableItem);
            EasyTracker.getInstance().setContext(this);
            EasyTracker.getTracker().trackEvent(AnalyticsConstants.CAT_TINY_CONTACT,
                    AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI,
                    AnalyticsConstants.ACTION_SAVED, AnalyticsBaseConstants.EVENT_VALUE);
            break;
        // Delete button: deletes every guest in the "dataray" list from both guest stores.
        case 2:
            ArrayList<GuestItem> itemsToDelete = intent.getParcelableArrayListExtra("dataray");
            actionDelete(itemsToDelete);
            EasyTracker.getInstance().setContext(this);
            EasyTracker.getTracker().trackEvent(AnalyticsConstants.CAT_TINY_CONTACT,
                    AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI,
                    AnalyticsConstants.ACTION_DELETE, AnalyticsBaseConstants.EVENT_VALUE);
            break;
        // Reached through the notification's delete intent when the user dismisses it. The current
        // time is recorded as the last generation time, so the throttle interval starts over.
        case 4:
            PreferenceLocal.getInstance(getApplicationContext()).addPreference(
                    SharedPrefConstants.GUEST_NOTIFICATION_GENTSP, System.currentTimeMillis());
            EasyTracker.getInstance().setContext(this);
            EasyTracker.getTracker().trackEvent(AnalyticsConstants.CAT_TINY_CONTACT,
                    AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI,
                    AnalyticsConstants.ACTION_CLEAR, AnalyticsBaseConstants.EVENT_VALUE);
            break;
        default:
            break;
        }
    }

    private void generateNotification() {
        // The notification is shown only when more than NOTIFICATIONINTERVAL ms have passed since
        // the stored time. A missing preference reads as 0, so the first run is measured from the
        // epoch.
        boolean showNotification = (System.currentTimeMillis()
                - PreferenceLocal.getInstance(getApplicationContext()).getLong(
                        SharedPrefConstants.GUEST_NOTIFICATION_GENTSP, 0) > GuestConstants.NOTIFICATIONINTERVAL);

        if (showNotification) {
            // Runs the expiry cleanup first, with the intent from createDialerContactRefresher, so
            // guests already due for deletion are gone before the table is read.
            Intent ref = createDialerContactRefresher(getApplicationContext(), true);
            clearExpiredContacts(ref);
            // Reads only guests with is_autodelete = 0; their expiry is raised with the user
            // instead of being acted on silently.
            Cursor cursor = getContentResolver().query(
                    ((BaseApplication)getApplicationContext()).getContentUri(
                            118), null, "is_autodelete = 0",
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<GuestItem> guests = new ArrayList<GuestItem>();
                do {
                    GuestItem item = new GuestItem();
                    item.extractFromCursor(cursor);
                    // A guest is due when its lifetime ends within one second. For example,
                    // savedTsp 10,000 and interval 60,000 make it due once the clock passes
                    // 69,000.
                    boolean case1 = (((item.savedTsp + item.interval) - System.currentTimeMillis()) < 1000);
                    // A guest marked deleted is also due once its mark is within one second of
                    // aging past INTERVALTODELETE.
                    boolean case2 = (item.isMarkedDeleted()
                            && ((item.deleted_tsp + GuestConstants.INTERVALTODELETE) - System
                                    .currentTimeMillis()) < 1000);
                    if (case1 || case2) {
                        guests.add(item);
                    }
                } while (cursor.moveToNext());
                int cnt = guests.size();
                if (cnt > 0) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            this);
                    Intent guestManger = new Intent(this, GuestManagerActivity.class);
                    guestManger.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent review = PendingIntent.getActivity(this, 0,  guestManger,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // The numbers 1, 2 and 4 given to notificationActions match the cases that
                    // performNotificationAction handles. The clear intent carries no guest list.
                    PendingIntent saveAction = PendingIntent.getService(this, 0,
                            notificationActions(this, guests, 1), PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent deleteAction = PendingIntent.getService(this, 0,
                            notificationActions(this, guests, 2), PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent clearNotificationAction = PendingIntent.getService(this, 0,
                            notificationActions(this, null, 4), PendingIntent.FLAG_UPDATE_CURRENT);
                    // Fires when the user dismisses the notification and is handled as case 4.
                    builder.setDeleteIntent(clearNotificationAction);
                    builder.setLargeIcon(((BitmapDrawable)getResources().getDrawable(
                            R.drawable.ic_guest_contact)).getBitmap()).setContentIntent(review);
                    // The content info shows how many guests are due.
                    builder.setSmallIcon(R.drawable.ic_stat_notification).setContentInfo(
                            String.format(Locale.getDefault(), "%d", cnt));
                    String title;
                    String content;
                    // One guest gets its own name as the title. Several get a shared title and a
                    // body that lists the names joined by ", ", e.g. "Ann, Bo, Cy".
                    if (cnt == 1) {
                        title = guests.get(0).getname(this);
                        content = getString(R.string.noti_content_singular,
                                getString(R.string.sg_T_contact, getString(R.string.FN_guest)));
                    } else {
                        title = getString(R.string.sgfc_cleanup_contacts);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < cnt; i++) {
                            sb.append(guests.get(i).getname(this));
                            if (i < cnt - 1) {
                                sb.append(", ");
                            }
                        }
                        content = getString(R.string.noti_content_plural, sb.toString());
                    }
                    builder.setContentTitle(title).setContentText(content);
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                    // Only the single-guest form offers Save. The group form offers Review, which
                    // opens GuestManagerActivity, in its place, and both forms offer a delete
                    // action covering all listed guests.
                    if (cnt == 1) {
                        builder.addAction(R.drawable.ic_action_done, getString(R.string.sfc_save),
                                saveAction);
                        builder.addAction(R.drawable.ic_action_trash,
                                getString(R.string.sfc_delete), deleteAction);
                    } else {
                        builder.addAction(R.drawable.ic_action_review,
                                getString(R.string.sfc_review), review);
                        builder.addAction(R.drawable.ic_action_trash,
                                getString(R.string.sgfc_delete_all), deleteAction);
                    }
                    // The time is recorded only when a notification is actually posted, so when no
                    // guest is due, the next call checks again without waiting a full interval.
                    PreferenceLocal.getInstance(getApplicationContext()).addPreference(
                            SharedPrefConstants.GUEST_NOTIFICATION_GENTSP, System
                                    .currentTimeMillis());
                    Notification noti = builder.build();
                    NotificationManager notificationManager = 
                            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // Auto-cancel removes the notification when its body is tapped.
                    noti.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(98547, noti);
                    EasyTracker.getInstance().setContext(this);
                    EasyTracker.getTracker().trackEvent(AnalyticsConstants.CAT_TINY_CONTACT,
                            AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI,
                            (cnt > 1) ? "Group" : "Single", AnalyticsBaseConstants.EVENT_VALUE);
                }
            }
            // Closed even when the query returned no rows.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Has two phases. The first deletes expired guests from the guest table and deletes their raw
     * contacts. The second runs only when the boolean "name" extra is true and rebuilds the table
     * from the guest raw contacts that remain. Unlike generateNotification, a lifetime expiry
     * counts here only for guests with isAutoDelete set; marked-deleted guests qualify in both
     * places.
     */
    private void clearExpiredContacts(Intent intent) {
        boolean restore = intent.getBooleanExtra("name",
                false);
        L.d(TAGIS, "----------clearExpiredContacts----------------");
        try {
            Cursor cursor = getContentResolver().query(
                    ((BaseApplication)getApplicationContext()).getContentUri(
                            118), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<Long> cids = new ArrayList<Long>();
                do {
                    GuestItem item = new GuestItem();
                    item.extractFromCursor(cursor);
                    boolean case1 = (item.isAutoDelete && ((item.savedTsp + item.interval)
                            - System.currentTimeMillis() < 1000));
                    boolean case2 = (item.isMarkedDeleted()
                            && ((item.deleted_tsp + GuestConstants.INTERVALTODELETE - System
                                    .currentTimeMillis()) < 1000));
                    if (case1 || case2) {
                        cids.add(item.contact_id);
                    }
                } while (cursor.moveToNext());
                if (cids.size() > 0) {
                    // Builds the id list inline, e.g. ids 12 and 40 give "contact_id IN (12, 40)".
                    String Where = String.format(Locale.US, "contact_id IN (%s)",
                            TextUtils.join(", ", cids));
                    getContentResolver().delete(
                            ((BaseApplication)getApplicationContext()).getContentUri(
                                    118), Where, null);
                    ArrayList<ContentProviderOperation> ops = new
                            ArrayList<ContentProviderOperation>();
                    // The matching raw contacts are removed in a batch and any failure is ignored.
                    // A raw contact left behind this way would be picked up again by the reindex
                    // phase if it runs.
                    ops.add(ContentProviderOperation
                            .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(
                                    String.format(Locale.US, "contact_id IN (%s)", TextUtils.join(
                                            ", ", cids)), null).build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    } catch (Exception e) {

                    }
                }
            }
            if (cursor!=null) {
                cursor.close();
            }
            // Without the restore flag the method ends after the cleanup.
            if (!restore) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAGIS, "failed to clear expired tiny contacts");
            return;
        }
        // Re-sync the guest table with the guest raw contacts still present in the contacts provider
        L.d(TAGIS, "----------(((((REINDEXING))))))))))----------------");
        ArrayList<Long> recoveredGuestContactId = new ArrayList<Long>();
        Cursor recoveredCursor ;
        try {
            // Collects the contact ids of raw contacts that are not deleted and whose SOURCE_ID
            // equals the fixed literal. If this query throws, the method returns with the guest
            // table unchanged.
            recoveredCursor = getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.Data.CONTACT_ID
                    }, RawContacts.SOURCE_ID + " = 'narik54235424' AND deleted = 0", null, null);
        } catch (Exception e) {
            return;
        }
        
        if (recoveredCursor != null && recoveredCursor.moveToFirst()) {
            do {
                recoveredGuestContactId.add(recoveredCursor.getLong(recoveredCursor
                        .getColumnIndex(Data.CONTACT_ID)));
            } while (recoveredCursor.moveToNext());
        }
        // If no such raw contact survives, the whole guest table is emptied.
        if (recoveredGuestContactId.size() == 0) {
            getContentResolver().delete(
                    ((BaseApplication)getApplicationContext()).getContentUri(
                            118), null, null);
            
        } else {
            // Otherwise, table rows whose contact is gone are dropped. For example, survivors 5
            // and 9 give "contact_id NOT IN (5, 9)".
            String Selection = String.format(Locale.US, "contact_id NOT IN (%s)",
                    TextUtils.join(", ", recoveredGuestContactId));
            getContentResolver().delete(
                    ((BaseApplication)getApplicationContext()).getContentUri(
                            118), Selection, null);
            Cursor dialerCursor = getContentResolver().query(
                    ((BaseApplication)getApplicationContext()).getContentUri(
                            118), null, null, null, null);
            ArrayList<GuestItem> guests = new ArrayList<GuestItem>();
            if (dialerCursor != null) {
                if (dialerCursor.moveToFirst()) {
                    do {
                        GuestItem guest = new GuestItem();
                        guest.extractFromCursor(dialerCursor);
                        guests.add(guest);
                    } while (dialerCursor.moveToNext());
                }
                dialerCursor.close();
            }
            // moveToFirst rewinds the raw-contact cursor for a second pass over the same ids.
            if (recoveredCursor != null && recoveredCursor.moveToFirst()) {
                ArrayList<ContentValues> values = new ArrayList<ContentValues>();
                do {
                    long c_id = recoveredCursor.getLong(recoveredCursor
                            .getColumnIndex(Data.CONTACT_ID));
                    boolean flag = true;
                    
                    // A linear scan, so the cost grows with the number of guest rows times the
                    // number of raw contacts.
                    for (GuestItem g : guests) {
                        if (g.contact_id == c_id) {
                            flag = false;
                            break;
                        }
                    }
                    // A surviving contact missing from the table gets a new row: created now, a
                    // lifetime of ONE_WEEK, deleted -1 and auto-delete off.
                    if (flag) {
                        ContentValues value = new ContentValues();
                        value.put("contact_id", c_id);
                        value.put("created", System.currentTimeMillis());
                        value.put("interval", GuestConstants.ONE_WEEK);
                        value.put("deleted", -1);
                        value.put("is_autodelete", false);
                        Cursor c = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + " = " + c_id, null, null);
                        // Name and number come from the contact's first phone row. A contact
                        // without any phone row gets no table entry.
                        if (c != null && c.moveToFirst()) {
                            value.put("display_name", c
                                    .getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
                            value.put("data1", c.getString(c
                                    .getColumnIndex(Phone.NUMBER)));
                            values.add(value);
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                } while (recoveredCursor.moveToNext());
                if (values.size() > 0) {
                    // The list is copied into an array because bulkInsert takes one.
                    ContentValues[] inserts = new ContentValues[values.size()];
                    for (int i = 0; i < values.size(); i++) {
                        inserts[i] = values.get(i);
                    }
                    getContentResolver().bulkInsert(
                            ((BaseApplication)getApplicationContext()).getContentUri(
                                    118), inserts);
                }
            }
        }
        
        // Closed only after both passes over it are finished.
        if (recoveredCursor!=null) {
            recoveredCursor.close();
        }
    }

    /**
     * Chooses a delete mode from the date extra. A date of -1 with a number deletes every row for
     * that number; a positive date with a number deletes that number's rows at that exact time; -2
     * with no number empties the call log. A missing date reads as -10, which matches no mode, so
     * nothing is deleted.
     */
    private void clearCallLogs(Intent intent) {
        String number = intent.getStringExtra(Calls.NUMBER);
        long date = intent.getLongExtra(Calls.DATE, -10);
        String where = null;
        if (date == -1 && number != null) {
            where = CursorBuilder.Qb.NumberLikeQuery(number);
            getContentResolver().delete(Calls.CONTENT_URI, where, null);
        } else if (date > 0 && number != null) {
            where = CursorBuilder.Qb.NumberLikeQuery(number);
            where += " AND " + Calls.DATE + " = " + date;
            getContentResolver().delete(Calls.CONTENT_URI, where, null);
        } else if (date == -2 && number == null) {
            getContentResolver().delete(Calls.CONTENT_URI, null, null);
        }
    }

    /**
     * Makes two separate updates. The first sets NEW to 0 on every row still marked new; its
     * failure is ignored, so the second update still runs. The second marks unread missed calls as
     * read. Any other exception is swallowed.
     */
    private void clearMissedCall(@SuppressWarnings("unused") Intent intent) {
        try {
            L.d(TAGIS, "----------clearMissedCall----------------");
            ContentValues values = new ContentValues(1);
            values.put(CallLog.Calls.NEW, "0");
            try {
                int cnt = getContentResolver().update(Calls.CONTENT_URI, values, "new = 1", null);
                L.d(TAGIS, " new update - " + cnt);
            } catch (Exception e) {
            }
            StringBuilder where = new StringBuilder();
            where.append(CallLog.Calls.IS_READ).append(" = 0");
            where.append(" AND ");
            where.append(CallLog.Calls.TYPE).append(
                    " = " + CallLog.Calls.MISSED_TYPE);
            ContentValues values1 = new ContentValues(1);
            values1.put(CallLog.Calls.IS_READ, "1");
            int cnt = getContentResolver().update(Calls.CONTENT_URI, values1, where.toString(), null);
            L.d(TAGIS, " IS_READ update - " + cnt);
        } catch (Exception e) {

        }
    }

    private void clearPrimary(Intent intent) {
        // A missing "dataId" reads as -1, and then the request is only logged.
        long dataId = intent.getLongExtra("dataId", -1);
        if (dataId == -1) {
            L.d(TAGIS, "Invalid arguments for clearPrimary request");
        } else {
            // Clears both the primary and super-primary flags on the single data row named by the
            // id.
            ContentValues values = new ContentValues(2);
            values.put(Phone.IS_SUPER_PRIMARY, 0);
            values.put(Phone.IS_PRIMARY, 0);
            getContentResolver().update(ContentUris.withAppendedId(Data.CONTENT_URI, dataId),
                    values, null, null);
        }
    }

    private void setSuperPrimary(Intent intent) {
        // A missing "dataId" reads as -1, and then the request is only logged.
        long dataId = intent.getLongExtra("dataId", -1);
        if (dataId == -1) {
            L.d(TAGIS, "Invalid arguments for clearPrimary request");
        } else {
            // Sets both the primary and super-primary flags on the single data row named by the
            // id.
            ContentValues values = new ContentValues(1);
            values.put(Phone.IS_SUPER_PRIMARY, 1);
            values.put(Phone.IS_PRIMARY, 1);
            getContentResolver().update(ContentUris.withAppendedId(Data.CONTENT_URI, dataId),
                    values, null, null);
        }
    }
    
    /**
     * Copies the list into an array and extends each guest's lifetime by ONE_WEEK through
     * GuestManagerActivity. A null list does nothing.
     */
    private void actionExtend(ArrayList<GuestItem> items) {
        if (items != null) {
            GuestItem[] holder = new GuestItem[items.size()];
            for (int i = 0; i < holder.length; i++) {
                holder[i] = items.get(i);
            }
            if (items!=null) {
                GuestManagerActivity.extendGuestLifetime(
                        this, holder, GuestConstants.ONE_WEEK);
            }
        }
    }
    /**
     * Opens the contact only when saveAsPermanentContact reports success. FLAG_ACTIVITY_NEW_TASK
     * is required to start an activity from a service context.
     */
    private void actionSave(GuestItem item) {
        if (item != null && GuestManagerActivity.saveAsPermanentContact(
                item, this)) {
            Intent intent = IntentHelper.viewContact(item.contact_id, item.number);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    
    /**
     * Uses the same two-step delete as the expiry cleanup: first the guest table rows, then the
     * raw contacts with those ids. The raw-contact batch failure is ignored, and a null or empty
     * list does nothing.
     */
    private void actionDelete(ArrayList<GuestItem> items) {
        if (items != null && items.size() > 0) {
            ArrayList<Long> cids = new ArrayList<Long>();
            for (GuestItem item : items) {
                cids.add(item.contact_id);
            }
            String Where = String.format(Locale.US,
                    "contact_id IN (%s)", TextUtils
                            .join(", ", cids));
            getContentResolver().delete(
                    ((BaseApplication)getApplicationContext()).getContentUri(
                            118),
                    Where, null);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(
                            String.format(Locale.US,
                                    "contact_id IN (%s)", TextUtils.join(
                                            ", ", cids)), null).build());
            try {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                        ops);
            } catch (Exception e) {

            }
        }
    }

    /**
     * One entry per number id in updateLastcontactedTime, holding the newest call time found for
     * that number.
     */
    class NumberSet {
        String number;
        long lastContactedTsp;
        long numId;

        public NumberSet(long numId, long lastContactedTsp, String number) {
            this.number = number;
            this.lastContactedTsp = lastContactedTsp;
            this.numId = numId;
        }
    }

    /**
     * Maps one call-log row to fields and back. The read and new flags are stored as booleans and
     * written back as "1" or "0".
     */
    class CalllLogHolder {
        @SuppressWarnings("unused")
        int _COUNT;
        String NUMBER;
        long DATE;
        long DURATION;
        int TYPE;
        boolean IS_READ;
        long _ID;
        int CACHED_NUMBER_TYPE;
        String CACHED_NAME;
        boolean NEW;
        String CACHED_NUMBER_LABEL;
        @SuppressWarnings("unused")
        int LIMIT_PARAM_KEY;
        @SuppressWarnings("unused")
        int OFFSET_PARAM_KEY;

        public CalllLogHolder() {
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public CalllLogHolder getFromCursor(Cursor c) {
            IS_READ = (c.getInt(c.getColumnIndex(CallLog.Calls.IS_READ)) == 1);
            NEW = (c.getInt(c.getColumnIndex(CallLog.Calls.NEW)) == 1);
            DATE = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
            DURATION = c.getLong(c.getColumnIndex(CallLog.Calls.DURATION));
            _ID = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
            CACHED_NUMBER_TYPE = c.getInt(c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
            TYPE = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
            CACHED_NAME = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
            CACHED_NUMBER_LABEL = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
            NUMBER = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
            return this;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public ContentValues getContentValues() {
            ContentValues values = new ContentValues(13);
            values.put(CallLog.Calls.IS_READ, (IS_READ) ? "1" : "0");
            values.put(CallLog.Calls.NEW, (NEW) ? "1" : "0");
            values.put(CallLog.Calls.DATE, DATE);
            values.put(CallLog.Calls.DURATION, DURATION);
            values.put(CallLog.Calls._ID, _ID);
            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, CACHED_NUMBER_TYPE);
            values.put(CallLog.Calls.TYPE, TYPE);
            values.put(CallLog.Calls.CACHED_NAME, CACHED_NAME);
            values.put(CallLog.Calls.CACHED_NUMBER_LABEL, CACHED_NUMBER_LABEL);
            values.put(CallLog.Calls.NUMBER, NUMBER);
            return values;
        }
    }
}
