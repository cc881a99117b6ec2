/*
 * Builds the cursors the dialer lists show, from the system call log and from the app's own
 * content provider. Call-log methods pass a selection made of Qb fragments with PROJECTION_CALLLOG
 * and the shared sort order. getPlaceCursor and getFridayCursor instead put a complete select
 * statement in the selection argument and pass KEY_RAWREQUEST as the projection, against a URI
 * from BaseApplication.getContentUri. getFridayCursor unions many Qb.genQuery branches, adds
 * favourite and recent rows, and returns the merged cursor together with the location it used.
 */
package com.sytedor.dialer.assist;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

public class CursorBuilder {
	/**
	 * Newest first; every call-log query here uses this order.
	 */
	public static String CLogsortOrder = "date DESC";
	public static Uri CALLLOG_CONTENT_URI = DialerConstants.CALLS.CONTENT_URI;
	/**
	 * Passed as the projection whenever the selection argument holds a whole select statement
	 * instead of a where clause.
	 */
	private static String[] KEY_RAWREQUEST = { "custom_location_search" };

	public static String[] PROJECTION_CALLLOG = new String[] { "_id",
		"name",
		"number",
		"duration",
		"is_read",
		"new",
		"date",
		"type",
		"voicemail_uri",
	};
	/**
	 * Outer column list of getFridayCursor's located query; it reads these five columns from a
	 * union whose branches each also carry a sixth column named distance.
	 */
	public static String[] PROJECTION_DIALERLOG = new String[] {
		"number", "name",
		"contact_id",
		"type",
		"friday_id"
	};

	/**
	 * contact_id is aliased as distance so that branches without a location still have six columns
	 * in the same order as appendDistanceQuery's branches, which UNION ALL requires.
	 */
	private static String[] PROJECTION_DIALERLOG_DUMMY_DISTANCE = new String[] {
		"number", "name",
		"contact_id",
		"type",
		"friday_id",
		"contact_id as distance"
	};

	/**
	 * appendDistanceQuery adds the computed distance after these, as the sixth column.
	 */
	private static String[] PROJECTION_DIALERLOG_DISTANCE = new String[] {
		"number", "name",
		"contact_id",
		"type",
		"friday_id"
	};

	public static String[] PROJECTION_PLACE = new String[] {
		"image_url",
		"address",
		"formated_number",
		"intnl_number",
		"rating",
		"venue_name",
		"latitude",
		"longitude",
		"query"
	};

	public static Cursor getUnreadCursor(Context context) {
		// The brackets matter because AND binds tighter than OR; without them type = 3 would only
		// apply alongside new = 1.
		String selection =  Qb.bracketOf("is_read = 0 OR new = 1") + Qb.AND +
		"type = 3";
		return context.getContentResolver().query(CALLLOG_CONTENT_URI, PROJECTION_CALLLOG, selection, null,CLogsortOrder);
	}
	
	public static Cursor getComplexCallLog(Context mContext) {
		// Keeps the last 24 hours: with now = 1,000,000,000 ms the clause is date > 913,600,000,
		// since DAY_IN_MILLIS is 86,400,000.
		String  selection =  Qb.bracketOf("date > " + (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)) + Qb.AND +
		      			Qb.bracketOf(Qb.appendCallTypeQuery());
     	// When the device call-error check is true, the selection is rebuilt with an extra
     	// service_type IS NOT NULL condition.
     	if(DialerUtils.SamsungTweeks.isSamsungCallError(mContext)){
 			L.i("Samsumg tweeked","friday list");
 			selection =  Qb.bracketOf("date > " + (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)) + Qb.AND +
     			Qb.bracketOf(Qb.appendCallTypeQuery()) + Qb.AND + 
     			Qb.appendSamsungDirtyFix();
 		}
		return mContext.getContentResolver().query(CALLLOG_CONTENT_URI, PROJECTION_CALLLOG, selection, null, CLogsortOrder);
	}

	public static Cursor getUnknowns(Context mContext) {
		// Rows with no cached name but a number that is not -1.
		String selection = "name IS NULL" + Qb.AND + "number IS NOT NULL" + Qb.AND +  
				"number != -1";
		// The rebuilt selection drops both number conditions and keeps only the name test plus the
		// service_type condition.
		if(DialerUtils.SamsungTweeks.isSamsungCallError(mContext)){
 			L.i("Samsumg tweeked","friday list");
 			selection = Qb.bracketOf("name IS NULL ") + Qb.AND + 
     			Qb.appendSamsungDirtyFix();
 		}
		return mContext.getContentResolver().query(CALLLOG_CONTENT_URI, PROJECTION_CALLLOG, selection, null, CLogsortOrder);
	}

	public static Cursor getFavorites(Context mContext) {
		// Same as getUnknowns but for rows that do have a cached name.
		String selection  = "name IS NOT NULL" + Qb.AND + "number IS NOT NULL" + Qb.AND +  
				"number != -1";  
		if(DialerUtils.SamsungTweeks.isSamsungCallError(mContext)){
 			L.i("Samsumg tweeked","friday list");
 			selection = Qb.bracketOf("name IS NOT NULL ") + Qb.AND +
 					Qb.appendSamsungDirtyFix();
 		}
		return mContext.getContentResolver().query(CALLLOG_CONTENT_URI, PROJECTION_CALLLOG, selection, null, CLogsortOrder);
	}

	/**
	 * Returns null when the location is null, the pattern is null or blank, or the query throws.
	 */
	public static Cursor getPlaceCursor(Context context, String pattern,LatLng currentLocation) {
		Uri mGuestUri = ((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.DIALAPP_PLACES_CACHE);
		Cursor mMergedCursor = null;
		if (currentLocation != null && pattern != null
				&& pattern.trim().length() != 0) {
			// Single quotes are removed because the pattern is pasted inside quoted LIKE literals;
			// "joe's" becomes "joes".
			pattern = pattern.trim().replaceAll("'", "");
			// With the row's coslatitude, sinlatitude, coslongitude and sinlongitude, the SQL
			// expression equals the cosine of the angle between the two points: 1 at the same
			// spot, smaller further away.
			double coslat = Math.cos(Math.toRadians(currentLocation.latitude));
			double sinlat = Math.sin(Math.toRadians(currentLocation.latitude));
			double coslng = Math.cos(Math.toRadians(currentLocation.longitude));
			double sinlng = Math.sin(Math.toRadians(currentLocation.longitude));
			String projection =  " , (" + coslat + "*coslatitude*(coslongitude*"
					+ coslng + "+sinlongitude*" + sinlng + ")+" + sinlat
					+ "*sinlatitude) as distance";
			// A larger distance value means closer, so the threshold keeps only rows near enough
			// and the descending order puts the nearest first.
			String query = "select " + android.text.TextUtils.join(",",PROJECTION_PLACE) 
					+ projection
					+ " from dialerplace where"
					+ " ((distance >="
					+ 0.99996920412
					+ ")"
					+ Qb.AND
					+ Qb.appendPlaceLikeQuery(pattern) + ")"
					+ " order by distance desc";
			// Any exception leads to a null result, so callers must handle null.
			try {
				mMergedCursor = context.getContentResolver().query(mGuestUri,
						KEY_RAWREQUEST, query, null, null);
			} catch (Exception e) {
				mMergedCursor = null;
			}
		}
		return mMergedCursor;
	}

	/**
	 * Returns {MergeCursor, LatLng}; the location entry may be null. Returns null after a
	 * SQLiteException or SecurityException; other exceptions propagate.
	 */
	public static Object[] getFridayCursor(Context context) {
		try{ 
			// A stored place-search location is preferred; the current location is only asked for
			// when it is null.
			LatLng currentLocation = LocationSnap.getLastLocationForPlaceSearch(context);
			if(currentLocation == null){
				currentLocation = DialerUtils.getCurrentLocation(context, null);
			}

			// Start time for the elapsed-milliseconds log after merging.
			long tsp = System.currentTimeMillis();
			Uri mGuestUri = ((BaseApplication)context.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS);
			Cursor cursor1;
			// Genquery types 1 to 4 need a location, because appendDistanceQuery reads its fields,
			// so they are only included here.
			if(currentLocation != null ){
				// Fourteen branches, strict before loose. UNION ALL keeps duplicates, so a number
				// that matches several branches appears several times.
				String query = "select " + android.text.TextUtils.join(",",PROJECTION_DIALERLOG) +
				" from ( " +
				// strict
				Qb.genQuery(1, currentLocation, true) 
				+ Qb.UNION_ALL +
				Qb.genQuery(2, currentLocation, true) 
				+ Qb.UNION_ALL + 
				Qb.genQuery(3, currentLocation, true) 
				+ Qb.UNION_ALL +
				Qb.genQuery(4, currentLocation, true)
				// not so strict
				+ Qb.UNION_ALL 
				+ Qb.genQuery(5, null, true)
				+ Qb.UNION_ALL
				+ Qb.genQuery(6, null, true)
				+ Qb.UNION_ALL 
				+ Qb.genQuery(7, null, true)
				// loose
				+ Qb.UNION_ALL
				+ Qb.genQuery(1, currentLocation, false) 
				+ Qb.UNION_ALL +
				Qb.genQuery(2, currentLocation, false) 
				+ Qb.UNION_ALL + 
				Qb.genQuery(3, currentLocation, false) 
				+ Qb.UNION_ALL +
				Qb.genQuery(4, currentLocation, false)
				+ Qb.UNION_ALL 
				+ Qb.genQuery(5, null, false)
				+ Qb.UNION_ALL
				+ Qb.genQuery(6, null, false)
				+ Qb.UNION_ALL 
				+ Qb.genQuery(7, null, false)
				+" )";
				cursor1 = context.getContentResolver().query(mGuestUri, KEY_RAWREQUEST, query, null, null);
				new MergeCursor(new Cursor[] {cursor1});
			}else{
				// Without a location only the location-free types 5 to 7 are unioned; select *
				// still yields six columns, distance being the aliased contact_id.
				String newquery =  
					"select * from ( " +				
					Qb.genQuery(5, null, true)
					+ Qb.UNION_ALL
					+ Qb.genQuery(6, null, true)
					+ Qb.UNION_ALL 
					+ Qb.genQuery(7, null, true)
					// loose
					+ Qb.UNION_ALL
					+ Qb.genQuery(5, null, false)
					+ Qb.UNION_ALL
					+ Qb.genQuery(6, null, false)
					+ Qb.UNION_ALL 
					+ Qb.genQuery(7, null, false)
					+" )";
				cursor1 = context.getContentResolver().query(mGuestUri, KEY_RAWREQUEST, newquery, null, null);
			}
			// Favourites fill the list up to 20 rows: with 14 ranked rows the limit is 6, with
			// exactly 20 it is 0. The LIMIT rides in the sort-order argument.
			Cursor favCursor = null;
			try {
				if(cursor1.getCount() <= 20){
					int maxFavLimit = 20 - cursor1.getCount();
					favCursor = context.getContentResolver().query(mGuestUri, PROJECTION_DIALERLOG,
							"type = -11" +
							Qb.OR + 
							"type = -12", 
							null,
							"accuracy DESC LIMIT "  + maxFavLimit
					);
				}
			} catch (Exception e) {}
			// Recent rows are added in full, without a limit.
			Cursor recentCursor = null;
			try {
				recentCursor = context.getContentResolver().query(mGuestUri, PROJECTION_DIALERLOG,
						"type = -13", 
						null,
						"accuracy DESC");
			} catch (Exception e) {}

			// Merged order: ranked rows, then favourites, then recent rows.
			MergeCursor merser = new MergeCursor(new Cursor[] {cursor1,favCursor,recentCursor});
			L.d("merser", ""+(System.currentTimeMillis() - tsp));
			return new Object[] {merser,currentLocation};

		} catch (SQLiteException sqle) {
			sqle.printStackTrace();
		} catch (SecurityException secure) {
			secure.printStackTrace();
		}
		// Reached only after one of the two caught exceptions.
		return null;
	}


	/**
	 * SQL fragments for the queries above. The operator constants carry their own spaces, so
	 * pieces can be joined directly.
	 */
	public static class Qb{
		public static final String AND = " AND ";
		public static final String OR = " OR ";
		public static final String LIKE = " LIKE ";
		public static final String BETWEEN = " BETWEEN ";
		public static final String GROUPBY= " GROUP BY ";
		public static final String LIMIT = " LIMIT ";
		public static final String UNION_ALL = " UNION ALL ";
		public static final String GUEST_SELECTION_UNDELETED = "deleted != -3";

		/**
		 * One union branch per type 1 to 7; any other type returns null. Each branch keeps type
		 * -10 rows with accuracy above 20 and groups by number. Types 1 to 4 also filter by
		 * distance, and types 5 to 7 do not. In strict mode, a day or hour dimension that has no
		 * window must equal -1, and types 5 to 7 also require latitude and longitude of -1. Loose
		 * mode drops those equalities, so any value passes.
		 */
		public static String genQuery(int type, LatLng currentLocation, boolean strict){
			switch (type) {
			// Both the day window and the hour window must match.
			case 1:
				return appendDistanceQuery(currentLocation) +
				appendAcuracyQuery(20) + 
				Qb.AND + appendTypeQuery(-10) +
				Qb.AND + appendDOWQuery(0) +
				Qb.AND + appendHODQuery(0) +
				Qb.GROUPBY + "number";
			// Hour window only; strict mode also wants dow = -1, which the day window could never
			// match since it starts at 0.
			case 2:
				return appendDistanceQuery(currentLocation) +
				appendAcuracyQuery(20) + 
				Qb.AND + appendTypeQuery(-10) +
				Qb.AND + appendHODQuery(0) + 
				((strict)? " AND dow = -1" : "") +
				Qb.GROUPBY + "number";
			// Day window only; strict mode also wants hod = -1.
			case 3:
				return appendDistanceQuery(currentLocation) +
				appendAcuracyQuery(20) + 
				Qb.AND + appendTypeQuery(-10) +
				Qb.AND + appendDOWQuery(0) + 
				((strict)? " AND hod = -1" : "") +
				Qb.GROUPBY + "number";
			// No time windows; strict mode wants both dow and hod to be -1.
			case 4:
				return appendDistanceQuery(currentLocation) +
				appendAcuracyQuery(20) + 
				Qb.AND + appendTypeQuery(-10) + 
				((strict)? " AND dow = -1" : "") + 
				((strict)? " AND hod = -1" : "") +
				Qb.GROUPBY + "number";
			// Like type 1 but with no distance filter.
			case 5:
				return SelectAll() + 
				appendHODQuery(0) +
				Qb.AND + 
				appendDOWQuery(0) +
				Qb.AND + 
				appendAcuracyQuery(20) +
				Qb.AND +
				appendTypeQuery(-10) +
				((strict)? " AND " + appendValidLocationQuery() : "") +
				Qb.GROUPBY + "number";
			// Like type 2 but with no distance filter.
			case 6:
				return SelectAll() + 
				appendHODQuery(0) +
				((strict)? " AND dow = -1" : "") + 
				Qb.AND + 
				appendAcuracyQuery(20) +
				Qb.AND + 
				appendTypeQuery(-10)  +
				((strict)? " AND " + appendValidLocationQuery() : "") +
				Qb.GROUPBY + "number";
			// Like type 3 but with no distance filter.
			case 7:
				return SelectAll() + 
				appendDOWQuery(0) +
				Qb.AND + 
				appendAcuracyQuery(20) + 
				Qb.AND + 
				appendTypeQuery(-10) +
				((strict)? " AND hod = -1" : "") +
				((strict)? " AND " + appendValidLocationQuery() : "") +
				Qb.GROUPBY + "number";
			}
			return null;
		}

		/**
		 * Throws NullPointerException on a null location. The result keeps only rows within the
		 * same distance as the place search and ends with " AND ", so the caller must append a
		 * condition.
		 */
		public static String appendDistanceQuery(LatLng currentLocation) {
			double coslat = Math.cos(Math.toRadians(currentLocation.latitude));
			double sinlat = Math.sin(Math.toRadians(currentLocation.latitude));
			double coslng = Math.cos(Math.toRadians(currentLocation.longitude));
			double sinlng = Math.sin(Math.toRadians(currentLocation.longitude));
			return
			" select " +
			android.text.TextUtils.join(",",PROJECTION_DIALERLOG_DISTANCE) +
			" , ("
			+ coslat
			+ "*coslatitude*(coslongitude*"
			+ coslng
			+ "+sinlongitude*"
			+ sinlng
			+ ")+"
			+ sinlat
			+ "*sinlatitude) as distance from dialerlogs where "
			+ "(distance >= " + 0.99996920412 + ")" + Qb.AND;
		}
		/**
		 * Substring match on venue name, query or address. The pattern is inserted verbatim, so it
		 * must not contain a single quote.
		 */
		public static String appendPlaceLikeQuery(String pattern) {
			return "( " + 
			"venue_name"
			+ Qb.LIKE + "'%"
			+ pattern + "%'" + 
			Qb.OR + 
			"query"
			+ Qb.LIKE + "'%"
			+ pattern + "%'" + 
			Qb.OR + 
			"address"
			+ Qb.LIKE + "'%"
			+ pattern + "%'" + 
			" )";
		}

		/**
		 * Matches only rows whose latitude and longitude are both -1.
		 */
		public static String appendValidLocationQuery() {
			return "latitude = -1 " +
			Qb.AND +
			"longitude = -1";
		}

		/**
		 * Day window of -1 to +1 days on a 7-day cycle, built by DialerUtils.getOffset. The offset
		 * parameter is not read.
		 */
		public static String appendDOWQuery(int offset) {
			int currentDOW = DialerConstants.WEEKDAYS.getCurrentDAY();
			return cyclicRange("dow",
			DialerUtils.getOffset(7, currentDOW, -1),
			DialerUtils.getOffset(7, currentDOW, 1));
		}

		/**
		 * Hour window of three hours either side of the current hour, with bounds from
		 * DialerUtils.getOffset on a 24-hour cycle; the offset parameter is not read.
		 */
		public static String appendHODQuery(int offset) {
			int currentHOD = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			return cyclicRange("hod",
			DialerUtils.getOffset(24, currentHOD, -3),
			DialerUtils.getOffset(24, currentHOD, 3));
		}

		/**
		 * A window from low to high on a cycle. When it wraps past the end of the cycle (for example
		 * hours 22 to 2) low is above high, and the window is the two ends: col >= 22 OR col
		 * BETWEEN 0 AND 2. The lower end starts at 0, so -1 ("any hour/day") stays outside it.
		 */
		private static String cyclicRange(String column, int low, int high) {
			if (low <= high) {
				return column + Qb.BETWEEN + low + Qb.AND + high;
			}
			return bracketOf(column + " >= " + low + Qb.OR + column + Qb.BETWEEN + 0 + Qb.AND + high);
		}

		/**
		 * -1 selects the default of 75, values below -1 throw, and other values are used as given:
		 * 20 gives "accuracy > 20".
		 */
		public static String appendAcuracyQuery(int value) {
			int acuracyThreshold = (value == -1) ? 75 : value;
			if (value < -1)
				throw new IllegalArgumentException("accuracy cannot be " + value);
			return "accuracy > "
			+ acuracyThreshold;
		}

		public static String appendTypeQuery(int value) {
			return "type = " + value;
		}

		public static String appendCallTypeQuery(){
			return "type != -1"; 
		}

		/**
		 * Ends with "where ", so a condition must be appended.
		 */
		public static String SelectAll(){
			return "select " +
			android.text.TextUtils.join(",",PROJECTION_DIALERLOG_DUMMY_DISTANCE) +
			" from dialerlogs where ";
		}

		/**
		 * Padding with spaces lets the result be concatenated without separators.
		 */
		public static String bracketOf(String actual){
			return " ( " + actual + " ) ";
		}
		public static String buildNoneQuery() {
			return " city" + Qb.LIKE + " none ";
		}
		public static String appendSamsungDirtyFix(){
 			return "service_type IS NOT NULL"; 
 		}
		/**
		 * Leading wildcard only, so it matches numbers that end with PhNoUtils' getNumId of the
		 * input.
		 */
		public static String NumberLikeQuery(String number) {
			return
			"number"
			+ Qb.LIKE + "'%"
			+ PhNoUtils.getInstance().getNumId(number) + "'";
		}
	}
}
