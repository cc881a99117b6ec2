/*
 * Builds intents for contacts, calls, messages, sharing and the home screen. Two helpers start the
 * add-contact flow with fallbacks. Each starts an insert-or-edit intent, then a plain contact
 * insert, then shows a toast when neither can be started.
 */
package com.sytedor.dialer.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.fridaybase.utils.AppUtils;

public class IntentHelper {

	
	/**
	 * The first attempt uses the "phone" and "name" extras; if starting it throws, ACTION_INSERT
	 * with the Contacts insert extras is tried before the toast.
	 */
	public static void startActivityForAddContact(String number, String name, Context context) {
		try {
			context.startActivity(getAddToContactIntent(number,name));
		} catch (Exception e) {
			try {
				context.startActivity(createContact(name, number));
			} catch (Exception e2) {
				Toast.makeText(context, R.string.toast_unspported_action, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Deprecated
	public static void startAddContactActivityForResult(String number, String name, long contact_id, Context context, int request) {
		try {
			((Activity)context).startActivityForResult(getAddToContactIntent(number,name), request);
		} catch (Exception e) {
			try {
				((Activity)context).startActivityForResult(createContact(name, number), request);
			} catch (Exception e2) {
				Toast.makeText(context, R.string.toast_unspported_action, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static Intent createContact() {
		return createContact(null, null);
    }
	
	public static Intent getAddToContactIntent(CharSequence digits, String name) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.putExtra("phone", digits);
		// The name extra is left out when null, so the editor gets only the number.
		if(name != null){
			intent.putExtra("name", name);
		}
		intent.setType("vnd.android.cursor.item/contact");
        return intent;
    }
    
    public static Intent createContact(String name, String number) {
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT, 
        		ContactsContract.Contacts.CONTENT_URI);
        if (name != null) {
        	addContactIntent.putExtra(Intents.Insert.NAME, name);
        }
        
        if (number != null) {
        	addContactIntent.putExtra(Intents.Insert.PHONE, number);
        }
        return addContactIntent;
    }
    
    public static Intent createShareIntent(String title, String text) {
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	if(title != null){
    		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    	}
    	if(text != null){
    		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    	}
    	return shareIntent;
    }
    
    public static Intent call(Context c,String number) {
        // A null number becomes an empty tel: URI. NEW_TASK lets a non-Activity context start it.
        final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                number == null?"":number, null));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(AppUtils.isIntentOpenable(c, callIntent)){
        }
        return callIntent;
    }
        
    public static Intent dial(String number) {
        final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel" + ":" + number));
        return dialIntent;
    }
    
    public static Intent message(Context c,String number) {
        
    	// SENDTO with an sms URI is preferred; when nothing can handle it, a VIEW intent on a
    	// parsed "sms:" URI is returned instead.
    	Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.fromParts("sms", number, null));
    	if (!AppUtils.isIntentOpenable(c, smsIntent)) {
			smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
		}

        return smsIntent;
    }

    private static Intent viewContact(long contactId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contact_uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        intent.setData(contact_uri);
        return intent;
    }

	public static Intent viewContact(long contactId, String number) {
		// -1 means no known contact, so the number-based show-or-create intent is used.
		return (contactId != -1) ? viewContact(contactId) : viewContact(number);
	}
    
	private static Intent viewContact(String number) {
		Intent i = new Intent();
		// Shows the matching contact for this tel URI, or offers to create one.
		i.setAction("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
		i.setData(Uri.fromParts("tel", number, null));
		return i;
	}
    
    public static Intent getHomeIntent() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets this start from a non-Activity context.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return startMain;
	}
	
}
