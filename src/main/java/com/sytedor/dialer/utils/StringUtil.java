/*
 * Formats phone numbers for display and takes the upper-cased first character of a text.
 */
package com.sytedor.dialer.utils;

import android.telephony.PhoneNumberUtils;

public abstract class StringUtil {
	public static String getDisplayNumber(String number){
		return PhoneNumberUtils.formatNumber(number==null?"":number);
	}
	public static String getStartingChar(String text) {
		// A null text returns null; an empty string throws from substring.
		return text != null ? text.substring(0, 1).toUpperCase() : null;
	}
}
