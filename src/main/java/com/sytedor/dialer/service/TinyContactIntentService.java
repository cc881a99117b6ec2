/*
 * Keeps a local table of temporary guest contacts in step with the device contacts provider, and
 * notifies the user when guests come due. Static helpers add a guest (a device contact plus a
 * local row), extend its lifetime, save it as a normal contact, or delete it. On the service side,
 * one intent action purges expired guests and can also re-sync local rows from raw contacts.
 * Another builds a throttled notification of due guests, and the notification's buttons send back
 * an action with a numeric suffix that names the step to run. The local deleted column is shared
 * state: -1 on new or extended rows, -3 on rows the queries skip, and a timestamp on a soft
 * delete.
 */
package com.sytedor.dialer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.constants.DialerConstants.AnalyticsConstants;
import com.sytedor.dialer.constants.DialerConstants.GuestConstants;
import com.sytedor.dialer.constants.DialerConstants.SharedPrefConstants;
import com.sytedor.dialer.ui.subfeature.GuestItem;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants.AnalyticsBaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses get three action families handled here, and every other action falls through to the
 * CustomIntentService handler.
 */
public abstract class TinyContactIntentService extends CustomIntentService {

	/**
	 * Exact action that purges expired guests, and re-syncs the local rows when the boolean extra
	 * is set.
	 */
	private static final String	ACTION_CLEAR_EXPIRED_TINY		= "clrdcontacts";
	/**
	 * Exact action that may post the due-guests notification, subject to the time throttle.
	 */
	private static final String	ACTION_TINY_GENERATE_NOTIFICATION	= "gennotdcontacts";
	/**
	 * Prefix only: notificationActions appends a type number, and performNotificationAction parses
	 * that number back off the end.
	 */
	private static final String	ACTION_TINY_NOTIFICATION			= "nfoftifdcsonactions";

	private static final String	TAG											= "TINY LIST";

	/**
	 * Account type handed to AppUtils.addContactToDevice for each new guest contact.
	 */
	public static String	TYPE_GOOGLE	= "com.google";

	public TinyContactIntentService( String name ) {
	super(name);
	}

	/**
	 * The boolean is stored under the extra key "name", and clearExpiredContacts reads it back as
	 * its reindex flag, default false.
	 */
	public static Intent createGuestContactRefresher( Context c, boolean b ) {
	    Intent intent = new Intent( c, DialappIntentService.class );
	    intent.setAction( ACTION_CLEAR_EXPIRED_TINY );
	    intent.putExtra( "name", b );
	    return intent;
	}

	/**
	 * Carries no extras, and onHandleIntent sends it to generateNotification.
	 */
	public static Intent createDContactNotificationGenerater( Context c ) {
	    Intent intent = new Intent( c, DialappIntentService.class );
	    intent.setAction( ACTION_TINY_GENERATE_NOTIFICATION );
	    return intent;
	}

	/**
	 * Builds the intent for one notification button by appending dattype to the action prefix, so
	 * dattype 2 gives the prefix followed by "2". Type 1 sends only the first item as a
	 * parcelable, and type 2 sends the whole list. Any other type, or a null list, adds no extra.
	 */
	protected Intent notificationActions( Context c, ArrayList<GuestItem> items, int dattype ) {
	    Intent intent = new Intent( c, DialappIntentService.class );
	    // Each type gets a different action, so Intent.filterEquals treats the three service
	    // PendingIntents as distinct even though they all use request code 0.
	    intent.setAction( ACTION_TINY_NOTIFICATION + dattype );
	    if ( items != null ) {
		    if ( dattype == 1 ) {
			    intent.putExtra( "dataray", items.get( 0 ) );
		    } else if ( dattype == 2 ) {
			    intent.putExtra( "dataray", items );
		    }
	    }
	    return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent or a null action does nothing.
		if ( intent != null ) {
			String action = intent.getAction();
			if ( action != null ) {
				if ( ACTION_CLEAR_EXPIRED_TINY.equals( action ) ) {
					clearExpiredContacts( intent );
				} else if ( ACTION_TINY_GENERATE_NOTIFICATION.equals( action ) ) {
					generateNotification();
				} else if ( action.startsWith( ACTION_TINY_NOTIFICATION ) ) {
					performNotificationAction( intent );
				} else {
					super.onHandleIntent(intent);
					return;
				}
			}
		}

	}

	/**
	 * Runs the expiry purge with reindexing, then lists guests that are due and posts one
	 * notification for them. Nothing is posted unless more than NOTIFICATIONINTERVAL milliseconds
	 * have passed since the stored time. A missing time reads as 0, so the difference is the whole
	 * current epoch time.
	 */
	private void generateNotification() {
		boolean generateNotifi = ( (System.currentTimeMillis() - (PreferenceLocal.getInstance(getApplicationContext()).getLong(
				SharedPrefConstants.GUEST_NOTIFICATION_GENTSP, 0L))) > GuestConstants.NOTIFICATIONINTERVAL );
		if ( generateNotifi ) {
		    Intent iClearService = createGuestContactRefresher( getApplicationContext(), true );
		    // Purging first means rows removed here are already -3 and are left out of the query
		    // below.
		    clearExpiredContacts( iClearService );

		    // Only rows that are not removed and not set to auto-delete are listed, since
		    // clearExpiredContacts removes auto-delete rows without asking.
		    Cursor cursor = getContentResolver().query( ( (BaseApplication) getApplicationContext() ).getContentUri( BaseProvider.TINY_CONTACTS ), null,
				    "deleted != -3 AND is_autodelete = 0", null, null );

		    if ( cursor != null && cursor.moveToFirst() ) {

			    ArrayList<GuestItem> itemsInTime = new ArrayList<GuestItem>();

			    do {

				    GuestItem item = new GuestItem();
				    item.extractFromCursor( cursor );
				  	// Due means the expiry is less than a second away or already past. For
				  	// example, savedTsp 10000, interval 5000 and now 14200 leave 800, so the item
				  	// counts.
				  	boolean deleteListCase1 = ( ( ( item.savedTsp + item.interval ) - System.currentTimeMillis() ) < 1000 );
				  	// A row flagged by isMarkedDeleted also counts once INTERVALTODELETE after its
				  	// deleted_tsp is less than a second away.
				  	boolean deleteListCase2 = item.isMarkedDeleted() && ( ( GuestConstants.INTERVALTODELETE + item.deleted_tsp - System.currentTimeMillis() < 1000 ) );
				    if ( deleteListCase1 || deleteListCase2 ) {
					    itemsInTime.add( item );
				    }
				} while ( cursor.moveToNext() );

			    int cnt = itemsInTime.size();
			    if ( cnt > 0 ) {
				    NotificationCompat.Builder nbuilder = new NotificationCompat.Builder( this );
					    String s = "%d";
					    // The count is shown in the notification's info area.
					    nbuilder.setContentInfo( String.format( Locale.getDefault(), s, cnt ) );

				    String Title = null;
				    String content = null;
					    // With one guest, the title is that guest's name. With several, the body
					    // joins every name with ", ", so two guests give "Ann, Bo".
					    if ( cnt == 1 ) {
							String groupString_Temp = getString( R.string.sg_T_contact, getString( R.string.FN_guest ) );
						    Title = itemsInTime.get( 0 ).getname( this );
							content = getString( R.string.noti_content_singular, groupString_Temp );
					    } else {
							Title = getString(R.string.sgfc_cleanup_contacts);
						    String name = "";
					    	StringBuilder sb = new StringBuilder();
						    for ( int i = 0; i < cnt; i++ ) {
							    name = itemsInTime.get(i).getname(this);
							    sb.append(name);
						    	if ( i < cnt - 1 ) {
							    	sb.append(", ");
						    	}
						    }
						    content = getString( R.string.noti_content_plural, sb.toString() );
					    }

				    nbuilder.setContentTitle( Title ).setContentText( content );

				    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				    bigTextStyle.bigText( content );
				    nbuilder.setStyle( bigTextStyle );

				    nbuilder.setSmallIcon( R.drawable.ic_stat_notification );

				    Intent guestManagerIntent = new Intent( this, GuestManagerActivity.class );
				    guestManagerIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

				    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
				    // identity, so the buttons carry this run's item list and not an old one.
				    PendingIntent activitycontentIntent = PendingIntent.getActivity( this, 0, guestManagerIntent, PendingIntent.FLAG_CANCEL_CURRENT );
				    PendingIntent adPendingIntent = PendingIntent.getService( this, 0, notificationActions( this, itemsInTime, 1 ),
						    PendingIntent.FLAG_CANCEL_CURRENT );
				    PendingIntent dnfoPendingIntent = PendingIntent.getService( this, 0, notificationActions( this, itemsInTime, 2 ),
						    PendingIntent.FLAG_CANCEL_CURRENT );
				    // The type 4 intent is the delete intent: swiping the notification away
				    // records the current time, which defers the next notification by a full
				    // interval.
				    PendingIntent gnfoPendingIntent = PendingIntent.getService( this, 0, notificationActions( this, null, 4 ),
						    PendingIntent.FLAG_CANCEL_CURRENT );

					nbuilder.setDeleteIntent( gnfoPendingIntent );

					Resources res = getResources();
					Bitmap bm = ( (BitmapDrawable) res.getDrawable( R.drawable.dapp_guestcontact ) ).getBitmap();
					nbuilder.setLargeIcon( bm ).setContentIntent( activitycontentIntent );

					// One guest gets Save (type 1) and Delete (type 2). Several guests get Review,
					// which opens GuestManagerActivity, and Delete all (type 2) with the whole
					// list.
					if ( cnt == 1 ) {
							nbuilder.addAction( R.drawable.dapp_action_done_lt, getString( R.string.sfc_save ), adPendingIntent );
							nbuilder.addAction( R.drawable.dapp_action_trash_lt, getString( R.string.sfc_delete ), dnfoPendingIntent );
						} else {
							nbuilder.addAction( R.drawable.dapp_action_review_lt, getString( R.string.sfc_review ), activitycontentIntent );
							nbuilder.addAction( R.drawable.dapp_action_trash_lt, getString( R.string.sgfc_delete_all ), dnfoPendingIntent );
					}

					// The throttle time is written as the notification is built, so the next run
					// waits a full interval.
					PreferenceLocal.getInstance( getApplicationContext() ).addPreference( SharedPrefConstants.GUEST_NOTIFICATION_GENTSP, System.currentTimeMillis() );

					Notification noti = nbuilder.build();
					NotificationManager mNotifyMgr = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

					// FLAG_AUTO_CANCEL removes the notification when its content is tapped.
					noti.flags |= Notification.FLAG_AUTO_CANCEL;

					mNotifyMgr.notify( GuestConstants.NOTIFICATION_ID, noti );
					// Any exception from analytics is caught and ignored, so the notification
					// stays posted.
					try {
							EasyTracker.getInstance().setContext( this );
							EasyTracker.getTracker().trackEvent( AnalyticsConstants.CAT_TINY_CONTACT, AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI, cnt > 1 ? "Group" : "Single",
								AnalyticsBaseConstants.EVENT_VALUE );

					} catch ( Exception e ) {
					}

				}

			}
			if (cursor != null)
			cursor.close();
		}
	}

	/**
	 * Cancels the guest notification before acting, so one button press clears it whatever the
	 * type. The type is the text after the prefix, so a prefix followed by "4" parses to 4. Types
	 * outside 1, 2 and 4 only cancel the notification.
	 */
	private void performNotificationAction( Intent intent ) {
		( (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( GuestConstants.NOTIFICATION_ID );
		int datType = Integer.parseInt( intent.getAction().substring( ACTION_TINY_NOTIFICATION.length(), intent.getAction().length() ) );
		switch ( datType ) {
			case 1: {
				GuestItem dcontact = intent.getParcelableExtra( "dataray" );
				if ( ( dcontact != null ) ) {
					// The contact view opens only when saveAsPermanentContact returns true. The
					// analytics event is sent either way.
					if ( saveAsPermanentContact( dcontact, this ) ) {
						try {
							Intent vIntent = IntentHelper.viewContact( dcontact.contact_id, dcontact.number );
							// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
							// context.
							vIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
							startActivity( vIntent );
						} catch ( Exception e ) {
						}
					}
				}
				EasyTracker.getInstance().setContext( this );
				EasyTracker.getTracker().trackEvent( AnalyticsConstants.CAT_TINY_CONTACT, AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI, AnalyticsConstants.ACTION_SAVED,
					AnalyticsBaseConstants.EVENT_VALUE );
			}
				break;
			case 2: {
				ArrayList<GuestItem> guestItem = intent.getParcelableArrayListExtra( "dataray" );
				// Type 2 always deletes permanently, giving the local rows -3 and removing the
				// device raw contacts for the listed contact ids.
				deleteGuest( this.getApplicationContext(), true, guestItem );
				EasyTracker.getInstance().setContext( this );
				EasyTracker.getTracker().trackEvent( AnalyticsConstants.CAT_TINY_CONTACT, AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI, AnalyticsConstants.ACTION_DELETE,
					AnalyticsBaseConstants.EVENT_VALUE );

			}
				break;

			case 4: {
				// The same write as the delete intent: dismissing the notification restarts the
				// throttle interval.
				PreferenceLocal.getInstance( getApplicationContext() ).addPreference( SharedPrefConstants.GUEST_NOTIFICATION_GENTSP,
					System.currentTimeMillis() );
				EasyTracker.getInstance().setContext( this );
				EasyTracker.getTracker().trackEvent( AnalyticsConstants.CAT_TINY_CONTACT, AnalyticsConstants.LABEL_TINY_CONTACT_NOTIFI, AnalyticsConstants.ACTION_CLEAR,
					AnalyticsBaseConstants.EVENT_VALUE );
			}
				break;
		}
	}

	/**
	 * First pass: finds rows due for removal, deletes their raw contacts, then marks the rows -3.
	 * When the reindex extra is true, a second pass rebuilds the local rows from raw contacts that
	 * carry the guest source id.
	 */
	private void clearExpiredContacts( Intent intent ) {
		String LogTag = "TINY LIST";
		// Every local query and update in this method uses this id to get its content URI from
		// BaseApplication.
		int contentid = 118;
		// Read from the "name" extra that createGuestContactRefresher sets, and false when the
		// extra is absent.
		boolean Reindex = intent.getBooleanExtra( "name", false );
		ContentValues dvs_delete = new ContentValues();
		// One ContentValues object is reused for every mark-as-removed update in this method.
		dvs_delete.put( "deleted", -3L );
		L.d( LogTag, "----------clearExpiredContacts----------------" );
		try {
			Cursor cursor = getContentResolver().query( ( (BaseApplication) getApplicationContext() ).getContentUri( contentid ), null,
				"deleted != -3", null, null );

			if ( cursor != null && cursor.moveToFirst() ) {
				List<Long> contactIds = new ArrayList<Long>();
				do {
					GuestItem item = new GuestItem();
					item.extractFromCursor( cursor );

				  	// Unlike in generateNotification, time-based expiry applies here only to rows
				  	// with isAutoDelete set. Rows flagged by isMarkedDeleted follow the same
				  	// INTERVALTODELETE rule as there.
				  	boolean deleteListCase1 = item.isAutoDelete && ( ( ( item.savedTsp + item.interval ) - System.currentTimeMillis() ) < 1000 );
				  	boolean deleteListCase2 = item.isMarkedDeleted() && ( ( GuestConstants.INTERVALTODELETE + item.deleted_tsp - System.currentTimeMillis() ) < 1000 );
				  	if ( deleteListCase1 || deleteListCase2 ) {
				  		contactIds.add( item.contact_id );
				  	}
				} while ( cursor.moveToNext() );

				if ( contactIds.size() > 0 ) {
					// The contact ids are longs joined into an IN list. For example, [5, 9] gives
					// "contact_id IN (5, 9)". Local rows are marked only after the raw-contact
					// batch succeeds, so a failed batch leaves them live for a later run.
					String where = String.format( java.util.Locale.US, "contact_id IN (%s)", TextUtils.join( ", ", contactIds ) );

					final ArrayList<ContentProviderOperation> dedloperations = new ArrayList<ContentProviderOperation>();
					dedloperations.add( ContentProviderOperation.newDelete( RawContacts.CONTENT_URI )
							.withSelection( String.format( java.util.Locale.US, "contact_id IN (%s)", TextUtils.join( ", ", contactIds ) ), null )
							.build() );

					try {
						getContentResolver().applyBatch( ContactsContract.AUTHORITY, dedloperations );
						getContentResolver().update( ( (BaseApplication) getApplicationContext() ).getContentUri( contentid ), dvs_delete, where,
								null );
					} catch ( Exception e ) {
					}

				}

			}
			if ( cursor != null )
				cursor.close();
			// Without reindexing, the method ends after the purge. An exception anywhere in the
			// first pass is logged and also ends it.
			if ( !Reindex ) {
				return;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			L.i( LogTag, "failed to clear expired tiny contacts" );
			return;
		}

		L.d( LogTag, "----------(((((REINDEXING))))))))))----------------" );

    List<Long> recoveredGuestContactId = new ArrayList<Long>();            
    Cursor recoveredCursor;
	try {
		// Lists the contact ids of raw contacts that are not flagged deleted and whose sourceid is
		// the fixed value addContact passes to AppUtils.addContactToDevice.
		recoveredCursor = getContentResolver().query( RawContacts.CONTENT_URI, new String[]{ RawContacts.CONTACT_ID}, "sourceid = 'narik54235424' AND deleted = 0", null, null );
	} catch (Exception e) {
		return;
	}
   // The cursor stays open after this loop, because it is walked a second time below and closed
   // only at the end.
   if ( recoveredCursor != null && recoveredCursor
             .moveToFirst() ) {
         do {
        	 recoveredGuestContactId.add( recoveredCursor
                     .getLong( recoveredCursor
                             .getColumnIndex( RawContacts.CONTACT_ID ) ) );
         } while ( recoveredCursor.moveToNext() );
     }

			   
    try {
		// The updates below only mark rows -3. No local row is physically removed, and rows
		// already at -3 simply stay that way.
		if ( recoveredGuestContactId.size() == 0 ) {
			// no guest raw contact left: mark every entry deleted
			getContentResolver().update( ( (BaseApplication) getApplicationContext() ).getContentUri( contentid ), dvs_delete, null, null );

		} else {
			// mark entries whose raw contact is gone as deleted
		   String toDelete = String.format( java.util.Locale.US, "contact_id NOT IN (%s)", TextUtils.join( ", ", recoveredGuestContactId ) );
			getContentResolver().update( ( (BaseApplication) getApplicationContext() ).getContentUri( contentid ), dvs_delete, toDelete, null );

		   // Reloads the rows still present after the marking above, to compare them with each raw
		   // contact.
		   Cursor cursor = getContentResolver().query( ( (BaseApplication) getApplicationContext() ).getContentUri( contentid ), null,
					"deleted != -3", null, null );
		   List<GuestItem> tradTiny = new ArrayList<GuestItem>();
		   if (cursor != null ) {
			if ( cursor.moveToFirst() ) {
				do {
					GuestItem extractData = new GuestItem();
					extractData.extractFromCursor( cursor );
					tradTiny.add( extractData );
				} while ( cursor.moveToNext() );
			}
			cursor.close();
		   }
		   // For each raw contact id, looks for a matching local row by contact_id with a linear
		   // scan. The work grows with raw contacts times local rows.
		   if (recoveredCursor != null && recoveredCursor.moveToFirst()) {
			   long c_id = 0;
			   List<ContentValues> bulk_insert = new ArrayList<ContentValues>();
			   do {
				   c_id = recoveredCursor.getLong( recoveredCursor.getColumnIndex( Phone.CONTACT_ID ) );
				   boolean missing = true;
					GuestItem t_tiny = null;
					for ( GuestItem tiny : tradTiny ) {
						if ( tiny.contact_id == c_id ) {
							missing = false;
							t_tiny = tiny;
							break;
						}
				}
				   // A raw contact with no local row gets a new row built like a manual one: a
				   // one-week interval, no auto-delete and deleted -1.
				   if ( missing ) {
					   ContentValues value = new ContentValues();
					   value.put( "contact_ts", System.currentTimeMillis() );
					   value.put( "contact_updated_ts", System.currentTimeMillis() );
					   value.put( "contact_id", c_id );
					   value.put( "created", System.currentTimeMillis() );
					   value.put( "interval", GuestConstants.ONE_WEEK );
					   value.put( "deleted", -1 );
					   value.put( "is_autodelete", false );

					   String cName = null;
					  String cNum = null;
						Cursor c = getContentResolver().query( Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + c_id, null, null );
						// The name and number come from the first Phone row for the contact. A
						// contact with no phone rows gets no new local row.
						if ( c != null && c.moveToFirst() ) {
							cName = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
							cNum = c.getString(c.getColumnIndex(Phone.NUMBER));
						value.put( "display_name", cName );
					  value.put( "data1", cNum );
					  bulk_insert.add( value );
					  }
						if ( c != null )
							c.close();
				} else {
				    // For an existing row, the current first Phone row is compared with what is
				    // stored, so renames and number changes made outside the app reach the local
				    // table.
				    String cName = null;
				    String cNum = null;
					Cursor c = getContentResolver().query( Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + c_id, null, null );
					if ( c != null && c.moveToFirst() ) {
						cName = c.getString( c.getColumnIndex( Phone.DISPLAY_NAME ) );
						cNum = c.getString( c.getColumnIndex( Phone.NUMBER ) );
					}
					if ( c != null )
						c.close();
	    			try {
						// A null stored name or number always counts as a change. The
						// display_name, number and update time are written.
						if ( t_tiny.name == null || t_tiny.number == null || !t_tiny.name.equals( cName ) ||
								!t_tiny.number.equals( cNum ) ) {
		    			
		    			ContentValues value = new ContentValues();
						value.put( "display_name", cName );
						value.put( "data1", cNum );
						value.put( "contact_updated_ts", System.currentTimeMillis() );
							// Only the matching row that is not -3 is updated, and an exception
							// here is logged without stopping the loop.
							getContentResolver().update( ( (BaseApplication) getApplicationContext() ).getContentUri( contentid ), value,
									"deleted != -3 AND contact_id = " + c_id, null );
		    			}
	    			} catch (Exception e) {
	    				e.printStackTrace();
					}
					}
			   } while ( recoveredCursor.moveToNext() );
				// New rows are collected during the loop and inserted in one bulkInsert call after
				// it.
				if ( bulk_insert.size() > 0 ) {
					ContentValues[] insertValues = new ContentValues[bulk_insert.size()];
					for ( int i = 0; i < bulk_insert.size(); i++ )
							insertValues[i] = bulk_insert.get( i );
					getContentResolver().bulkInsert( ( (BaseApplication) getApplicationContext() ).getContentUri( contentid ), insertValues );
				}
		   }
		}
    } catch (Exception e) {
  	  L.d( LogTag, "erro  r" );
		e.printStackTrace();
	}
    // Closed after both passes. The first-pass cursor was already closed before reindexing began.
    if (recoveredCursor != null)
    recoveredCursor.close();
	}

	private void refactorTinyAndPhoneBook() {
	}
	
	/**
	 * Renews the given rows by _id: it sets created to now, resets the interval, clears
	 * auto-delete and puts deleted back to -1, which also undoes a soft delete. An interval of -1
	 * means ONE_WEEK, and any other value is stored as given. For example, ids 3 and 7 give "_id
	 * IN (3, 7)".
	 */
	public static void extendGuestLifetime( Context context, final GuestItem[] guestitems, long interval ) {
		ContentValues value = new ContentValues();
		value.put( "contact_updated_ts", System.currentTimeMillis() );
		value.put( "deleted", -1 );
		value.put( "is_autodelete", false );
		value.put( "created", System.currentTimeMillis() );
		value.put( "interval", interval == -1 ? GuestConstants.ONE_WEEK : interval );

		String[] ids = new String[guestitems.length];
	 for ( int i=0; i<guestitems.length; i++ )
		 ids[i] = guestitems[i]._ID+"";
	  String Where = String.format( java.util.Locale.US, "_id IN (%s)", TextUtils.join( ", ", ids ) );
	  context.getContentResolver().update( ( (BaseApplication) context.getApplicationContext() ).getContentUri( BaseProvider.TINY_CONTACTS ), value, Where, null );
	}

	/**
	 * Copies the list into an array and hands it to the array overload, which does all the work.
	 */
	public static void deleteGuest( Context context, boolean permanaent, ArrayList<GuestItem> guestarray ) {
		GuestItem guestitems[] = new GuestItem[guestarray.size()];
	 for ( int i=0; i< guestarray.size(); i++ )
		   guestitems[i] = guestarray.get(i);
 	deleteGuest( context, permanaent, guestitems );
	}

	/**
	 * Matches rows by contact_id, not _id. A permanent delete marks the local rows -3 and then
	 * runs two contacts provider batches. A non-permanent delete only stores the current time in
	 * the deleted column.
	 */
	public static void deleteGuest( Context context, boolean permanaent, final GuestItem[] guestitems ) {
		Long[] cids = new Long[guestitems.length];
	 for ( int i=0; i<guestitems.length; i++ )
		 cids[i] = guestitems[i].contact_id;

	  String Where = String.format( java.util.Locale.US, "contact_id IN (%s)", TextUtils.join( ", ", cids ) );
	  if ( permanaent ) {
		  ContentValues delvs = new ContentValues();
		  delvs.put( "deleted", -3L );
		  // The local rows are marked before the provider batches, so they count as removed even
		  // if a batch fails.
		  context.getContentResolver().update( ( (BaseApplication) context.getApplicationContext() ).getContentUri( BaseProvider.TINY_CONTACTS ), delvs, Where, null );

            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    String selection = String.format( java.util.Locale.US, "contact_id IN (%s)", TextUtils.join( ", ", cids ) );
			// Raw contacts already flagged deleted with the guest source id get a different source
			// id, so the reindex query in clearExpiredContacts no longer finds them.
			operations.add( ContentProviderOperation
                    .newUpdate(RawContacts.CONTENT_URI )
                    .withSelection( RawContacts.DELETED + " = 1 AND sourceid = 'narik54235424' AND " + selection, null )
                    .withValue( RawContacts.SOURCE_ID ,"delpdaipla")
                    .build() );

			try {
				// Each batch swallows its own exception, so the delete below still runs if this
				// update fails.
				context.getContentResolver().applyBatch( ContactsContract.AUTHORITY, operations );
			} catch ( Exception e ) {
			}

			operations.clear();
			// Deletes every raw contact for the given contact ids, whatever its source id.
			operations.add( ContentProviderOperation.newDelete( RawContacts.CONTENT_URI )
		    		.withSelection( selection, null )
		    		.build() );
			
		    try {
				context.getContentResolver().applyBatch( ContactsContract.AUTHORITY, operations );
			} catch ( Exception e ) {
			}
	  } else {
	    ContentValues values = new ContentValues();
	    values.put( "deleted", System.currentTimeMillis() );
	    
	    context.getContentResolver().update( ( (BaseApplication) context.getApplicationContext() ).getContentUri( BaseProvider.TINY_CONTACTS ), values, Where, null );
	  }
	}

	/**
	 * Runs three updates in one batch. The raw contact loses its account type and name and takes
	 * SOURCE_KEY_FINAL as its source id, so the reindex query no longer matches it. The structured
	 * name is set to the item's name, and phone rows with a custom label equal to the guest label
	 * become TYPE_MAIN with no label.
	 */
	public static boolean saveAsPermanentContact( GuestItem item, Context context ) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		 
	  ops.add(ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
	      .withSelection(ContactsContract.RawContacts.CONTACT_ID+"=?", new String[]{String.valueOf(item.contact_id)})
	      .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
	      .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
	      .withValue( RawContacts.SOURCE_ID,GuestConstants.SOURCE_KEY_FINAL )
	      .build());

	  ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
	  builder.withSelection(ContactsContract.Data.CONTACT_ID + "= ?" + " AND " + ContactsContract.Data.MIMETYPE +
					"= ?",new String[] { String.valueOf(item.contact_id) , StructuredName.CONTENT_ITEM_TYPE});
	  builder.withValue(StructuredName.DISPLAY_NAME, item.getname(context));
	   ops.add(builder.build());

		builder = ContentProviderOperation.newUpdate( ContactsContract.Data.CONTENT_URI );
		builder.withSelection(ContactsContract.Data.CONTACT_ID + "= ?" + " AND " + ContactsContract.Data.MIMETYPE +
				"= ?" + " AND " + Phone.TYPE + "= ?" + " AND " + Phone.LABEL + "= ?",new String[] { String.valueOf(item.contact_id) , Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_CUSTOM) , context.getString( R.string.FN_guest ) });
		builder.withValue( Phone.TYPE, Phone.TYPE_MAIN );
    builder.withValue(Phone.LABEL, null);
		ops.add( builder.build() );

	  boolean status = true;
		
		try {
			// The local row is marked -3 only after the batch returns. If the batch or the update
			// throws, the method returns false.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			ContentValues delvs = new ContentValues();
			delvs.put( "deleted", -3L );
			context.getContentResolver().update( ( (BaseApplication) context.getApplicationContext() ).getContentUri( BaseProvider.TINY_CONTACTS ), delvs,
					"contact_id = " + item.contact_id, null );
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}

	/**
	 * Creates the device contact first and stores its returned id in the new local row, so a local
	 * row is only written once the device contact exists.
	 */
	public static void addContact( Context context, String name, String number, String note, boolean isAutoDelete, long interval,
										String tags, String accountName, Bitmap image ) {
	    // An interval of zero or less falls back to ONE_WEEK, so 0 is stored as ONE_WEEK.
	    if ( interval <= 0 ) {
	    	interval = GuestConstants.ONE_WEEK;
	    }
	    String displayName = name;
	    // A null or empty name gives the local display name "guest-" plus the number, such as
	    // "guest-5551234". The device contact still receives the name as given.
	    if ( name == null || name.equalsIgnoreCase("") ) {
	    	displayName = "guest-"+number;
	    }
		ContentValues dcontactbook = new ContentValues();
		dcontactbook.put( "contact_ts", System.currentTimeMillis() );
		dcontactbook.put( "contact_updated_ts", System.currentTimeMillis() );
		dcontactbook.put( "created", System.currentTimeMillis() );
		dcontactbook.put( "interval", interval );
		dcontactbook.put( "is_autodelete", isAutoDelete );
		dcontactbook.put( "deleted", -1 );
		dcontactbook.put( "tags", tags );
		dcontactbook.put( "display_name", displayName );
		dcontactbook.put( "data1", number );
		dcontactbook.put( "label", context.getString( R.string.FN_guest ) );

	  // The note goes into the xtra4 column only when it is not null.
	  if ( note != null ) {
			dcontactbook.put( "xtra4", note );
	  }
	  
		try {
			long contactId = AppUtils.addContactToDevice(context, name, number, context.getString(R.string.FN_guest), note, TYPE_GOOGLE, accountName, image, "narik54235424");

			dcontactbook.put( "contact_id", contactId );

			
			// If AppUtils.addContactToDevice or this insert throws, the exception is printed and
			// the method returns normally with no local row written.
			context.getContentResolver().insert( ( (DialerApplication) context.getApplicationContext() ).getContentUri( BaseProvider.TINY_CONTACTS ),
						dcontactbook );

	    } catch (Exception e) {
			e.printStackTrace();
		}
		return;
	  }

}
