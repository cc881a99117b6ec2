/*
 * Reads user settings from the default shared preferences, with keys taken from string resources
 * and values stored as strings and parsed to ints.
 */
package com.sytedor.dialer.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.sytedor.dialer.R;

public class AppSettings {

	/**
	 * Returned by getMagicListDefaultAction when the user has chosen nothing.
	 */
	public static final int ACTION_NOT_SET = -1;

	public static final int UNIT_KM = 1;

	public static final int UNIT_MILE = 2;

	public static final int MLIST_ACTION_CALL = 1;

	public static final int MLIST_ACTION_MESSAGE = 2;

	public static final int MLIST_ACTION_KNOCK = 3;

	public static final int MLIST_ACTION_ASK = 4;

	Resources mResources;

	SharedPreferences mPref;

	public AppSettings(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mResources = context.getResources();
	}

	/**
	 * Defaults to "1" (UNIT_KM); an unparsable value also gives 1.
	 */
	public int getPreferedUnit() {
		String t = mPref.getString(mResources.getString(R.string.pk_behaviour_units_distance), "1");
		int i = 1;
		try{
			i = Integer.parseInt(t);
		}catch(Exception e){}
		return i;
	}

	public int getMagicListDefaultAction() {
		String t = mPref.getString(mResources.getString(R.string.pk_behaviour_list_customaction),null);
		// Unlike the other getters, the parse is not wrapped, so a stored non-numeric string
		// throws NumberFormatException.
		return t == null ? ACTION_NOT_SET : Integer.parseInt(t);
	}

	public MsgShoutSettings getMsgShoutSettings() {
		return new MsgShoutSettings();
	}

	public CallShoutSettings getCallShoutSettings() {
		return new CallShoutSettings();
	}

	/**
	 * Inner class, so it reads the outer instance's preferences and resources.
	 */
	public class CallShoutSettings {

		public int getRepeatCount() {
			int i = 0;
			try {
				// Missing key gives the default "7"; a value that fails to parse gives 0.
				i = Integer.parseInt(mPref.getString(mResources.getString(R.string.pk_feature_incall_callername_repeat_count), "7"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

	}

	/**
	 * Both values are fixed here and ignore preferences.
	 */
	public class MsgShoutSettings {

		public int getRepeatCount() {
			return 0;
		}

		public boolean isReadContentIfKnown() {
			return false;
		}

	}

}
