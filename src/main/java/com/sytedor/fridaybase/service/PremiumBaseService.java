/*
 * Restores either call log entries or contacts from server data that AppData fetches, chosen by
 * the intent's "type" extra: 0 for calls, 1 for contacts. Progress goes through notifyUI as a task
 * type, a percent and a message. The percent is -1 at start, 1 to 99 while running, 150 with a
 * message when the fetch fails or returns nothing, and 200 at the end. notifyUI is empty here, so
 * a subclass must override it to show anything. Call entries whose timestamp already exists are
 * skipped, and a contact is inserted only when none of its numbers or emails already match one.
 */
package com.sytedor.fridaybase.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.response.RestoreResponse;
import com.sytedor.fridaybase.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumBaseService extends IntentService{
	
	/**
	 * Set in onCreate, which runs before onHandleIntent, so the restore methods can use it.
	 */
	private Context mContext;
	
	public PremiumBaseService(String name) {
		super(name);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra gives -1, which reaches the default branch and does nothing.
		int type = intent.getIntExtra("type", -1);
		
		switch (type) {
		case 0:
			notifyUI(0, -1, null);
			RestoreResponse response = new RestoreResponse();
			AppData.getRestoreCallData(mContext, response);
			// An unsuccessful fetch, a null result or an empty array reports 150 with the
			// response's message and stops before anything is written.
			if(!response.mSuccess || response.mResult == null || response.mResult.length() == 0){
				notifyUI(0, 150, response.getMessage(mContext));
				return;
			}
			restoreCallLog(response);
			break;
		case 1:
			notifyUI(1, -1, null);
			RestoreResponse contactResponse = new RestoreResponse();
			AppData.getRestoreContactsData(mContext, contactResponse);
			if(!contactResponse.mSuccess || contactResponse.mResult == null || contactResponse.mResult.length() == 0){
				notifyUI(1, 150, contactResponse.getMessage(mContext));
				return;
			}
			restoreContacts(contactResponse);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each entry is read from its timestamp, phone, duration and type fields, plus an optional
	 * name field.
	 */
	private void restoreCallLog(RestoreResponse response){
		// A bad entry is skipped; the rest are restored and completion is still reported.
		for(int i=0; i<response.mResult.length(); i++){
		try {
			JSONObject callLogObj = response.mResult.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put(Calls.DATE, callLogObj.getLong("timestamp"));
			// Duplicates are found by an exact match on the call date, so an existing call at the
			// same millisecond counts as already restored; skipped entries send no progress.
			Cursor cursor = getContentResolver().query(Calls.CONTENT_URI, new String[]{Calls.DATE}, Calls.DATE + " = ? ", new String[]{callLogObj.getLong("timestamp")+""}, null);
			if(cursor != null && cursor.moveToFirst()){
				cursor.close();
				continue;
			} else if(cursor != null)
				cursor.close();
			
			// The cached name is written only when it is present and non-empty.
			if(callLogObj.has("name") && callLogObj.getString("name") != null && !callLogObj.getString("name").equals(""))
				values.put(Calls.CACHED_NAME, callLogObj.getString("name"));
			
			values.put(Calls.NUMBER, callLogObj.getString("phone"));
			values.put(Calls.DURATION, callLogObj.getLong("duration"));
			values.put(Calls.TYPE, callLogObj.getInt("type"));
			
			mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
			// Percent uses the index before this entry is counted. With 50 entries, i=0 gives 0,
			// which is raised to 1, and i=49 gives 98. Completion is marked by the 200 sent after
			// the loop.
			int pcnt =( (i)*100/response.mResult.length());
			if(pcnt < 1)
				pcnt = 1;
			notifyUI(0, pcnt, null);
		} catch (JSONException e) {
			// A malformed entry or constraint failure is printed and the loop moves on to the next
			// entry.
			e.printStackTrace();
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		}
		notifyUI(0, 200, null);
	}
	
	private void restoreContacts(RestoreResponse response){
		// The primary email becomes the account name of each new raw contact on API 14 and above.
		String account = ((BaseApplication)mContext.getApplicationContext()).getPrimaryEmail();
		
		for(int i=0; i<response.mResult.length(); i++){
			JSONObject contactObj;
			try {
				contactObj = response.mResult.getJSONObject(i);
				// Cleared as soon as any phone number or email already matches a contact; the
				// operations built so far are then not applied.
				boolean isNewContact = true;
				// Creating a new contact
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				ContentProviderOperation.Builder op;
				// From API 14 the raw contact goes into a "com.google" account named by the
				// primary email; earlier versions insert it with a null account type and name.
				if (Build.VERSION.SDK_INT >= 14) {
					op = ContentProviderOperation
							.newInsert(
									ContactsContract.RawContacts.CONTENT_URI)
							.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
									"com.google")
							.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account);
				} else {
					op = ContentProviderOperation
							.newInsert(
									ContactsContract.RawContacts.CONTENT_URI)
							.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
							.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
				}
				// This insert is operation 0, so each later back-reference to index 0 fills
				// RAW_CONTACT_ID with the id this insert produces.
				ops.add(op.build());
				// Display name
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								contactObj.has("name") ? contactObj
										.getString("name") : "").build());
				if (contactObj.has("phone")) {
					JSONArray phoneNumbers = contactObj.getJSONArray("phone");
					for (int j = 0; j < phoneNumbers.length(); j++) {
						// A number that already resolves to a contact stops the phone loop; the
						// email loop still runs its lookups, but the batch is discarded.
						if (AppUtils.getNameFromPhonenumber(mContext,
								phoneNumbers.getString(j)) != null) {
							isNewContact = false;
							break;
						}
						ops.add(ContentProviderOperation
								.newInsert(
										ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										0)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										phoneNumbers.getString(j))
								.withValue(
										ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
								.build());
					}
				}
				if (contactObj.has("email")) {
					JSONArray emailIds = contactObj.getJSONArray("email");
					for (int j = 0; j < emailIds.length(); j++) {
						// The address is URI-encoded before it is appended to the email lookup
						// URI, so special characters cannot break the path.
						Uri uri = Uri
								.withAppendedPath(
										ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
										Uri.encode(emailIds.getString(j)));
						Cursor contact = mContext.getContentResolver()
								.query(uri, new String[] { ContactsContract.Data.CONTACT_ID },
										null, null, null);
						if (contact != null && contact.moveToFirst()) {
							isNewContact = false;
							contact.close();
							break;
						}
						if (contact != null)
							contact.close();
						op = ContentProviderOperation
								.newInsert(
										ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										0)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Email.DATA,
										emailIds.getString(j))
								.withValue(
										ContactsContract.CommonDataKinds.Email.TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE_WORK);
						// Lets the contacts provider yield its transaction at this operation
						// during a long batch.
						op.withYieldAllowed(true);
						ops.add(op.build());
					}
				}

				// Only new contacts are written and reported. A contact that already exists sends
				// no progress, so the percent can jump between updates.
				if (isNewContact) {
					mContext.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, ops);
					int pcnt =( (i)*100/response.mResult.length());
					if(pcnt < 1)
						pcnt = 1;
					notifyUI(1, pcnt, null);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		notifyUI(1, 200, null);
	}
	
	/**
	 * An empty hook. taskType is 0 for calls and 1 for contacts; percentCompleted is -1, 1 to 99,
	 * 150 or 200, and errormsg is set only with 150.
	 */
	public void notifyUI(int taskType, int percentCompleted, String errormsg){
		
	}
}
