/*
 * Runs contact and call-log maintenance jobs on the intent service's worker thread. Static factory
 * methods build intents that carry an action string plus extras such as "dataId", "number", "date"
 * and "dataray". onHandleIntent dispatches each action to a private handler and passes
 * unrecognised actions to the superclass. The handlers delete or mark entries in the system call
 * log, change flags and last-contacted times on contact phone rows, rebuild a short list of recent
 * numbers in the app's own provider, and reset the theme when billing shows it was not bought.
 * clearMissedCall builds a second intent and calls itself with it.
 */
package com.sytedor.dialer.service;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.assist.NotesHelper;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.ui.magic.FriListItem;
import com.sytedor.dialer.ui.magic.PlaceNameCacher;
import com.sytedor.dialer.ui.subfeature.InAppActivity;
import com.sytedor.dialer.utils.L;
import com.sytedor.dialer.utils.ThemeData;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.billing.IabHelper;
import com.sytedor.fridaybase.billing.IabResult;
import com.sytedor.fridaybase.billing.Inventory;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class DialappIntentService extends TinyContactIntentService {

    /**
     * Action strings shared by the factory methods and onHandleIntent; a factory method and the
     * dispatcher must use the same constant, or the intent falls through to the superclass.
     */
    private static final String ACTION_SET_SUPER_PRIMARY        = "setSuperPrimary";
    private static final String ACTION_CLEAR_PRIMARY            = "clearPrimary";
    private static final String ACTION_CLEAR_CALL_LOG           = "cllog";
    private static final String ACTION_UPDATE_PHONE_LASTCONTACTEDTSP = "upphlctsp";
    private static final String ACTION_UPDATE_DIALERLOG_WITHRECENT = "updlogswithrec";
    private static final String ACTION_CLEAR_MISSED_CALL         = "clear_missed_call";
    private static final String ACTION_UPDATE_PURCHASED_ITEM     = "uppurchaseditem";
    private static final String ACTION_UPDATE_LOG_WITH_PLACENAME = "upclogplcename";
    @Deprecated
    private static final String ACTION_INDEX_NOTES = "indexernote";
    /**
     * Passes a fixed name to the superclass constructor.
     */
    public DialappIntentService() {
        super("CustomIntentService");
    }

    /**
     * "dataId" is stored as an int, which is how clearCallLogs reads it. When the id is -1, "date"
     * picks the mode: -1 deletes every entry for the number, a positive value deletes only the
     * entry at that exact timestamp, and -2 with a null number deletes the whole call log.
     */
    public static Intent createLogClearIntent(Context context, String number, long date, int dataId) {
        Intent intent = new Intent(context, DialappIntentService.class);
        intent.setAction(ACTION_CLEAR_CALL_LOG);
        intent.putExtra("dataId", dataId);
        intent.putExtra("number", number);
        intent.putExtra("date", date);
        return intent;
    }

    public static Intent createLastContactedTspUpdater(Context context, boolean force) {
        Intent intent = new Intent(context, DialappIntentService.class);
        intent.setAction(ACTION_UPDATE_PHONE_LASTCONTACTEDTSP);
        intent.putExtra("xbool", force);
        return intent;
    }
    public static Intent createDialerLogUpdater(Context context)
    {
    	Intent intent = new Intent(context, DialappIntentService.class);
        intent.setAction(ACTION_UPDATE_DIALERLOG_WITHRECENT);
        return intent;
    }
    
    public static Intent createClearMissedCall(Context context)
    {
    	Intent in = new Intent(context, DialappIntentService.class);
    	in.setAction(ACTION_CLEAR_MISSED_CALL);
    	return in;
    }
    /**
     * Any "dataId" other than -1 sends clearMissedCall down its second branch. That branch clears
     * only missed calls whose number had a later call of another type.
     */
    public static Intent createClearUnreleventMissedCall(Context context)
    {
    	Intent in = createClearMissedCall(context);
    	in.putExtra("dataId", 1);
    	return in;
    }
    
    /**
     * "dataId" is stored as a long here because clearPrimary reads it with getLongExtra. An int
     * extra would not be read as a long, so the default of -1 would come back.
     */
    public static Intent createClearPrimaryIntent(Context context, long dataId) {
        Intent intent = new Intent(context, DialappIntentService.class);
        intent.setAction(ACTION_CLEAR_PRIMARY);
        intent.putExtra("dataId", dataId);
        return intent;
    }

    public static Intent createSetSuperPrimaryIntent(Context context, long dataId) {
        Intent intent = new Intent(context, DialappIntentService.class);
        intent.setAction(ACTION_SET_SUPER_PRIMARY);
        intent.putExtra("dataId", dataId);
        return intent;
    }

    public static Intent createPurchasedItemUpdater(Context context) {
        Intent intent = new Intent(context, DialappIntentService.class);
        intent.setAction(ACTION_UPDATE_PURCHASED_ITEM);
        return intent;
    }
    public static final String TAGIS = "CustomIntentService";


    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent or action that is null is ignored without any work.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (ACTION_SET_SUPER_PRIMARY.equals(action)) {
                    setSuperPrimary(intent);
                } else if (ACTION_CLEAR_PRIMARY.equals(action)) {
                    clearPrimary(intent);
                } else if (ACTION_CLEAR_MISSED_CALL.equals(action)) {
                	clearMissedCall(intent);
                } else if (ACTION_CLEAR_CALL_LOG.equals(action))
                {
                	clearCallLogs(intent);
                } else if (ACTION_UPDATE_PHONE_LASTCONTACTEDTSP.equals(action))
                {
                	updateLastcontactedTime(intent);
                } else if (ACTION_UPDATE_DIALERLOG_WITHRECENT.equals(action))
                {
                	updateDialerLogsWithRecent();
                } else if (ACTION_UPDATE_PURCHASED_ITEM.equals(action))
                {
                	updatePurchaseData();
                } else if (ACTION_UPDATE_LOG_WITH_PLACENAME.equals(action)) {
                	// Builds a PlaceNameCacher for the application context and has it write its
                	// data to the database.
                	PlaceNameCacher local = new WeakReference<PlaceNameCacher>(new PlaceNameCacher(getApplicationContext())).get();
                	local.writeToDb();	
                }else if (ACTION_INDEX_NOTES.equals(action)) {
               	 	NotesHelper.indexContactIds(this);	
               	}else {
                    // Actions not listed above are left to the superclass handler.
                    super.onHandleIntent(intent);
                }
            }
        }
    }
    public static Intent createLogUpdaterWithPlaceName(Context context)
    {
    	Intent in = new Intent(context, DialappIntentService.class);
    	in.setAction(ACTION_UPDATE_LOG_WITH_PLACENAME);
    	return in;
    }
    @Deprecated
    public static Intent createNoteIndexer(Context context)
    {
    	Intent in = new Intent(context, DialappIntentService.class);
    	in.setAction(ACTION_INDEX_NOTES);
    	return in;
    }
    /**
     * Copies the columns of one call-log row into fields and can turn them back into ContentValues
     * for insert or update.
     */
    class CalllLogHolder
    {
    	long _ID;
    	int _COUNT;
    	String NUMBER;
    	String CACHED_NUMBER_LABEL;
    	int CACHED_NUMBER_TYPE;
    	long DATE;
    	long DURATION;
    	int TYPE;
    	String CACHED_NAME;
    	int LIMIT_PARAM_KEY;
    	int OFFSET_PARAM_KEY;
    	boolean NEW;
    	boolean IS_READ;
    	
    	public CalllLogHolder(){}
    	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public CalllLogHolder getFromCursor(Cursor c)
    	{
    		// IS_READ and NEW are true only when the column holds exactly 1. getContentValues
    		// writes them back as "1" or "0".
    		IS_READ = (c.getInt(c.getColumnIndex(Calls.IS_READ))==1)?true:false;
    		NEW = (c.getInt(c.getColumnIndex(Calls.NEW))==1)?true:false;
    		DATE = c.getLong(c.getColumnIndex(Calls.DATE));
    		DURATION = c.getLong(c.getColumnIndex(Calls.DURATION));
    		_ID = c.getLong(c.getColumnIndex(BaseColumns._ID));
    		CACHED_NUMBER_TYPE = c.getInt(c.getColumnIndex(Calls.CACHED_NUMBER_TYPE));
    		TYPE = c.getInt(c.getColumnIndex(Calls.TYPE));
    		CACHED_NAME = c.getString(c.getColumnIndex(Calls.CACHED_NAME));
    		CACHED_NUMBER_LABEL = c.getString(c.getColumnIndex(Calls.CACHED_NUMBER_LABEL));
    		NUMBER = c.getString(c.getColumnIndex(Calls.NUMBER));
    		return this;
    	}
    	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public ContentValues getContentValues()
    	{
    		ContentValues val = new ContentValues(13);
    		val.put(Calls.IS_READ, IS_READ?"1":"0");
    		val.put(Calls.NEW, NEW?"1":"0");
    		val.put(Calls.DATE, DATE);
    		val.put(Calls.DURATION, DURATION);
    		val.put(BaseColumns._ID, _ID);
    		val.put(Calls.CACHED_NUMBER_TYPE, CACHED_NUMBER_TYPE);
    		val.put (Calls.TYPE, TYPE);
    		val.put(Calls.CACHED_NAME, CACHED_NAME);
    		val.put(Calls.CACHED_NUMBER_LABEL, CACHED_NUMBER_LABEL);
    		val.put(Calls.NUMBER, NUMBER);
    		return val;
    	}
    }
    /**
     * Holds the newest call time found for one number id, along with the number text used for the
     * contact lookup.
     */
    class NumberSet
    {
    	long numId;
    	long lastContactedTsp;
    	String number;
    	public NumberSet(long numid, long lastContactedTsp, String number)
    	{
    		this.number = number;
    		this.lastContactedTsp = lastContactedTsp;
    		this.numId = numid;
    	}
    }
    /**
     * Reads calls newer than the "lutspphotab" preference, which defaults to 0, so every call
     * qualifies. It keeps the newest call per number id and copies that time into
     * LAST_TIME_CONTACTED on the matching contact phone rows. All updates go out in one batch.
     */
    private void updateLastcontactedTime(Intent intent)
    {
    	long lasttsp = PreferenceApp.getInstance(getApplicationContext()).getLong("lutspphotab", 0);
    	String sortOrder = "date DESC";
    	Uri mAppContentUri = CursorBuilder.CALLLOG_CONTENT_URI;
    	String[] mPROJECTION;
    	mPROJECTION = CursorBuilder.PROJECTION_CALLLOG;
    	// The call-type clause from CursorBuilder is combined with a date floor, so only calls
    	// after the stored timestamp are read.
    	String selection_calltype = CursorBuilder.Qb.appendCallTypeQuery()+" AND "+Calls.DATE+" > "+lasttsp;
	    Cursor cursor = getContentResolver().query(mAppContentUri, mPROJECTION, selection_calltype, null, sortOrder);
    	
	    if (cursor!=null && cursor.moveToFirst())
	    {
	    	L.d("updateLastcontactedTime", "unupdated cnt = "+cursor.getCount());
	    	HashMap <Long,NumberSet> hash = new HashMap<Long,NumberSet> ();
	    	do
	    	{
	    		// Separators are stripped so that "555-1234" and "5551234" give the same number
	    		// id.
	    		String number = PhoneNumberUtils.stripSeparators(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));
	    		long numid = PhNoUtils.getInstance().getNumId(number);
	    		// Rows are sorted date DESC, so the first row kept for an id is its newest call.
	    		// For example, calls at 300 and 200 for the same number store 300. An id of -1 is
	    		// skipped.
	    		if (numid!=-1 && !hash.containsKey(numid))
	    		{
	    			hash.put(numid, new NumberSet(numid, cursor.getLong(cursor.getColumnIndex(Calls.DATE)), number));
	    		}
	    	} while (cursor.moveToNext());
	    	
	    	Iterator <NumberSet> it = hash.values().iterator();
	    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	    	while(it.hasNext())
	    	{
	    		NumberSet data = it.next();
	    		long dataId, contact_id;
	    		// The filter URI matches phone rows by number. Only the first matching row
	    		// supplies the data id and contact id.
	    		Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
	    	              Uri.encode(data.number));
	    		Cursor temp = getContentResolver().query(contactUri, null, null, null, null);
	    		if (temp != null && temp.moveToFirst())
	    		{
	    			dataId = temp.getLong(temp.getColumnIndex(ContactsContract.Data._ID));
	    			contact_id = temp.getLong(temp.getColumnIndex(ContactsContract.Data.CONTACT_ID));
	    			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContentUris
                            .withAppendedId(ContactsContract.Data.CONTENT_URI, dataId));
		                    // The selection limits the update to phone-type data rows of that
		                    // contact.
		                    builder.withSelection(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ?"
		                            + " AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "= ?",
		                            new String[]{String.valueOf(contact_id),
		                                         ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});

		            builder.withValue(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED, data.lastContactedTsp);
		            ops.add(builder.build());
		            L.d("updateLastcontactedTime","unupdating = "+data.number+" lct- "+temp.getString(temp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED))+" to "+data.lastContactedTsp);
	    		}
	    		if (temp != null) temp.close();
	    	}
            // If the batch fails, the exception is only printed and none of the queued updates are
            // retried.
            try {
                this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }catch (Exception e) {e.printStackTrace();}
	    }
	    if (cursor != null) cursor.close();
    }
    /**
     * Deletes call-log entries in the first mode whose condition holds, checked in order. A row id
     * wins over everything else. Otherwise "date" and "number" pick the mode: date -1 with a
     * number, a positive date with a number, or date -2 with no number. Any other combination
     * deletes nothing.
     */
    private void clearCallLogs(Intent intent)
    {
        try
        {
        	String number = intent.getStringExtra("number");
        	long date = intent.getLongExtra("date", -10);
        	// The id is read as an int extra. Without it the default -1 moves on to the date
        	// checks.
        	long _id = intent.getIntExtra("dataId", -1);
                if (_id!=-1)
                {
                        String where = android.provider.BaseColumns._ID + " = " + _id;
                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
                }
	        	else if (date==-1 && number!=null)
	        	{
	        		// CursorBuilder.Qb builds the clause that matches the number.
	        		String where = CursorBuilder.Qb.NumberLikeQuery(number);
	        		getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
	        	}
	        	else if (date > 0 && number!=null)
	        	{
	        		String where =  CursorBuilder.Qb.NumberLikeQuery(number) +" AND "+CallLog.Calls.DATE + " = " + date;
	        		getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
	        	}
	        	else if (date==-2 && number==null)
	        	{
	        		// A null selection removes every call-log entry.
	        		getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
	        	}
        }catch (Exception e)
        {
        	// Any failure during a delete shows a short error toast.
        	Toast.makeText(getApplicationContext(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Clears missed-call state in one of two modes. With "dataId" absent or -1, it sets NEW=1 rows
     * to 0 and marks unread missed calls as read, limited to the "dataray" ids when that list is
     * given. With any other value, it collects the unread entries whose number later had a
     * non-missed call, then calls itself with only those ids.
     */
    private void clearMissedCall(Intent intent)
    {
    	try
    	{
    	int type = (intent == null)?-1:intent.getIntExtra("dataId", -1);
    	if (type==-1)
    	{
    		L.d(TAGIS,"----------clearMissedCall----------------");
    		ArrayList<Long> ids = (ArrayList<Long>)intent.getSerializableExtra("dataray");
    		String idSel = "";
    		if (ids!=null && ids.size()>0)
    		{
    			// Limits both updates to the given ids. For example, ids [4, 9] add " AND _id IN
    			// (4, 9)".
    			idSel = " AND "+String.format(Locale.US, "%s IN (%s)", CallLog.Calls._ID, TextUtils.join(", ", ids));
    		}
    		
        	Uri urit = CallLog.Calls.CONTENT_URI;
    		ContentValues values = new ContentValues(1);
    		values.put(CallLog.Calls.NEW, "0");
            try {
            	// A failure of the NEW update is swallowed so the IS_READ update below still runs.
            	int cnt = this.getContentResolver().update(urit, values,CallLog.Calls.NEW+ " = 1"+idSel ,null);
            	L.d(TAGIS," new update - "+cnt);
            } catch (Exception ex){}

            // Selects unread rows whose type is MISSED_TYPE.
            StringBuilder where = new StringBuilder();
            where.append(CallLog.Calls.IS_READ).append(" = 0");
            where.append(" AND ");
            where.append(CallLog.Calls.TYPE).append(" = ").append(CallLog.Calls.MISSED_TYPE);
            values = new ContentValues(1);
            values.put(CallLog.Calls.IS_READ, "1");
            int cnt = this.getContentResolver().update(urit, values, where.toString()+idSel, null);
            L.d(TAGIS," IS_READ update - "+cnt); 
    	}
    	else
    		{

                Cursor c = CursorBuilder.getUnreadCursor(getApplicationContext());
                try {
                if (c!=null && c.getCount()>0 && c.moveToFirst())
                {
                	ArrayList <Long> ids = new ArrayList<Long> ();
                	do
                	{
                			long _id = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
                			long tsp = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                    		String num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                   			// Entries with a null number or the literal "-1" are not checked.
                   			if (num!=null && !num.equals("-1"))
                			{
                   				// Looks for a later call to or from the same number that is not a
                   				// missed call. For example, a missed call at 1000 followed by an
                   				// outgoing call at 2000 puts the missed call's id in the list.
                   				Cursor t = getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, 
                   						new String[]{CallLog.Calls._ID}, 
                   						CursorBuilder.Qb.NumberLikeQuery(num) + " AND "+CallLog.Calls.DATE+" > "+tsp+" AND "+CallLog.Calls.TYPE +"!= "+Calls.MISSED_TYPE, null, null);
                   				if (t!=null && t.getCount()>0)
                   					{
                   						ids.add(_id);
                   					}
                   				if (t!=null)t.close();
                   		}
                	}while (c.moveToNext());
                	
                	if (ids.size()>0)
                	{
                		// The new intent has no "dataId", so getIntExtra returns -1 and the
                		// recursive call takes the first branch, limited to the collected ids.
                		Intent in = new Intent();
                		in.putExtra("dataray", ids);
                		clearMissedCall(in);
                	}
                	
                }
                } finally {
                if (c!=null) c.close();
                }
    		}
    	} catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Sets both the super-primary and primary flags to 0 on the data row with this id. An id of -1
     * is logged and nothing is updated.
     */
    private void clearPrimary(Intent intent) {

        final long dataId = intent.getLongExtra("dataId", -1);

        if (dataId == -1) {
        	L.d(TAGIS, "Invalid arguments for clearPrimary request");
        } else {
            final ContentValues values = new ContentValues(2);
            values.put(CommonDataKinds.Phone.IS_SUPER_PRIMARY, 0);
            values.put(CommonDataKinds.Phone.IS_PRIMARY, 0);

            this.getContentResolver().update(
                    ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId),
                    values, null, null);
        }
    }

    /**
     * Sets both the super-primary and primary flags to 1 on the data row with this id. An id of -1
     * is logged and nothing is updated.
     */
    private void setSuperPrimary(Intent intent) {
        final long dataId = intent.getLongExtra("dataId", -1);

        if (dataId == -1) {
        	L.d(TAGIS, "Invalid arguments for clearPrimary request");
        } else {
            final ContentValues values = new ContentValues(1);
            values.put(CommonDataKinds.Phone.IS_SUPER_PRIMARY, 1);
            values.put(CommonDataKinds.Phone.IS_PRIMARY, 1);

            this.getContentResolver().update(
                    ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId),
                    values, null, null);
        }
    }
    static final String[] PHONES_PROJECTION = new String[] {
        CommonDataKinds.Phone.DISPLAY_NAME,
        CommonDataKinds.Phone.TYPE,
        CommonDataKinds.Phone.LABEL,
        CommonDataKinds.Phone.NUMBER
    }; 
   /**
    * Rebuilds the app provider's DIALER_LOGS rows of type -13 from the call log. It keeps one item
    * per number id and drops old answered calls and private numbers. It then keeps at most five
    * items, skips numbers found on the block list, and replaces the earlier rows of that type.
    */
   private void updateDialerLogsWithRecent()
   {
	   Context context = getApplicationContext();
	   ArrayList <Long> idList = new ArrayList <Long> ();
	   ArrayList <FriListItem> items = new ArrayList <FriListItem> ();
       Cursor c1 = CursorBuilder.getComplexCallLog (context);
       // When the cursor has a "service_type" column, the "tableformatbug" preference is set to
       // true and getComplexCallLog is called again after that flag is stored.
       if (c1!=null && (c1.getColumnIndex("service_type")!= -1))
       {
    	   	PreferenceApp settings = PreferenceApp.getInstance(context);
   	    	settings.addPreference("tableformatbug", true);
    
   	    	L.i("SAMSUNG DIRTY FORMAT", "Storing in Memory for future");
   	    	c1.close();
   	    	c1 = CursorBuilder.getComplexCallLog (context);
       }
       long id;
       if (c1!=null && c1.moveToFirst())
       {
           do {
               FriListItem item = new FriListItem(false);
               id = -1;
           	   // A failure while reading one row discards only that row. The loop goes on with the
           	   // next one.
           	   try {
                   	String n = c1.getString(c1.getColumnIndex(Calls.NUMBER));
                   	ContactInfo contactData = ContactInfoCache.getInstance(context).getContactInfo(n);
                   	item.setData(null, n, contactData);
                   	id = PhNoUtils.getInstance().getNumId(item.getNumber());
                   	item.setType(c1.getInt(c1.getColumnIndex(Calls.TYPE)));	
                   	item.duration = c1.getLong(c1.getColumnIndex(Calls.DURATION));
                   	item.date = c1.getLong(c1.getColumnIndex(Calls.DATE));
                   } 
           		   catch (Exception e)
           		   {item=null;e.printStackTrace();}
                   // Only the first item for each number id is kept, in the order the cursor
                   // returns them.
                   if (!idList.contains(id) && item!=null){idList.add(id); items.add(item);}
           		} while (c1.moveToNext());
           	}
       if (c1!=null && !c1.isClosed())c1.close();
       // drop incoming calls and answered outgoing calls older than two hours, and private numbers
       for (int i =0;i<items.size();i++)
       {
    	   // 7,200,000 ms is two hours. If the time is now 10:00, an incoming call before 08:00 is
    	   // dropped. Missed calls, and outgoing calls with zero duration, are kept whatever their
    	   // age.
    	   boolean isOldIncoming = (items.get(i).type==Calls.INCOMING_TYPE && 
    			   					items.get(i).date < (System.currentTimeMillis() - 7200000L));
    	   boolean isOldAnsweredOutgoing = (items.get(i).type==Calls.OUTGOING_TYPE && 
    	   			items.get(i).duration!=0 && 
    	   			items.get(i).date < (System.currentTimeMillis() - 7200000L));
    	   // i-- keeps the loop from skipping the element that shifts into the removed slot.
    	   if (isOldIncoming || isOldAnsweredOutgoing || !items.get(i).isNotPrivateNum)
    		   {items.remove(i);i--;}
       }
       //code to limit it to 5
       if (items.size()>5)
       do {
    	   // Removes from the end, so the first five items in cursor order remain.
    	   items.remove(items.size()-1);
       }while (items.size()>5);
       if (items.size()==0)
       {
       	// With no items left, the earlier rows of type -13 are deleted and nothing is inserted.
       	context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS),"type = ? ", new String []{"-13"});
       }
       else
       {
    	   ArrayList <ContentValues> valueList = new ArrayList <ContentValues> ();
           ContentValues cv ;
           Contacts contact;
           for (int i = 0; i<items.size(); i++)
           {
        	   cv = new ContentValues();
           	   // The pattern "%" + number id matches any block-list phone that ends with the id. A
           	   // match means the number gets no row.
           	   String idSelection = "phone LIKE ?";
        	   Cursor c = context.getContentResolver().query(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST), 
            		   new String[]{"phone"},idSelection , 
            		   new String []{"%"+PhNoUtils.getInstance().getNumId(items.get(i).getNumber())},null);
        	   // a number on the block list (content URI 120) gets no recent-call row
        	   if (c==null || (c!=null && c.moveToFirst()==false))	
        	   {
        		   if (c!=null)c.close();
        		   // If no contact is found, contact_id is stored as -1 and name as null.
        		   contact = AppUtils.getNameFromPhonenumber(context, items.get(i).getNumber());
        	   cv.put("contact_id", contact==null?-1:contact.contact_id);
        	   // The time and location columns are all set to -1 for these rows.
        	   cv.put("dow", -1);
        	   cv.put("hod",-1);
        	   cv.put("accuracy",-1);
        	   cv.put("number", PhoneNumberUtils.stripSeparators(items.get(i).getNumber()));
        	   cv.put("friday_id", -1);
        	   cv.put("friday_id", -1);
        	   cv.put("type",-13);
               cv.put("name",contact==null?null:contact.name);
               cv.put("latitude",-1);
               cv.put("coslatitude",-1);
               cv.put("sinlatitude",-1);
               cv.put("longitude",-1);
               cv.put("coslongitude",-1);
               cv.put("sinlongitude",-1);
        	   valueList.add(cv);
        	   }
        	   else
        	   {
        		   if (c!=null)c.close();
        	   }
           }
           // Old rows are deleted only when there is something to insert. If every item is on the
           // block list, the earlier rows stay as they were.
           if (valueList.size()>0)
           {
    	   context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS),"type = ? ", new String []{"-13"});
    	   ContentValues [] totalValues = new ContentValues [valueList.size()];
    	   valueList.toArray(totalValues);
    	   context.getContentResolver().bulkInsert(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS), totalValues);
    	   }
       }
   }
   private void updatePurchaseData()
   {
   	    // A free theme needs no check. Otherwise the billing inventory is queried asynchronously
   	    // and the theme is reset to 1 if the current id is not among the purchased themes.
   	    int current = ((DialerApplication) getApplication()).getBaseThemeId();
   	    if (Themes.isFree(current))
   	    {
   	    		L.d("pbug", "Theme is free nothing to do");
   	    	
   	    }
   	    else
   	    {
   	    	
   	    	L.d("pbug", "Theme is not free , CHECKING IF VALID");

   	    	//check if the theme is valid
   	    	final ArrayList <String> allOtps = new ArrayList <String> ();
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            // Create the helper, passing it our context and the public key to verify signatures with
            final IabHelper helper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);

            helper.enableDebugLogging(false);
    		// Runs when the asynchronous inventory query finishes.
    		IabHelper.QueryInventoryFinishedListener listener = new IabHelper.QueryInventoryFinishedListener() {
    			   @Override
    				public void onQueryInventoryFinished(final IabResult result, final Inventory inventory, int themeId) {
   			   			
    				// A failed query returns early, so the theme and preferences stay unchanged.
    				if (result.isFailure()) {
    					Log.d("Billing AlarmReciever", "**** In app Error: " +result);
   	    	    	    L.d("pbug", "VALIDITY CHECK FAILED");
    					return;
        			}
   			   			
   					// The pro flag is written to local preferences only when the purchase exists.
   					// Nothing here ever sets it to false.
   					if (inventory.hasDetails(InAppActivity.SUB_PRO))
        			{
        				if (inventory.hasPurchase(InAppActivity.SUB_PRO))
        				{
        					PreferenceLocal.getInstance(getApplicationContext()).addPreference(InAppActivity.SUB_PRO, true);
        				}
        				
        			}
        			
        			final ArrayList <ThemeData> themes = new ArrayList <ThemeData> ();
        			// Themes.appendOTPS fills the SKU list. SKUs for which getThemeId returns -1
        			// get no ThemeData.
        			Themes.appendOTPS(allOtps);
    				for (int i =0; i<allOtps.size();i++)
    				{
    					int id = Themes.getThemeId(allOtps.get(i));
    					if (id!=-1)
    					{
    						final ThemeData data;
    						data = new ThemeData(id);
    						if (inventory.hasPurchase(allOtps.get(i)))
    	           				{
    	           				data.isPurchasable = true;
    	           				data.isPurchased = true;
    	           				data.mSkuDetails = inventory.getSkuDetails(allOtps.get(i));
    	           				}
    						themes.add(data);
    					}
    				}
    				// The theme counts as valid only when the SKU mapped to the current id is
    				// among the purchases.
    				boolean valid = false;
    				for (ThemeData d: themes)
    				{
    					if (d.id == current && d.isPurchased)
    						{
    						valid = true;
    						break;
    						}
    				}
    	    	    L.d("pbug", "VALIDITY CHECK RESULT- "+valid);
    				// Theme 1 is the fallback applied when the current theme is not purchased.
    				if (!valid)
    				{
    					
    					((DialerApplication) getApplication()).changeTheme(1);
    		        }
    			}
           };
    		
           // Setup is asynchronous. The inventory query starts only after setup succeeds, and if
           // setup fails the theme is not changed.
           helper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
           {
    			@Override
    			public void onIabSetupFinished(final IabResult result) {
    			if (result.isSuccess() &&helper != null) {
    				helper.queryInventoryAsync(listener);
    			}
    		}
   			
   	   });
        
    }
   }
}
