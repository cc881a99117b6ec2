package com.sytedor.fridaybase.utils;

/**
 * A phone-book match for a number (AppUtils.getNameFromPhonenumber).
 */
public class Contacts {
	public String phoneNumber;
	public String name;
	public int contact_id;
	public String email;
}
