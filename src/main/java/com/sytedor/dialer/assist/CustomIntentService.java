/*
 * Builds explicit Intents aimed at ErrandsIntentService, one static factory per task. Each factory
 * tags the Intent with one of the action constants and packs its arguments under the shared extra
 * keys. Code that handles these Intents must tell tasks apart by action and read back the same
 * keys with the same types. A new task therefore needs a new action constant, a factory here and
 * matching handling on the receiving side.
 */
package com.sytedor.dialer.assist;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.sytedor.dialer.ui.subfeature.GuestItem;

import java.util.ArrayList;

public abstract class CustomIntentService extends IntentService{

    
    public static final String ACTION_CLEAR_PRIMARY = "clearPrimary";
    public static final String ACTION_SET_SUPER_PRIMARY = "setSuperPrimary";
    public static final String ACTION_CLEAR_EXPIRED_DCONTACTS = "clrdcontacts";
    public static final String ACTION_DCONTACTS_GENERATE_NOTIFICATION = "gennotdcontacts";
    public static final String ACTION_REFESH_CALLLOG = "refreshcalllog";
    public static final String ACTION_CLEAR_CALL_LOG = "cllog";
    public static final String ACTION_UPDATE_PHONE_LASTCONTACTEDTSP = "upphlctsp";
    public static final String ACTION_CLEAR_MISSED_CALL = "clear_missed_call";
    /**
     * Used as a prefix: notificationActions appends a number to it, so each numbered variant is a
     * distinct action string.
     */
    public static final String NOTIF_ACTIONS = "nfoftifdcsonactions";
    
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_DATE = "date";
    /**
     * Carries a different type depending on the action: a single GuestItem, a GuestItem list, or a
     * string list of numbers for the call-log refresh.
     */
    public static final String EXTRA_DATA = "dataray";
    public static final String EXTRA_DATA_ID = "dataId";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_BOOLEAN = "xbool";
    
    public CustomIntentService(String name) {
        // The name goes to IntentService, which uses it to name its worker thread.
        super(name);
    }
    
    
    
    
    /**
     * For i of 1 the action becomes NOTIF_ACTIONS followed by "1" and only the first GuestItem is
     * attached, so a non-null list must hold at least one entry. For 2 the whole list is attached.
     * Any other i, or a null list, yields an Intent that has the action but no data.
     */
    protected Intent notificationActions(Context con,ArrayList<GuestItem> dcIds,int i){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(NOTIF_ACTIONS + i);
        if (dcIds != null) {
            // action 1 carries a single item, action 2 the whole list
            if (i == 1) {
                intent.putExtra(EXTRA_DATA, dcIds.get(0));
            } else if (i == 2) {
                intent.putExtra(EXTRA_DATA, dcIds);
            }
        }
        return intent;
    }

 
    /**
     * The numbers go in as a string list, so the handler must read them back with
     * getStringArrayListExtra.
     */
    public static Intent createCalllogRefresherIntent(Context con,ArrayList<String> numbers){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_REFESH_CALLLOG);
        intent.putStringArrayListExtra(EXTRA_DATA, numbers);
        return intent;
    }
    
    /**
     * Number and timestamp travel as separate extras under EXTRA_NUMBER and EXTRA_DATE; the date
     * is a long and must be read back as one.
     */
    public static Intent createLogClearIntent(Context con,String num,long date){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_CLEAR_CALL_LOG);
        intent.putExtra(EXTRA_NUMBER, num);
        intent.putExtra(EXTRA_DATE, date);
        return intent;
    }
    
    public static Intent createLastContactedTspUpdater(Context con,boolean nested ){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_UPDATE_PHONE_LASTCONTACTEDTSP);
        intent.putExtra(EXTRA_BOOLEAN, nested);
        return intent;
    }
    
    /**
     * Create intent to clear missed call.
     *
     * @param con the context
     * @return the intent
     */
    public static Intent createClearMissedCall(Context con){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_CLEAR_MISSED_CALL);
        return intent;
    }
    
    
    
    /**
     * This builder and the next both carry the row id as a long under EXTRA_DATA_ID and differ
     * only in action.
     */
    public static Intent createClearPrimaryIntent(Context con,long data_id){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_CLEAR_PRIMARY);
        intent.putExtra(EXTRA_DATA_ID, data_id);
        return intent;
    }
    
    public static Intent createSetSuperPrimaryIntent(Context con,long data_id){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_SET_SUPER_PRIMARY);
        intent.putExtra(EXTRA_DATA_ID, data_id);
        return intent;
    }
    
    /**
     * The all flag is stored under the EXTRA_NAME key, not EXTRA_BOOLEAN, so the handler must read
     * it from EXTRA_NAME.
     */
    public static Intent createDialerContactRefresher(Context con,boolean all){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_CLEAR_EXPIRED_DCONTACTS);
        intent.putExtra(EXTRA_NAME, all);
        return intent;
    }
    
    /**
     * Carries only the action, with no extras.
     */
    public static Intent createDContactNotificationGenerater(Context con){
        Intent intent = new Intent(con,ErrandsIntentService.class);
        intent.setAction(ACTION_DCONTACTS_GENERATE_NOTIFICATION);
        return intent;
    }
}
