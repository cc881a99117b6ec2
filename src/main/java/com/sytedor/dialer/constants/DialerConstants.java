/*
 * Groups the dialer's fixed values into nested static holder classes: feature flags, package
 * names, request codes, preference keys, storage paths and analytics labels. A few holders also
 * carry small helpers. DeviceConstants records hardware keys seen at runtime, WEEKDAYS turns the
 * Calendar day into a zero-based index, and CALLS checks call-log type codes and maps them to
 * labels and icon resources. The only values the shown code changes at runtime are the two
 * hardware-key flags, which stay set once a key has been seen. The helpers need no particular call
 * order.
 */
package com.sytedor.dialer.constants;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.view.KeyEvent;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.assist.Icons;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.constants.GuestBaseConstants;

import java.util.Calendar;

public class DialerConstants {

	/**
	 * These are compile-time constants, so code guarded by one of them can be left out of the
	 * compiled class while it is false.
	 */
	public static final boolean ALLFREEMODE = false;
	public static final boolean isLogEnabled = false;
	public static final boolean isToastEnabled = false;
	public static final	boolean isThrowEnabled = false;

	public final static boolean USECONTEXTMENU=false;
	
	
	
	public static class NotificationConstants extends BaseConstants.NotificationBaseConstants {
		
	}

	public static class GuestConstants extends GuestBaseConstants{
		 public static final int GUEST_LABEL_RESID = R.string.FN_guest;
		 public static final int NOTIFICATION_ID = 98547;
	}
	public static class Packages
	{
		public static final String FRIDAY = "com.sytedor.friday";
		public static final String KNOCK = "com.sytedor.knock";
		public static final String TRAILS = "com.sytedor.trail";
		
		public static final int DialerSupportedFridayVcode = 32;
	}
	public static class SchemesC
	{
		public static final String TEL = "tel";
	}
	public static class IntentsCompat
	{
		public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
	}

	public static class DeviceConstants
	{
		/**
		 * Both start false and are only ever set to true, by update(); no shown code resets them.
		 */
		public static boolean hasHardSearch = false;
		public static boolean hasHardMenu = false;
		public static final String deviceModel = Build.MODEL;
		// SDK VERSION
		public static final int deviceOS = Build.VERSION.SDK_INT;
		
		/**
		 * The context is not used. The check passes on API level 14 (Ice Cream Sandwich) or
		 * higher.
		 */
		public static boolean isDeviceSupported(final Context context)
		{
			return deviceOS >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		}
		
		/**
		 * Pass key codes from key events here. Codes other than MENU and SEARCH are ignored, and a
		 * repeated press just sets the same flag again.
		 */
		public static void update(int keyCode)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_MENU :
					hasHardMenu = true;
					break;
				case KeyEvent.KEYCODE_SEARCH :
					hasHardSearch = true;
					break;
			}
		}
	}
	
	public static class WEEKDAYS
	{
		public static final int SUN = 0;
		public static final int MON = 1;
		public static final int TUES = 2;
		public static final int WED = 3;
		public static final int THUR = 4;
		public static final int FRI = 5;
		public static final int SAT = 6;
		public static final int UNK = -1;
		
		/**
		 * Calendar numbers the days 1 to 7 starting from SUNDAY, and this switch shifts them to 0
		 * to 6. For example, Wednesday (Calendar.WEDNESDAY = 4) gives WED = 3. The day comes from
		 * the default time zone. UNK is returned only if Calendar yields a value outside the seven
		 * cases.
		 */
		public static int getCurrentDAY()
		{
			int dayres = UNK;
			switch(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.SUNDAY :
					dayres = SUN;
					break;
				case Calendar.MONDAY :
					dayres = MON;
					break;
				case Calendar.TUESDAY :
					dayres = TUES;
					break;
				case Calendar.WEDNESDAY :
					dayres = WED;
					break;
				case Calendar.THURSDAY :
					dayres = THUR;
					break;
				case Calendar.FRIDAY :
					dayres = FRI;
					break;
				case Calendar.SATURDAY :
					dayres = SAT;
					break;
			}
			return dayres;
		}
	}
	public static class TweekConstants
	{
		public static final long UPDATETIME = 100000;
		/**
		 * This is one day in milliseconds: 24*60*60*1000 = 86,400,000. The product fits in int
		 * arithmetic before it is widened to long.
		 */
		public static final long ONEDAYTSP = 24*60*60*1000;
		
		/**
		 * Two hours in milliseconds, 7,200,000; the incoming window uses the same span.
		 */
		public static final long OUTGOING_RECENT_TIME = 2*60*60*1000;
		public static final long INCOMING_RECENT_TIME = 2*60*60*1000;
	}

	public static class CallerInfo
	{
		public static final int PAYPHONE_NUMBER = -3;
		public static final int PRIVATE_NUMBER = -2;
		public static final int UNKNOWN_NUMBER = -1;
	}

	
	/**
	 * Extending the platform CallLog.Calls lets INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE and
	 * CONTENT_URI be used unqualified next to the app's own type codes.
	 */
	public static class CALLS extends CallLog.Calls
	{
		/**
		 * This is the same call-log URI with the query parameter allow_voicemails=true appended.
		 * The key literal here has to match ALLOW_VOICEMAILS_PARAM_KEY.
		 */
		public static final Uri CONTENT_URI_WITH_VOICEMAIL = CALLS.CONTENT_URI.buildUpon()
				.appendQueryParameter("allow_voicemails", "true").build();
		
		public static final String ALLOW_VOICEMAILS_PARAM_KEY = "allow_voicemails";
		public static final int VOICEMAIL_TYPE = 4;
		/**
		 * The app-defined call types are negative, which keeps them outside the platform's
		 * positive type codes.
		 */
		public static final int FRIDAY_TYPE = -10;
		
		public static final int FRIDAY_FAV_TYPE = -11;
		
		public static final int FRIDAY_FAV_TYPE_2 = -12;
		public static final int FRIDAY_RECENT = -13;
		
		public static final String VOICEMAIL_URI = "voicemail_uri";
		
		/**
		 * Accepts the three platform types, voicemail and FRIDAY_TYPE, FRIDAY_FAV_TYPE and
		 * FRIDAY_FAV_TYPE_2. FRIDAY_RECENT and every other value return false.
		 */
		public static boolean isValid(int calltype)
		{
			switch(calltype)
			{
				case INCOMING_TYPE :
				case OUTGOING_TYPE :
				case MISSED_TYPE :
				case VOICEMAIL_TYPE :
				case FRIDAY_TYPE :
				case FRIDAY_FAV_TYPE :
				case FRIDAY_FAV_TYPE_2 :
					return true;
			}
			return false;
		}
		
		/**
		 * Resolves one string resource per type, and the three app-defined types share a single
		 * label. Any other type, including FRIDAY_RECENT, is logged through L.d and gets the
		 * unknown label.
		 */
		public static String getLabel(final Context context, final int calltype)
		{
			String result = null;
			switch(calltype)
			{
				case INCOMING_TYPE:
					result = context.getString(R.string.sfc_incoming);
					break;
				case OUTGOING_TYPE:
					result = context.getString(R.string.sfc_outgoing);
					break;
				case MISSED_TYPE:
					result = context.getString(R.string.sfc_missed);
					break;
					
				case FRIDAY_TYPE :	
				case FRIDAY_FAV_TYPE :
				case FRIDAY_FAV_TYPE_2 :
					result = context.getString(R.string.app_name_friday);
					break;
					
				case VOICEMAIL_TYPE :
					result = context.getString(R.string.sfc_voicemail);
					break;
				default:
					L.d("CALLTYPES", "unknown type - "+calltype);
					result = context.getString(R.string.sfc_unknown);
			}
			return result;
		}
		
		/**
		 * Works like getLabel but has no voicemail branch. Voicemail and unrecognised types both
		 * fall through to the missed-call icon, so the initial 0 is always replaced.
		 */
		public static int getResourceId(final Context context,final int calltype)
		{
			int result = 0;
			if(calltype == INCOMING_TYPE)
				result = Icons.getInstance(context).CTYPE_INCOMING;
			else if(calltype == OUTGOING_TYPE)
				result = Icons.getInstance(context).CTYPE_OUTGOING;
			else if(calltype == MISSED_TYPE)
				result = Icons.getInstance(context).CTYPE_MISSED;
			else if(calltype == FRIDAY_TYPE
					|| calltype == FRIDAY_FAV_TYPE
					|| calltype == FRIDAY_FAV_TYPE_2)
				result = Icons.getInstance(context).CTYPE_MAGIC;
			else
				result = Icons.getInstance(context).CTYPE_MISSED;
			return result;
		}
	}
	
	/**
	 * Each value is a stored key string. Changing a value makes anything saved under the old
	 * string unreachable through that key.
	 */
	public static class SharedPrefConstants extends BaseConstants.SharedPrefBaseConstants
	{
		public static final String UPREF_CONTACT_DEF = "upcondef";
		
		public static final String DATA_PLACE_CALLS = "datplacals";
		
		public static final String UPREF_WALLPAPER_FILELOC = "walpaploc";
		
		public static final String LAST_UPDATED_TSP_PHONETABLE	=	"lutspphotab";
		
		
		public static final String DIALBOX_NUMBER	=	"editthis";
		/**
		 * Holds the same string as ISNEW_SECOND_DIALOG, so both names address one stored entry.
		 */
		public static final String PK_WHATSNEW = "newsecondd";
		
		public static final String CLIPBOARD_NUMBER	=	"clipnumber";
		
		// G+
		public static final String PLUSONE_STATUS = "spone";
		public static final String PLUSONE_TSP = "sponetsp";
		
		// GUEST RELATED PREFERENCES
		public static final String FIRSTTIME_GUEST = "ftguest";
		public static final String UPREF_GUEST_ACCOUNTS = "gupaccounts";
		public static String GUEST_NOTIFICATION_GENTSP = "gnotgentsp";
		public static final String UPREF_GUEST_INTERVAL = "gupinterval";
		
		// BACKUP
		public static final String PROG_CALLLOG_RESTORE = "progclogres";
		public static final String PROG_CONTACT_RESTORE = "progcontres";
		
		// ALL PREF RELATED TO WIDGET
		public static final String WIDGET_MISSED_NOTIF_SEEN_TSP = "widmisnotctsp";
		
		public static final String WIDGET_SUGGESTION_REFRESHED = "widsugref";
		
		// IDENTIFY THEME SELECTED
		public static final String THEMES_SELECTED = "upthemsss";
		
		public static final String SAMSUNG_DIRTY_FIX = "tableformatbug";

		public static final String ISNEW = "newfirsttime";
		public static final String ISNEW_SECOND_DIALOG = "newsecondd";
		public static final String ISNEW_TODAY_THEME_MANAGER = "isnewtodaythm";
		
		public static final String INSTALLED_DATE = "installtsp";
		
	}
	public static class SqlConstants
	{
		/**
		 * The leading space lets these be appended straight to a column name; for example, "date"
		 * + DESC gives "date DESC".
		 */
		public static final String ASC = " ASC";
		public static final String DESC = " DESC";
	}
	public static class DialerProviderConstants extends BaseConstants.ProviderBaseConstants
	{
		public static final String AUTHORITY = "com.sytedor.dialer.dialerprovider";
	    
	    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	    
	    
	}
	
	public static class AnalyticsConstants extends BaseConstants.AnalyticsBaseConstants
	{
		public static int ERROR = 1;
		public static int ANALYTICS = 2;
		
		public static String LAB_SUGG_FOOTER = "Sugg footer";
		public static String LAB_MENU = "Menu";
		
		public static String LAB_LOADING = "loading";
		
		public static String CAT_TINY_CONTACT = "Tiny Contact";
		
		public static String CAT_NOTES = "Notes";
		public static String CAT_ASK_ACTION = "Ask action";
		public static String CAT_KNOCK = "Knock";
		
		public static String CAT_ADD_CONTACT = "Add Contact";
		public static String LABEL_TINY_CONTACT = "Add tiny Contact";
		public static String LABEL_DEFAULT_CONTACT = "Add default Contact";
		
		public static String LABEL_TINY_CONTACT_ADDED = "Contact added";
		public static String LABEL_TINY_CONTACT_EXPIRE = "Contact expire";
		public static String LABEL_TINY_CONTACT_AUTODELETE = "Contact auto delete";
		public static String LABEL_TINY_CONTACT_NOTIFI = "Contact notification";
		
		public static String ACTION_SAVED = "saved";
		public static String ACTION_DELETE = "delete";
		public static String ACTION_CLEAR = "Cleared";
		
	}
	
	/**
	 * The request codes below all differ from one another, so a result callback can tell which
	 * request returned.
	 */
	public static class ActivityRequestConstants extends BaseConstants.ActivityRequestBaseConstants 
	{
		public final static int CALENDER_GALLERY = 10;
	    public final static int ACTIVITY_LOGIN = 11;
	    public final static int ACTIVITY_PLAYSTORE_REVIEW = 14;
	    public final static int ACTIVITY_SETTINGS = 13;
	    
	    public final static int ACTIVITY_GUESTMANAGER = 15;
	    
	    public final static int ACTION_CAMERA = 17;
	    public final static int ACTIVITY_ADD_CONTACT = 16;
	    
	    public final static int ACTION_IMAGE_PICK = 18;
	    
	    public final static int ACTION_CONTACT_PICK = 19;
	    
	    public final static int ACTIVITY_SPEEDMANAGER = 20;
	    
	    public final static int ACTIVITY_REQUEST_CODE_VOICE_SEARCH = 21;
	    
	    public final static int ACTIVITY_WALLPAPER_PICK = 22;
	    
	    public final static int ACTIVITY_THEME_PREVIEW = 23;
	    
	    public final static int ACTIVITY_SUBSCRIPTION_CHECK = 24;
	    
	    public final static int ACTIVITY_WIPEUSER = 2002;
	    
	    public final static int ACTIVITY_CHANGEDEVICE = 2005;
	    
	    public final static int ACTIVITY_SWIPE_DIALOG_CALLLOG = 25;
	    
	    public final static int ACTIVITY_SWIPE_DIALOG_CONTACT = 26;
	    
	    public final static int ACTIVITY_SWIPE_DIALOG_CONFIRM = 27;
	    
	    public final static int ACTIVITY_WALLPAPER_CHANGED = 28;
	    
	    
	}
	
	public static class CPreferences
	{
		/**
		 * Key names for the contact sort order and display order. The value 1 selects the primary
		 * order and 2 the alternative one.
		 */
		public static final String SORT_ORDER = "android.contacts.SORT_ORDER";
		public static final String DISPLAY_ORDER = "android.contacts.DISPLAY_ORDER";
		
		public static final int SORT_ORDER_PRIMARY = 1;
		public static final int DISPLAY_ORDER_PRIMARY = 1;
		
		public static final int SORT_ORDER_ALTERNATIVE = 2;
		public static final int DISPLAY_ORDER_ALTERNATIVE = 2;
	}
	
	
	public static class PathConstants
	{
		/**
		 * Both paths are evaluated once, when the class loads, from the external storage root.
		 * Each ends in a slash so a file name can be appended directly.
		 */
		public static  String ERROR_PATH = Environment.getExternalStorageDirectory()+"/.Dialer/ErrorReport/";
		public static  String IMAGE_PATH = Environment.getExternalStorageDirectory()+"/.Friday/ImageList/";
	}
	
}
