package com.sytedor.fridaybase.constants;

/**
 * Lifetimes of guest ("tiny") contacts, in milliseconds.
 */
public class GuestBaseConstants {
	public static final long ONE_WEEK = 7 * BaseConstants.TimeConstants.ONE_DAY_IN_MILLI;
	/** A guest with less than this left to live needs the user's decision. */
	public static final long INTERVAL_FORACTION = 15 * 60 * 1000L;
	/** A guest moved to the trash is deleted for good after this. */
	public static final long INTERVALTODELETE = BaseConstants.TimeConstants.ONE_DAY_IN_MILLI;
	/** A guest moved to the trash can be brought back for this long. */
	public static final long UNDO_INTERVAL = BaseConstants.TimeConstants.ONE_HOUR_IN_MILLI;
	/** The expiry reminder is shown at most once in this time. */
	public static final long NOTIFICATIONINTERVAL = BaseConstants.TimeConstants.ONE_DAY_IN_MILLI;
	/** Raw-contact source id of a guest saved as a permanent contact. */
	public static final String SOURCE_KEY_FINAL = "dialappsaved";
}
