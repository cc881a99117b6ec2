package com.sytedor.fridaybase.utils;

/**
 * The signed-in account, as AppUtils.getPrimaryAccountName reads it from the primaryaccount table.
 */
public class PrimaryAccount {
	public String mName;
	public String mEmail;
	public String mGender;
	public String mImageUrl;
}
