/*
 * Gathers static helpers used across the app: reading account rows from the app's own content
 * provider, fetching and invalidating Google ID tokens, hashing, gzip compression, error logging,
 * contact lookups and inserts, package and intent queries, and building intents that open a web
 * view for linking third-party accounts. Every method is static and the class keeps no fields, so
 * shared state lives in the provider reached through BaseApplication.getContentUri, in
 * PreferenceLocal and PreferenceServer, and in the platform contacts store. Errors flow from
 * convertAndWriteErrors or convertAndWriteThemeErrros into writeErrorsToDb, which calls getVersion
 * and getVersionCode. Account linking flows from openThirdPartyIntent into one of the intent
 * builders near the end, each of which uses userIdQuery and getVersion to form its page URL.
 */
package com.sytedor.fridaybase.utils;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.securekeyslib.util.Securekeys;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Copies the first row of the PRIMARY_ACCOUNT table into the caller's holder, reading the
	 * name, account, gender and image columns into mName, mEmail, mGender and mImageUrl. When the
	 * query returns null or no rows, the holder's fields are left as they were, so callers must
	 * pre-set any defaults they rely on. The cursor is closed on both paths.
	 */
	public static void getPrimaryAccountName(Context mContext,
			PrimaryAccount primaryAcc) {
		Cursor accountCursor = mContext.getContentResolver().query(
				((BaseApplication) mContext.getApplicationContext())
						.getContentUri(BaseProvider.PRIMARY_ACCOUNT), null, null, null, null);
		if (accountCursor != null && accountCursor.moveToFirst()) {
			primaryAcc.mName = accountCursor.getString(accountCursor
					.getColumnIndex("name"));
			primaryAcc.mEmail = accountCursor.getString(accountCursor
					.getColumnIndex("account"));
			primaryAcc.mGender = accountCursor.getString(accountCursor
					.getColumnIndex("gender"));
			primaryAcc.mImageUrl = accountCursor.getString(accountCursor
					.getColumnIndex("image"));
		}
		if (accountCursor != null)
			accountCursor.close();
	}

	/**
	 * Returns null straight away for a null email instead of calling the auth library.
	 * GoogleAuthUtil.getToken is a blocking network call, so this must run off the main thread; a
	 * UserRecoverableAuthException carries an intent the caller can launch to ask the user for
	 * consent.
	 */
	public static String getIdToken(Context context, String email)
			throws UserRecoverableAuthException, IOException,
			GoogleAuthException {
		return email == null ? null :
        		GoogleAuthUtil.getToken(
				context, email, BaseConstants.AuthenticationBaseConstants.SCOPE_ID_TOKEN);
	}

	/**
	 * Fetches the current ID token for the email and then invalidates it, so the next getIdToken
	 * call obtains a fresh token rather than a cached one. Any failure, including one from the
	 * token fetch itself, is only printed and never reaches the caller; a null email does nothing.
	 */
	public static void invalidateToken(Context context, String email) {
		if (email != null) {
			try {
				String accessToken = GoogleAuthUtil.getToken(context, email,
						BaseConstants.AuthenticationBaseConstants.SCOPE_ID_TOKEN);
				GoogleAuthUtil.invalidateToken(context, accessToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Wraps the single char returned by Securekeys.getPassPhrase for the given id in a
	 * one-character string.
	 */
	public static String getTokenForInapp(Context mContext,String id){
		Securekeys securekeys = new Securekeys();
		return Character.toString(securekeys.getPassPhrase(id, 10, true,true, true));
	}
	/**
	 * Formats a count into a short label using integer division, so values are truncated, never
	 * rounded. Traced: 999 gives "999", 1500 gives "1K", 25400 gives "25K", 150000 gives "150K"
	 * and 2500000 gives "2M". The three middle branches yield the same "K" form and differ only in
	 * whether the quotient is cast to int first, which prints the same digits in these ranges.
	 * Negative counts fall through to the plain form.
	 */
	public static String getDisplayCount(long unreadCount) {
		if(unreadCount >= 1000000){	
			return String.format(Locale.getDefault(), "%dM", (unreadCount/1000000));
		}else if(unreadCount >= 100000){
			return String.format(Locale.getDefault(), "%dK", (unreadCount/1000));
		}else if(unreadCount >= 10000){
			return String.format(Locale.getDefault(), "%dK", (int)(unreadCount/1000));
		}else if(unreadCount >= 1000){
			return String.format(Locale.getDefault(), "%dK", unreadCount/1000);
		}else{
			return String.format(Locale.getDefault(), "%d", unreadCount);
		}
	}

	/**
	 * Maps the running package name to a base path constant; two of the recognised package names
	 * share the same path. Any other package gets null, so callers must handle a null path.
	 */
	public static String getParentPath(Context mActivity) {
		String viewpath = null;
		if (mActivity.getPackageName().equals(
				"com.sytedor.friday")||mActivity.getPackageName().equals(
						"com.sytedor.dialer")) {
			viewpath = BaseConstants.PathBaseConstants.FRIDAY_PARENT_PATH;
		} else if (mActivity.getPackageName().equals(
				"com.sytedor.dejavu")) {
			viewpath = BaseConstants.PathBaseConstants.DEJAVU_PARENT_PATH;
		}else if (mActivity.getPackageName().equals(
		                "com.sytedor.trail")) {
			viewpath = BaseConstants.PathBaseConstants.TRAIL_PARENT_PATH;
		}
		return viewpath;
	}
	/**
	 * Produces a lowercase hex MD5 of the string's bytes in the platform default charset.
	 * BigInteger with signum 1 treats the digest as unsigned, but its toString drops leading
	 * zeros, which is why the loop below pads back to 32 characters. Any exception, including a
	 * NullPointerException from a null input, yields null instead of throwing.
	 */
	public static String getMd5Hash(final String strtohash) {
        String string = null;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] digt = messageDigest.digest(strtohash.getBytes());
            final BigInteger bigInt = new BigInteger(1,digt);
            string = bigInt.toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (string.length() < 32)
                string = "0" + string;
        } catch (NoSuchAlgorithmException e) {
            string = null;
        } catch (Exception e) {
            string = null;
        }
        return string;
    }
	/**
	 * Returns the SHA-256 of the string's default-charset bytes as 64 lowercase hex characters.
	 * Unlike getMd5Hash, a missing algorithm is thrown to the caller rather than turned into null.
	 */
	public static String getSHAHash(String password) throws  NoSuchAlgorithmException
    {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-256");
        md.update(password.getBytes());
        byte byteData[] = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++){
          // Adding 0x100 to the unsigned byte forces a three-digit hex string, so substring(1)
          // keeps exactly two digits including any leading zero; for example byte 0x0A becomes
          // 266, then "10a", then "0a".
          sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
	                                              
	/**
	 * Reports whether at least one activity can handle the intent, counting only activities that
	 * declare CATEGORY_DEFAULT because of MATCH_DEFAULT_ONLY; checking this before startActivity
	 * avoids ActivityNotFoundException.
	 */
	public static boolean isIntentOpenable(Context mContext, Intent intent) {
		final PackageManager packageManager = mContext.getPackageManager();

		final List<ResolveInfo> reslist = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return !(reslist.size() <= 0);

	}

	/**
	 * Returns true when either stored sync timestamp, "FridaySyncTs" or "dialerts", is missing
	 * (read as the default -1) or is more than ONE_DAY_IN_MILLI older than the current clock. Only
	 * when both are present and within that span does it return false; for example, a stale
	 * FridaySyncTs forces true even when dialerts was written a moment ago.
	 */
	public static boolean needToCallManualSync(Context mContext) {
		if (PreferenceLocal.getInstance(mContext).getLong(
				"FridaySyncTs", -1L) == -1L
				|| System.currentTimeMillis() - PreferenceLocal.getInstance(mContext)
						.getLong(
								"FridaySyncTs",
								-1L) > BaseConstants.TimeConstants.ONE_DAY_IN_MILLI
				|| PreferenceLocal.getInstance(mContext).getLong(
						"dialerts", -1L) == -1L
				|| System.currentTimeMillis() - PreferenceLocal.getInstance(mContext)
						.getLong(
								"dialerts",
								-1L) > BaseConstants.TimeConstants.ONE_DAY_IN_MILLI) {
			return true;
		}
		return false;
	}

	/**
	 * Scans the ACCOUNTS rows whose account column equals accountType and returns true at the
	 * first whose status string parses as true; Boolean.parseBoolean accepts "true" in any case
	 * and treats null or any other text as false. The cursor is closed before the early return as
	 * well as on the fall-through path.
	 */
	public static boolean hasAccountAndEnabled(Context mContext,
			String accountType) {

		final Cursor accountCursor = mContext.getContentResolver().query(
				((BaseApplication) mContext.getApplicationContext())
						.getContentUri(BaseProvider.ACCOUNTS), null,
				"account = ? ",
				new String[] { accountType }, null);
		if (accountCursor != null && accountCursor.moveToFirst()) {
			do {
				if (Boolean.parseBoolean(accountCursor.getString(accountCursor.getColumnIndex("status")))) {
					accountCursor.close();
					return true;
				}
			} while (accountCursor.moveToNext());
		}
		if (accountCursor != null) {
			accountCursor.close();
		}
		return false;
	}
	/**
	 * Builds an HTML fragment listing every ACCOUNTS row with status "false", each entry wrapped
	 * in bold tags. Rows whose account equals ThirdPartyConstants.FACEBOOK show the name column;
	 * all others show account_id. Returns null when no rows match, never an empty string; two
	 * disabled rows named a and b give "<b>a</b>, <b>b</b>".
	 */
	public static String getDisbaleAccounts(Context mContext){
		String disableaccounts = null;
		final Cursor accountCursor = mContext.getContentResolver().query(
				((BaseApplication) mContext.getApplicationContext())
						.getContentUri(BaseProvider.ACCOUNTS), new String[]{"name","account_id","account"},
				"status = ? ",
				new String[] { "false" }, null);
		if (accountCursor != null && accountCursor.moveToFirst()) {
			do {
				// The first entry starts the string without a separator and later ones prepend ",
				// ", so no leading or trailing comma appears.
				if(disableaccounts == null){
					disableaccounts="<b>"+(accountCursor.getString(accountCursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FACEBOOK) ? accountCursor.getString(accountCursor.getColumnIndex("name"))
							: accountCursor.getString(accountCursor.getColumnIndex("account_id")))+"</b>";
				}else{
				disableaccounts += ", <b>"+(accountCursor.getString(accountCursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FACEBOOK) ? accountCursor.getString(accountCursor.getColumnIndex("name"))
						: accountCursor.getString(accountCursor.getColumnIndex("account_id")))+"</b>";
				}
			} while (accountCursor.moveToNext());
		}
		if (accountCursor != null) {
			accountCursor.close();
		}
		return disableaccounts;
 		
	}

	

	/**
	 * Renders the throwable's stack trace to a string, tags it with a fixed low-priority prefix
	 * and stores it through writeErrorsToDb. Everything sits inside the try, so a failure while
	 * logging, even from a null throwable, is printed instead of thrown.
	 */
	public static void convertAndWriteErrors(final Context mActivity,
			final Throwable tr) {
		try {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			tr.printStackTrace(printWriter);
			String stacktrace = "Not Important : low priority  "
					+ result.toString();
			printWriter.close();
			AppUtils.writeErrorsToDb(mActivity, stacktrace, true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Works like convertAndWriteErrors, but the stored message starts with the theme name instead
	 * of the low-priority marker.
	 */
	public static void convertAndWriteThemeErrros(final Context mActivity,
			final Throwable tr , final String themeName) {
		try {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			tr.printStackTrace(printWriter);
			String stacktrace = "THEME NAME : " + themeName+ " : "
					+ result.toString();
			printWriter.close();
			AppUtils.writeErrorsToDb(mActivity, stacktrace, true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs the message with device details (brand and model, SDK level, root status, version name
	 * and version code) into a JSON object and inserts it as one row into the ERROR_CACHE table,
	 * typed as an analytics error. When afterHandling is false the message gains an "After lib : "
	 * prefix; both helpers above pass true. The timestamp is stored in seconds, not milliseconds.
	 * Every exception, including a constraint failure on insert, is printed and swallowed.
	 */
	public static void writeErrorsToDb(final Context mActivity, String stacktrace, boolean afterHandling) {

		final JSONObject errorObject = new JSONObject();
		try {
			errorObject.put("phone_model",
					Build.BRAND + " : " + Build.MODEL);
			errorObject.put("os_version",
					Build.VERSION.SDK_INT);
			errorObject.put("rooted_device",
					new Root().isDeviceRooted());
			errorObject.put("friday_version",
					getVersion(mActivity));
			errorObject.put("version_code",
					getVersionCode(mActivity, mActivity.getPackageName()));
			errorObject.put("error_message",
					afterHandling ? stacktrace : "After lib : " +stacktrace);
			ContentValues cv = new ContentValues();
			cv.put("timestamp", System.currentTimeMillis()
					/ 1000L);
			cv.put("value", errorObject.toString());
			cv.put("type", BaseConstants.AnalyticsBaseConstants.ERROR);
			mActivity.getContentResolver().insert(
					((BaseApplication)mActivity.getApplicationContext()).getContentUri(BaseProvider.ERROR_CACHE), cv);

		} catch (final JSONException e) {
			e.printStackTrace();
		} catch (final SQLiteConstraintException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns this app's versionName, or null if the package lookup fails; the URL builders below
	 * concatenate it, so a null there becomes the text "null".
	 */
	public static String getVersion(Context mContext) {
		String version = null;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns the versionCode of any named package, or 0 when it is not installed or the lookup
	 * fails for any reason, so 0 doubles as the not-found value.
	 */
	public static int getVersionCode(Context mContext, String packgename) {
		int version = 0;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(packgename, 0);
			version = packageInfo.versionCode;
		} catch (Exception e) {
			//ignore it
		}
		return version;
	}

	/**
	 * Inflates gzip bytes into a String. Collecting every chunk before building the String keeps a
	 * multi-byte character that spans two reads from being split. Input that is not valid gzip
	 * throws IOException, here or on the first read.
	 */
	public static String decompress(final byte[] compressed) throws IOException {
		final ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		final GZIPInputStream gis = new GZIPInputStream(is, 32);
		final StringBuilder string = new StringBuilder();
		byte[] data = new byte[32];
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		int bytesRead;
		// Reads in chunks of at most 32 bytes, then decodes the whole using the platform default charset.
		while ((bytesRead = gis.read(data)) != -1) {
			bytes.write(data, 0, bytesRead);
		}
		string.append(new String(bytes.toByteArray()));
		gis.close();
		is.close();
		return string.toString();
	}

	/**
	 * Encodes the string as UTF-8 and gzips it into a byte array; the initial buffer size is only
	 * a sizing hint taken from the character count. Closing the GZIPOutputStream before
	 * toByteArray is required, because close writes the remaining deflated data and the gzip
	 * trailer, and reading earlier would give a truncated stream that decompress cannot read.
	 */
	public static byte[] compress(final String string) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream(
				string.length());
		final GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(string.getBytes("UTF-8"));
		gos.close();
		final byte[] compressed = os.toByteArray();
		os.close();
		return compressed;

	}

	/**
	 * Returns the start of the day of the given timestamp, plus one millisecond.
	 */

	public static long DayStarttsp(long tsp) {

		// Calendar.getInstance uses the device's default time zone, so the same timestamp can map
		// to different day starts in different zones. Example: a timestamp at 15:42:10.500 local
		// time comes back as 00:00:00.001 of the same local day.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tsp);
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 1);

		return calendar.getTimeInMillis();

	}

	/**
	 * Recursively deletes what lies under path. With onlyFiles true, every file at every depth is
	 * removed but the directory tree itself stays; with onlyFiles false, each directory is deleted
	 * after its contents. The result is true whatever the individual deletes report, and a path
	 * that does not exist only reaches the final delete.
	 */
	public static boolean deleteDirectory(File path, boolean onlyFiles) {
		if (path.exists()) {
			File[] files = path.listFiles();
			// listFiles returns null when path is not a directory or cannot be read; returning
			// here also skips the directory delete below.
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i], onlyFiles);
				} else {
					files[i].delete();
				}
			}
		}
		if (!onlyFiles) {
			path.delete();
		}
		return (true);
	}

	/**
	 * Collects the ApplicationInfo of every activity shown in the launcher; an app with several
	 * launcher activities appears once per activity, and apps without one are absent.
	 */
	private static List<ApplicationInfo> getApplicationList(Context context) {
		List<ApplicationInfo> aInfo = new ArrayList<ApplicationInfo>();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		for (ResolveInfo rInfo : list) {
			aInfo.add(rInfo.activityInfo.applicationInfo);
		}
		return aInfo;
	}

	/**
	 * Compares the name case-insensitively against launcher-visible apps only, so an installed
	 * package with no launcher activity reports false.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		List<ApplicationInfo> aInfo = getApplicationList(context);
		for (int i = 0; i < aInfo.size(); i++) {
			if (pkgName.equalsIgnoreCase(aInfo.get(i).packageName)) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * getLaunchIntentForPackage returns null when the package is absent or has no launch entry, so
	 * call this only for a package known to have a launch activity.
	 */
	public static void openApp(Context context, String pkgName) {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(pkgName);
		context.startActivity(intent);
	}

	/**
	 * Compares the UUID saved in PreferenceServer with the one SystemEventUtils reports now. A
	 * missing value on either side counts as a match; false comes back only when both exist and
	 * differ.
	 */
	public static boolean isUUIDSame(Context mContext) {
		String mUUID = PreferenceServer.getInstance(mContext).getString(
				"UUID", null);
		String sysUUID = SystemEventUtils.getUUID(mContext);
		if (mUUID == null || sysUUID == null) {
			return true;
		} else if (mUUID != null && mUUID.equals(sysUUID)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Like isIntentOpenable, but the intent is built from the action string alone, so intent
	 * filters that require a data URI do not match it.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * True on API level 16, Jelly Bean, and later.
	 */
	public static boolean isJellyBeanAndAbove() {
		return (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT);
	}

	/**
	 * Looks the number up through PhoneLookup's filter URI, which matches numbers loosely rather
	 * than as exact text, and returns the first contact's display name and _ID in a Contacts
	 * holder along with the number as passed in. Returns null for a null number, no match, or any
	 * query failure.
	 */
	public static Contacts getNameFromPhonenumber(Context mContext,
			String phonenumber) {
		Contacts contact = null;
		Cursor contacts = null;
		if (phonenumber != null) {
			try {

				contacts = mContext.getContentResolver().query(
						Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(phonenumber)),
						new String[] { BaseColumns._ID, PhoneLookup.DISPLAY_NAME },
						null, null, null);
				if (contacts != null && contacts.moveToFirst()) {
					contact = new Contacts();
					contact.phoneNumber = phonenumber;
					contact.name = contacts.getString(contacts
							.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					// PhoneLookup's _ID is the id of the contact in ContactsContract.Contacts, not
					// of a raw contact or data row.
					contact.contact_id = contacts.getInt(contacts
							.getColumnIndex(BaseColumns._ID));
					if (contacts != null) {
						contacts.close();
						contacts = null;
					}
				}
				// Reached with an open cursor only when the query succeeded but returned no rows;
				// after a match the block above has already closed and nulled it.
				if (contacts != null) {
					contacts.close();
					contacts = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contact;
	}
	/**
	 * Inserts a new raw contact with a display name, one custom-labelled phone number and an
	 * optional note and photo in a single applyBatch call, then returns the aggregated contact id,
	 * or -1 if the batch or every lookup fails. The raw contact belongs to the given account type
	 * and name and carries sourceid as its SOURCE_ID.
	 */
	public static long addContactToDevice(Context mContext, String contactname,
			String phoneNumber, String label, String note,
			String accountType, String mAccountname, Bitmap img, String sourceid) {
		long contact_id = -1L;
		String name = null; 
		// A null or empty name falls back to "guest-" followed by the number, for example
		// "guest-5551234" for the number "5551234".
		if(contactname!= null && !contactname.equalsIgnoreCase("")){
			name = contactname;
		}else{
			name = "guest-" + phoneNumber;
		}
	
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
						accountType)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
						mAccountname)
				.withValue(ContactsContract.RawContacts.SOURCE_ID,
						sourceid).build());

		// withValueBackReference with index 0 fills RAW_CONTACT_ID from the result of operation 0,
		// the raw contact insert, so that insert must stay first in ops; every data row below
		// depends on that index.
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0)
				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						name).build());

		// Phone.TYPE_CUSTOM makes the contacts app show the label text instead of a built-in type
		// such as mobile or home.
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phoneNumber)
				.withValue(Phone.TYPE, Phone.TYPE_CUSTOM)
				.withValue(Phone.LABEL, label).build());

		if (note != null) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
							0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Note.NOTE, note)
					.build());
		}
		// The bitmap is stored PNG-encoded as a photo row, and IS_SUPER_PRIMARY marks it as the
		// default photo of the aggregated contact. PNG is lossless, so the quality argument of 75
		// has no effect.
		if (img != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			img.compress(Bitmap.CompressFormat.PNG, 75, stream);
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.IS_SUPER_PRIMARY,1)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
					.build());
			try {
				stream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any exception from the batch leaves contact_id at -1 and is only printed.
		try {
			ContentProviderResult[] results = mContext
					.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);

			// Each result URI, starting with the raw contact row, is queried for its contact_id
			// column, and the loop stops at the first value other than -1; a failed read on one
			// row is swallowed and the next result is tried.
			for (int i = 0; i < results.length; i++) {
				Cursor c = mContext.getContentResolver().query(results[i].uri,
						null, null, null, null);
				try {
					c.moveToFirst();
					contact_id = c.getLong(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					
					if(contact_id != -1L){
						break;
					}
				} catch (Exception e) {

				} finally {
					if (c != null) {
						c.close();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact_id;
	}
	/**
	 * Resolves the number to a contact with PhoneLookup, then collects the DATA value of every
	 * email row for that contact id. Only the first matching contact is used. Returns null when
	 * the number matches no contact or the contact has no email, never an empty list.
	 */
	public static List<String> getEmailFromPhonenumber(Context mContext,
			String phonenumber) {
		Cursor c = null;
		List<String> emails = null;
		long cid = -1L;
		Cursor cur = mContext.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phonenumber)),
				new String[] { BaseColumns._ID }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			cid = cur.getInt(cur.getColumnIndex(BaseColumns._ID));
			// The lookup cursor is closed as soon as the id is read, before the email query opens
			// a second cursor.
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (cid != -1L) {
				c = mContext.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ " = ?",
								new String[] { String.valueOf(cid) }, null);
			}
			if (c != null) {
				if (c.moveToFirst()) {
					emails = new ArrayList<String>();
					do {
						emails.add(c.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
					} while (c.moveToNext());
				}
			}

		}
		if (cur != null) {
			cur.close();
			cur = null;
		}
		if (c != null) {
			c.close();
			c = null;
		}
		return emails;

	}
    /**
     * Looks up contacts by email through the Email lookup URI, keeping only those with a phone
     * number, and gathers every phone number of each into one list. A contact reached through
     * several email rows adds its numbers again, so duplicates are possible. Returns null for a
     * null address, when no numbers are found, or on any failure, even if some numbers were
     * already collected.
     */
    public static List<String> getPhonenumberFromMail(Context mContext, String mailId) {
        Cursor cur = null;
        Cursor pCur = null;

        List<String> numbers = null;
        if (mailId != null) {
            try {
                Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                        Uri.encode(mailId));

                cur = mContext.getContentResolver().query(uri,
                        new String[]{ContactsContract.Data.CONTACT_ID, PhoneLookup.HAS_PHONE_NUMBER},
                        PhoneLookup.HAS_PHONE_NUMBER + "!= 0", null, null);
                if (cur != null && cur.moveToFirst()) {
                    do {
                        long contactid = cur.getLong(cur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                        pCur = mContext.getContentResolver().query(Phone.CONTENT_URI,
                                new String[]{Phone.NUMBER},
                                Phone.CONTACT_ID + " = ? ",
                                new String[]{String.valueOf(contactid)}, null);
                        if (pCur != null && pCur.moveToFirst()) {
                            if (numbers == null) {
                                numbers = new ArrayList<String>();
                            }

                            do {

                                numbers.add(pCur.getString(pCur
                                        .getColumnIndex(Phone.NUMBER)));
                            } while (pCur.moveToNext());
                        }

                        // The phone cursor is closed after each contact, so at most one is open at
                        // a time across the loop.
                        if (pCur != null) {
                            pCur.close();
                            pCur = null;
                        }

                    } while (cur.moveToNext());

                }
                if (cur != null) {
                    cur.close();
                    cur = null;
                }

            } catch (Exception e) {
                numbers = null;
                e.printStackTrace();
            }
        }
        return numbers;

    }
	/**
	 * Opens the account-linking web page for the given account type through
	 * startActivityForResult, so context must be an Activity. Every branch uses request code 2007,
	 * so one onActivityResult check on 2007 covers all of them. An unrecognised account type does
	 * nothing; hashing or resource failures are printed and no activity starts.
	 */
	public static void openThirdPartyIntent(Context context,String account,String signupScpae,String mail) {
		if(account.equals(BaseConstants.ThirdPartyConstants.GOOGLE)){
			try {
				Intent accountActivyIntent = AppUtils.addGoogleApi(
						context,signupScpae,mail);
				((Activity)context).startActivityForResult(
						accountActivyIntent,
						2007);
			} catch (NotFoundException e2) {
				e2.printStackTrace();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}else if(account.equals(BaseConstants.ThirdPartyConstants.FACEBOOK)){
			try {
				Intent accountActivyIntent = AppUtils.addFacebookApi(context);
				((Activity)context).startActivityForResult(accountActivyIntent,
						2007);

			} catch (NotFoundException e2) {
				e2.printStackTrace();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}else if(account.equals(BaseConstants.ThirdPartyConstants.FOURESQUARE)){
			try {
				Intent accountActivyIntent = AppUtils.addFouresquareApi(context);
				((Activity)context).startActivityForResult(accountActivyIntent,
						2007);

			} catch (NotFoundException e2) {
				e2.printStackTrace();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}else if(account.equals(BaseConstants.ThirdPartyConstants.TWITTER)){
			try {
				Intent accountActivyIntent = AppUtils.addTwitterApi(context);
				((Activity)context).startActivityForResult(accountActivyIntent,
						2007);

			} catch (NotFoundException e2) {
				e2.printStackTrace();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}else if(account.equals(BaseConstants.ThirdPartyConstants.LASTFM)){
			try {
				Intent accountActivyIntent = AppUtils.addLastFm(context);
				((Activity)context).startActivityForResult(accountActivyIntent,
						2007);

			} catch (NotFoundException e2) {
				e2.printStackTrace();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	/**
	 * The start of an account page's query string: "?userid=<sha>&" when a primary email is known
	 * and a bare "?" otherwise, so "version=" always follows a valid separator.
	 */
	private static String userIdQuery(String email) throws NoSuchAlgorithmException {
		return (email != null) ? "?userid=" + getSHAHash(email) + "&" : "?";
	}
	/**
	 * Builds the web view intent for linking a Google account. The URL carries the userIdQuery
	 * prefix, the app version, the device UUID, API_VERSION=3, and the requested scope and email
	 * list; with no primary email it starts "api/googleoauth/?version=". The "signup" extra is set
	 * only when a primary email exists, while the other builders always set it.
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing WebviewActivity in the
	 * task.
	 */
	public static Intent addGoogleApi(Context mContext,String scope,String emailaccounts) throws NoSuchAlgorithmException{
		Intent intent = null;
		
		intent = new Intent(mContext, WebviewActivity.class);
		String email = ((BaseApplication)mContext.getApplicationContext()).getPrimaryEmail();
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtra("url",
				 Uri.parse("https://service.example/" +  "api/googleoauth/"+userIdQuery(email)+"version="+AppUtils.getVersion(mContext)+"&UUID="+SystemEventUtils.getUUID(mContext)).toString() +"&API_VERSION=3"+"&SCOPE="+scope+"&EMAIL_ID"+"="+emailaccounts);
		 
		intent.putExtra("title", mContext.getString(R.string.add_a_google_account));
		if(email != null){
			intent.putExtra("signup", true);
		}
		return intent;
	}
	/**
	 * Builds the web view intent for the Facebook page with the same URL form as addGoogleApi,
	 * minus the UUID, scope and email list, and always marks it as signup.
	 */
	public static Intent addFacebookApi(Context context) throws NoSuchAlgorithmException{
		Intent intent = new Intent(context, WebviewActivity.class);	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url",
				 Uri.parse("https://service.example/" + "api/facebookoauth/"+userIdQuery(((BaseApplication)context.getApplicationContext()).getPrimaryEmail())+"version="+AppUtils.getVersion(context)+"&API_VERSION=3").toString());
		intent.putExtra("title", context.getString(R.string.add_a_facebook_account));
		intent.putExtra("signup", true);
		return intent;
	}
	/**
	 * Same form as addFacebookApi, differing only in the path segment and the title string.
	 */
	public static Intent addTwitterApi(Context context) throws NoSuchAlgorithmException{
		Intent intent = new Intent(context, WebviewActivity.class);	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url",
				 Uri.parse("https://service.example/" + "api/twitteroauth/"+userIdQuery(((BaseApplication)context.getApplicationContext()).getPrimaryEmail())+"version="+AppUtils.getVersion(context)+"&API_VERSION=3").toString());
		intent.putExtra("title", context.getString(R.string.add_a_twitter_account));
		intent.putExtra("signup", true);
		return intent;
	}
	/**
	 * Same form as addFacebookApi, differing only in the path segment and the title string.
	 */
	public static Intent addLastFm(Context context) throws NoSuchAlgorithmException{
		Intent intent = new Intent(context, WebviewActivity.class);	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url",
				 Uri.parse("https://service.example/" + "api/lastfmoauth/"+userIdQuery(((BaseApplication)context.getApplicationContext()).getPrimaryEmail())+"version="+AppUtils.getVersion(context)+"&API_VERSION=3").toString());
		intent.putExtra("title", context.getString(R.string.add_a_lastfm_account));
		intent.putExtra("signup", true);
		return intent;
	}
	/**
	 * Same form as addFacebookApi, differing only in the path segment and the title string.
	 */
	public static Intent addFouresquareApi(Context context) throws NoSuchAlgorithmException{
		Intent intent = new Intent(context, WebviewActivity.class);	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url",
				 Uri.parse("https://service.example/" + "api/foursquareoauth/"+userIdQuery(((BaseApplication)context.getApplicationContext()).getPrimaryEmail())+"version="+AppUtils.getVersion(context)+"&API_VERSION=3").toString());
		intent.putExtra("title", context.getString(R.string.add_a_foursquare_account));
		intent.putExtra("signup", true);
		return intent;
	}
	 /**
	  * Counts only a wired headset or Bluetooth A2DP output; a Bluetooth headset connected over
	  * SCO alone reports false.
	  */
	 public static boolean isHeadsetMode(Context c) {       
	        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
	        if (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn())
	        {
	            return true;
	        }
	        else
	        {
	            return false;
	        }
	    }
}
